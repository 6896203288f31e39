package com.lcodecore.tkrefreshlayout;

/** Stand-in for tkrefreshlayout's listener (not served): both callbacks do nothing by default. */
public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
