package com.evnerio.mobmedia.creeksdk.creeklibrary.listener;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;

/**
 * SDK initialization status change listener
 */
public interface GSSStatusListener {

    /**
     * SDK status change notification
     * @param status status
     */
    public void statusListener(GSSLib.InitStatus status);

}
