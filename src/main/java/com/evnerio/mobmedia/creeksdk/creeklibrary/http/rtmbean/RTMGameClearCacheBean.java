/*
 * Holds an action string and a channelId; a missing channelId reads as 0.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

public class RTMGameClearCacheBean {
    public String action;
    public long channelId;
}
