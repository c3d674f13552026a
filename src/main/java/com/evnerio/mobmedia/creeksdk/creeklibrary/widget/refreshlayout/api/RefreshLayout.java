package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api;

/**
 * A pull-to-refresh layout, as its header, footer and listeners see it.
 */
public interface RefreshLayout {
    /**
     * Both return this for chaining; each does nothing unless that operation is running.
     */
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
