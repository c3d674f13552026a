/*
 * Holds the streamer id and name that the video page opens with, each with a plain getter and
 * setter.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Which streamer's videos the video page opens with.
 */
public class OpenVideoDetails {
    @SerializedName("n")
    private String streamerId;
    @SerializedName("n")
    private String streamerName;

    public String getStreamerId() {
        return streamerId;
    }

    /**
     * Stores the given string as is; null is accepted.
     */
    public void setStreamerId(String streamerId) {
        this.streamerId = streamerId;
    }

    public String getStreamerName() {
        return streamerName;
    }

    public void setStreamerName(String streamerName) {
        this.streamerName = streamerName;
    }
}
