/*
 * Notification settings for stream start and new video, each with a getter and setter.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Notify settings: on stream start, on new video.
 */
public class SettingsNotificationBean {
    /**
     * Primitive booleans, so a missing key reads as false.
     */
    @SerializedName("stream")
    private boolean stream;
    @SerializedName("video")
    private boolean video;

    public boolean isStream() {
        return stream;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
