/*
 * Base for fragments, with paging defaults and small UI helpers: a pull-to-refresh setup, one
 * reusable progress dialog, a bottom toast and a confirm dialog. The progress dialog is created on
 * the first show and kept for every later show and hide.
 */
package com.britevik.common.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class BaseFragment extends Fragment {
    /**
     * Page numbers start at 1, with 10 items per page by default.
     */
    protected int pageIndex = 1;
    protected int pageSize = 10;
    private ProgressDialog progressDialog;

    /**
     * Load-more can be switched off while pull-to-refresh stays, with one listener handling both.
     */
    public void initRefresh(TwinklingRefreshLayout refresh, boolean enableLoadMore, RefreshListenerAdapter listener) {
        refresh.setEnableLoadmore(enableLoadMore);
        refresh.setOnRefreshListener(listener);
    }

    public void showBlackLoading() {
        // Shows the same progress dialog as showDialogLoading.
        showDialogLoading();
    }

    public void showDialogLoading() {
        // Created once against the current activity, then reused for every show.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("加载中...");
        }
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // Calling this before any show does nothing, since no dialog exists yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showButtomToast(String message) {
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        // Lifts the toast 100 pixels above the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.show();
    }

    /** Asks to confirm; OK runs onOk. */
    public void showDialog(String title, String message, DialogInterface.OnClickListener onOk) {
        // Cancel only closes the dialog; onOk runs only for the confirm button.
        new AlertDialog.Builder(getContext()).setTitle(title).setMessage(message)
                .setPositiveButton("确定", onOk).setNegativeButton("取消", null).show();
    }
}
