/*
 * Hosts the three main fragments in one container. init adds all of them in a single transaction
 * and shows the first; each tab click starts a new transaction that shows the chosen fragment and
 * hides the rest. The fragments array order must match the order of the tab buttons in the
 * RadioGroup.
 */
package com.britevik.fmd;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioGroup;

import com.britevik.fmd.fragment.certification.CertificationFragment_;
import com.britevik.fmd.fragment.main.MainFragment_;
import com.britevik.fmd.fragment.person.PersonFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/** The tabs 首页, 认证, 我的: their fragments are added at once and switched with show/hide. */
@EActivity(R.layout.activity_main)
public class MainActivity extends AppCompatActivity {
    @ViewById
    RadioGroup tabs;

    /**
     * Created with the activity; index i belongs to tab i, so a tab's position in tabs selects its
     * fragment.
     */
    final Fragment[] fragments = {new MainFragment_(), new CertificationFragment_(), new PersonFragment_()};

    @AfterViews
    void init() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(R.id.content, fragment);
        }
        // Showing index 0 in the same transaction as the adds leaves only the first fragment
        // visible after the commit.
        show(transaction, 0);
    }

    @Click({R.id.tab_main, R.id.tab_cert, R.id.tab_person})
    void tab(View tab) {
        // indexOfChild gives the button's place among the group's children, 0 to 2 here; a view
        // not in tabs gives -1, which hides every fragment.
        show(getSupportFragmentManager().beginTransaction(), tabs.indexOfChild(tab));
    }

    void show(FragmentTransaction transaction, int index) {
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        // Each transaction is committed once, here, whether it came from init or from a tab.
        transaction.commit();
    }
}
