/*
 * Loads one page into a WebView once the views are bound, choosing between a given url and a
 * server policy page.
 */
package com.britevik.fmd;

import android.webkit.WebView;

import com.britevik.common.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/** Shows url when it is given, else the server's policy page for pagePolicyCode. */
@EActivity(R.layout.activity_web)
public class WebActivity extends BaseActivity {
    public enum PagePolicyCode { JieKuanGongLv, QQ, Liability, HT }

    @Extra
    PagePolicyCode pagePolicyCode;
    @Extra
    String url;
    @Extra
    int loanID;
    @ViewById
    WebView webView;

    @AfterViews
    void init() {
        // With no url, the enum name and loanID form the query; an unset loanID extra stays 0,
        // giving page/policy?code=HT&loanID=0 after the server url.
        webView.loadUrl(url != null ? url : getString(R.string.server_url) + "page/policy?code=" + pagePolicyCode + "&loanID=" + loanID);
    }
}
