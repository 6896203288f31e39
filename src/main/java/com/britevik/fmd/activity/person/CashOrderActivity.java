/*
 * Hosts CashOrderFragment_ in the content container, with order status 0 set before it is added,
 * the status the class comment calls all loans.
 */
package com.britevik.fmd.activity.person;

import com.britevik.common.ui.BaseActivity;
import com.britevik.fmd.R;
import com.britevik.fmd.fragment.person.CashOrderFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/** 我的借款: all the user's loans. */
@EActivity(R.layout.activity_info)
public class CashOrderActivity extends BaseActivity {
    @AfterViews
    void init() {
        CashOrderFragment_ fragment = new CashOrderFragment_();
        // Set before the commit, so the fragment has its status when it starts.
        fragment.setOrderStatus(0);
        getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
    }
}
