/*
 * Holds a "streamers" int array, which is null when the key is absent and empty when the JSON
 * array is empty.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

public class SubsApiBean {
    private int[] streamers;

    public int[] getStreamers() {
        return streamers;
    }

    public void setStreamers(int[] streamers) {
        this.streamers = streamers;
    }
}
