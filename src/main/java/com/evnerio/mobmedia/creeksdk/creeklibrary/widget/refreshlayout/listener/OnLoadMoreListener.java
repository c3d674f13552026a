/*
 * Called when a pull up past the footer starts loading; finishLoadMore ends it.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.listener;

import androidx.annotation.NonNull;

import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
