/*
 * Shared SDK constants: stream state strings, gift settings and a lookup from supported video
 * heights in pixels to display labels.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.constant;

import java.util.HashMap;
import java.util.Map;

public class Constants {
    public static final String GIFTS_VERSION = "1.0";
    public static final String STREAM_STATE_ON = "ON";   //直播状态 ON
    public static final String STREAM_STATE_OFF = "OFF"; //直播状态 OFF
    public static final int GIFT_LIST_GRID_COUNT = 4;    //礼物列表数量
    /**
     * Public mutable map filled once in the static block; get(720) gives "720P", while an unlisted
     * height such as 360 gives null.
     */
    public static final Map<Integer, String> supportedVideoHeight = new HashMap<>();

    static {
        supportedVideoHeight.put(1080, "1080P");
        supportedVideoHeight.put(720, "720P");
        supportedVideoHeight.put(480, "480P");
    }

}
