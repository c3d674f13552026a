package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api;

/**
 * The view shown below the content while pulling up.
 */
public interface RefreshFooter extends RefreshComponent {
    boolean setNoMoreData(boolean noMoreData);
}
