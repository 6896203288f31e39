/*
 * Shows one loan's number, amount, apply time and status text in a single text view, from the
 * BorrowModel passed in as an extra.
 */
package com.britevik.fmd.activity.person;

import android.widget.TextView;

import com.britevik.common.ui.BaseActivity;
import com.britevik.fmd.R;
import com.britevik.fmd.model.BorrowModel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_info)
public class CashOrderDetailActivity extends BaseActivity {
    @Extra
    BorrowModel borrowModel;
    @ViewById
    TextView info;

    @AfterViews
    void init() {
        // A missing extra leaves borrowModel null, and this line throws.
        info.setText("借款编号：" + borrowModel.getID() + "\n借款金额：￥" + borrowModel.getMoney()
                + "\n申请时间：" + borrowModel.getAddTime() + "\n状态：" + borrowModel.getStatusText());
    }
}
