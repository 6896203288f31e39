/*
 * Shows each loan product as its amount with a yuan sign and its description, one row per
 * LoanTermModel.
 */
package com.britevik.fmd.adapter;

import android.content.Context;
import android.view.View;

import com.britevik.fmd.R;
import com.britevik.fmd.model.LoanTermModel;

import java.util.List;

public class HomeMenuAdapter extends CommonAdapter<LoanTermModel> {
    public HomeMenuAdapter(Context context, List<LoanTermModel> list, int layout) {
        super(context, list, layout);
    }

    @Override
    protected void convert(View view, LoanTermModel item) {
        setText(view, R.id.tv_money, "￥" + item.getMoney());
        setText(view, R.id.tv_desc, item.getDesc());
    }
}
