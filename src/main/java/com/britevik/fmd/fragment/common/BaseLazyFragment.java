/*
 * Turns resume, pause and hide or show changes into visible calls. A hide or show counts only
 * while the fragment is resumed, and a resume or pause counts only while it is not hidden, so no
 * change is reported twice. visible then uses the shown and hidden flags to split each report into
 * a first call and later calls.
 */
package com.britevik.fmd.fragment.common;

import com.britevik.common.ui.BaseFragment;

/**
 * Tells a fragment switched with show/hide when the user first sees it, sees it again, and stops
 * seeing it.
 */
public abstract class BaseLazyFragment extends BaseFragment {
    /**
     * Each flag is set by its first report and never reset, so each first-time callback runs at
     * most once per fragment instance.
     */
    private boolean shown, hidden;

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            visible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            visible(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            visible(!hidden);
        }
    }

    private void visible(boolean visible) {
        if (visible && shown) {
            onUserVisible();
        } else if (visible) {
            shown = true;
            onFirstUserVisible();
        } else if (hidden) {
            onUserInvisible();
        } else {
            hidden = true;
            onFirstUserInvisible();
        }
    }

    public abstract void onFirstUserVisible();

    public abstract void onUserVisible();

    public abstract void onFirstUserInvisible();

    public abstract void onUserInvisible();
}
