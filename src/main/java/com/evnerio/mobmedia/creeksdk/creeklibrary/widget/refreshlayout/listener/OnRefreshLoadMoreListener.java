/*
 * One object that takes both refresh and load-more calls.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
