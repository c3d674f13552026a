/*
 * Called when a pull down past the header starts refreshing; finishRefresh ends it.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.listener;

import androidx.annotation.NonNull;

import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
