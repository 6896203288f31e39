/*
 * Fills a loan row from a BorrowModel and wires its three buttons to listeners the caller gives.
 * BUTTONS and listeners are parallel arrays, so the constructor's detail, action, contract order
 * must match the order of the ids.
 */
package com.britevik.fmd.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.britevik.fmd.R;
import com.britevik.fmd.cEnum.LoanDetailStatus;
import com.britevik.fmd.model.BorrowModel;

import java.util.List;

/** A loan with three buttons: its details, the action its status allows, and its contract. */
public class CashOrderAdapter extends CommonAdapter<BorrowModel> {
    public interface BtnClicklistener {
        void Click(BorrowModel borrowModel);
    }

    /**
     * Index i of this array pairs with listeners[i].
     */
    private static final int[] BUTTONS = {R.id.btn_detail, R.id.btn_action, R.id.btn_contract};
    private final BtnClicklistener[] listeners;

    public CashOrderAdapter(Context context, List<BorrowModel> list, int layout, BtnClicklistener detail, BtnClicklistener action, BtnClicklistener contract) {
        super(context, list, layout);
        listeners = new BtnClicklistener[]{detail, action, contract};
    }

    @Override
    protected void convert(View view, final BorrowModel item) {
        setText(view, R.id.tv_money, "￥" + item.getMoney());
        setText(view, R.id.tv_time, item.getAddTime());
        setText(view, R.id.tv_status, item.getStatusText());
        Button action = view.findViewById(R.id.btn_action);
        boolean audit = item.getLoanStatus() == LoanDetailStatus.Status_Audit.getVal();
        // The action button shows only for loans in audit or passed status; every other status
        // hides it.
        action.setVisibility(audit || item.getLoanStatus() == LoanDetailStatus.Status_Passed.getVal() ? View.VISIBLE : View.GONE);
        // An audit loan can be cancelled and a passed one repaid; both reach the same action
        // listener, which must check the status itself.
        action.setText(audit ? "取消借款" : "去还款");
        for (int i = 0; i < BUTTONS.length; i++) {
            // Copied to a final local for the anonymous listener; item is captured as well, and
            // since convert runs on every getView, a recycled row gets listeners for its new item.
            final BtnClicklistener listener = listeners[i];
            view.findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.Click(item);
                }
            });
        }
    }
}
