/*
 * Shows a loan number and a repay button on the shared info layout. A tap sends the repayment; on
 * success it toasts, posts LoanEvent.paymennted and closes.
 */
package com.britevik.fmd.activity.loan;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.britevik.common.ui.BaseActivity;
import com.britevik.fmd.R;
import com.britevik.fmd.api.APIManager;
import com.britevik.fmd.event.LoanEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/** Repays the loan loanid. */
@EActivity(R.layout.activity_info)
public class RepaymentActivity extends BaseActivity {
    /**
     * Stays 0 when the starter passes no loanid.
     */
    @Extra
    int loanid;
    @ViewById
    TextView info;
    @ViewById
    Button action;

    @AfterViews
    void init() {
        info.setText("借款编号：" + loanid);
        action.setText("立即还款");
        action.setVisibility(View.VISIBLE);
    }

    @Click
    void action() {
        // The id shown in info is the one sent to loan/repay.
        new APIManager().loan_Repayment(this, loanid, finishWith(new LoanEvent.paymennted()));
    }
}
