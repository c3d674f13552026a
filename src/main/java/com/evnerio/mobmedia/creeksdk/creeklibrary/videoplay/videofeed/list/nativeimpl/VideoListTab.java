/*
 * A fixed set of three feed tabs; pager views compare a tab model's ID with these string IDs to
 * choose a feed.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.nativeimpl;

public enum VideoListTab {

    Featured("featured"),
    Latest("latest"),
    Follow("follow"),
    ;
    private String tabId;

    VideoListTab(String tabId) {
        this.tabId = tabId;
    }

    public String getTabId() {
        return tabId;
    }

}
