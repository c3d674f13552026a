/*
 * Holds a channelId, a params string, an openUrl and a mapParams map of String to Object; nothing
 * in the class keeps params and mapParams in step.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import java.util.Map;

public class RTMGameCacheBean {
    public long channelId;
    public String params;
    public String openUrl;
    public Map<String,Object> mapParams;
}
