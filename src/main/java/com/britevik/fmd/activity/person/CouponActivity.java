/*
 * Shows the amount passed in as the money extra on the shared info layout; without the extra it
 * reads 0.
 */
package com.britevik.fmd.activity.person;

import android.widget.TextView;

import com.britevik.common.ui.BaseActivity;
import com.britevik.fmd.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_info)
public class CouponActivity extends BaseActivity {
    @Extra
    int money;
    @ViewById
    TextView info;

    @AfterViews
    void init() {
        info.setText("借款金额：￥" + money);
    }
}
