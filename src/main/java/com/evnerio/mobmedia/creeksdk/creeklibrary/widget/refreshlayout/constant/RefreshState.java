package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.constant;

/**
 * States of a refresh layout.
 */
public enum RefreshState {
    /**
     * RefreshFinish and LoadFinish last only until the same finish call resets to None.
     */
    None, PullDownToRefresh, PullUpToLoad, Refreshing, Loading, RefreshFinish, LoadFinish
}
