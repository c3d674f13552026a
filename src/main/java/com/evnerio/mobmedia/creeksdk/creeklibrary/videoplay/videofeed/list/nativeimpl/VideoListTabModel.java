/*
 * Read-only holder for one tab: the ID matched against VideoListTab IDs to pick a feed, the name
 * shown on its button and in the subtitle, and a position.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.nativeimpl;

public class VideoListTabModel {
    private String tabId;
    private String tabName;
    private int position;

    public VideoListTabModel(String tabId, String tabName, int position) {
        this.tabId = tabId;
        this.tabName = tabName;
        this.position = position;
    }

    public String getTabId() {
        return tabId;
    }

    public String getTabName() {
        return tabName;
    }

    public int getPosition() {
        return position;
    }

}
