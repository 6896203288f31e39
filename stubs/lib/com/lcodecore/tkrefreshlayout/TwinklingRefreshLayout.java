package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the pull-to-refresh layout of com.lcodecore:tkrefreshlayout, which is not served:
 * a FrameLayout around one scrolling child. Pulling down at its top starts onRefresh, pulling up
 * at its end starts onLoadMore when load-more is enabled. It draws no indicator.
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
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE && pull(event.getY() - downY) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int pull = pull(event.getY() - downY);
            if (pull > 0) {
                startRefresh();
            } else if (pull < 0) {
                startLoadMore();
            }
        }
        return true;
    }

    /** 1 for a pull down at the top, -1 for a pull up at the end, else 0. */
    private int pull(float dy) {
        View child = getChildAt(0);
        float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4;
        if (dy > slop && (child == null || !child.canScrollVertically(-1))) {
            return 1;
        }
        return dy < -slop && enableLoadmore && (child == null || !child.canScrollVertically(1)) ? -1 : 0;
    }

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

    /** Ends a refresh; there is no indicator to hide. */
    public void finishRefreshing() {
    }

    /** Ends a load-more; there is no indicator to hide. */
    public void finishLoadmore() {
    }
}
