package com.evnerio.mobmedia.creeksdk.creeklibrary.listener;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;

/**
 * Live streaming status listener
 */
public interface GSSStreamingStatusListener {

    /**
     * live status change listener
     * @param status streamer broadcasting status
     */
    public void statusListener(GSSLib.StreamingStatus status);

}
