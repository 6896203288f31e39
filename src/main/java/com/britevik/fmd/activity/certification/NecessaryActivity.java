/*
 * Shows a loan product's amount and description from the list passed in as an extra, and applies
 * for that amount. On success finishWith toasts, posts LoanEvent.applyed and closes; a failure
 * only toasts.
 */
package com.britevik.fmd.activity.certification;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.britevik.common.ui.BaseActivity;
import com.britevik.fmd.R;
import com.britevik.fmd.api.APIManager;
import com.britevik.fmd.event.LoanEvent;
import com.britevik.fmd.model.LoanTermModel;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/** Shows the chosen loan product (the one item of optionalModels) and applies for it. */
@EActivity(R.layout.activity_info)
public class NecessaryActivity extends BaseActivity {
    /**
     * Passed as Serializable and cast to a List whose first item must be a LoanTermModel.
     */
    @Extra
    Serializable optionalModels;
    @ViewById
    TextView info;
    @ViewById
    Button action;
    LoanTermModel model;

    @AfterViews
    void init() {
        // Only the first item is used; an empty list makes get(0) throw.
        model = (LoanTermModel) ((List) optionalModels).get(0);
        info.setText("借款金额：￥" + model.getMoney() + "\n" + model.getDesc());
        action.setText("立即申请");
        action.setVisibility(View.VISIBLE);
    }

    @Click
    void action() {
        // Applies for the model's money, the same amount shown in info.
        new APIManager().loan_ApplyLoan(this, model.getMoney(), finishWith(new LoanEvent.applyed()));
    }
}
