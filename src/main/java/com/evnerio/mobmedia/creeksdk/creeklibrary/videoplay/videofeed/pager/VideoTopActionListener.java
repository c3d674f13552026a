/*
 * Callbacks for opening a streamer's page and reporting follow changes.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.pager;

public interface VideoTopActionListener {
    void openUserPage(String streamID);

    void subscribeChange(boolean subscribe,String videoID, String streamerID);
}
