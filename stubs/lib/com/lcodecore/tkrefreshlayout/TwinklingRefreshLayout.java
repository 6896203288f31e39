package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for com.lcodecore:tkrefreshlayout (not served): around one scrolling child, a pull down
 * ending at its top starts onRefresh, a pull up ending at its end onLoadMore. It draws no indicator.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private RefreshListenerAdapter listener;
    private boolean enableLoadmore = true;
    private float downY;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float pull = event.getY() - downY, slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4;
        View child = getChildAt(0);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && pull > slop && !child.canScrollVertically(-1)) {
            startRefresh();
        } else if (event.getAction() == MotionEvent.ACTION_UP && pull < -slop && !child.canScrollVertically(1)) {
            startLoadMore();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Calls onRefresh at once; the library runs its header animation first.
     */
    public void startRefresh() {
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void startLoadMore() {
        if (listener != null && enableLoadmore) {
            listener.onLoadMore(this);
        }
    }

    /**
     * Empty here, while the library uses it to close the refresh header.
     */
    public void finishRefreshing() {
    }

    public void finishLoadmore() {
    }
}
