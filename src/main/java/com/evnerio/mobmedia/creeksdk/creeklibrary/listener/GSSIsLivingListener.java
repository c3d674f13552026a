package com.evnerio.mobmedia.creeksdk.creeklibrary.listener;

/**
 * Reports the stream's live state, with errMsg for a failed check.
 */
public interface GSSIsLivingListener {

    /**
     * judge whether the streamer is streaming now
     */
    void isLiving(String channelId, String streamId, boolean isLiving, String errMsg);
}
