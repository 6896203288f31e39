/*
 * Shows each certification's name and whether it is done: 1 from getIsTiJiao reads as done, any
 * other value as not done.
 */
package com.britevik.fmd.adapter;

import android.content.Context;
import android.view.View;

import com.britevik.fmd.R;
import com.britevik.fmd.model.CertificationModel;

import java.util.List;

public class CertificationAdapter extends CommonAdapter<CertificationModel> {
    public CertificationAdapter(Context context, List<CertificationModel> list, int layout) {
        super(context, list, layout);
    }

    @Override
    protected void convert(View view, CertificationModel item) {
        setText(view, R.id.tv_name, item.getName());
        setText(view, R.id.tv_state, item.getIsTiJiao() == 1 ? "已认证" : "未认证");
    }
}
