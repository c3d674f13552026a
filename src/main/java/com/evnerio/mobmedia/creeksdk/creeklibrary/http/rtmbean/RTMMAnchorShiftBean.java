/*
 * Holds one streamer's name, avatar and numeric IDs, plus a stream ID, URL and state, each mapped
 * by Gson from the key named in its annotation. The accessors only get and set values, with no
 * checks or derived values.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.google.gson.annotations.SerializedName;

public class RTMMAnchorShiftBean {
    @SerializedName("streamerName")
    private String streamerName;
    /**
     * streamerID and channelID are boxed Long, so either is null when its key is missing and must
     * be checked before unboxing.
     */
    @SerializedName("streamerID")
    private Long streamerID;
    @SerializedName("channelID")
    private Long channelID;
    @SerializedName("streamID")
    private String streamID;
    @SerializedName("streamUrl")
    private String streamUrl;
    /**
     * Kept as text exactly as sent; this class defines no fixed set of values for it.
     */
    @SerializedName("streamState")
    private String streamState;
    @SerializedName("streamerAvatar")
    private String streamerAvatar;

    public String getStreamerAvatar() {
        return streamerAvatar;
    }

    public void setStreamerAvatar(String streamerAvatar) {
        this.streamerAvatar = streamerAvatar;
    }
    public String getStreamerName() {
        return streamerName;
    }

    public void setStreamerName(String streamerName) {
        this.streamerName = streamerName;
    }

    public Long getStreamerID() {
        return streamerID;
    }

    public void setStreamerID(Long streamerID) {
        this.streamerID = streamerID;
    }

    public Long getChannelID() {
        return channelID;
    }

    public void setChannelID(Long channelID) {
        this.channelID = channelID;
    }

    public String getStreamID() {
        return streamID;
    }

    public void setStreamID(String streamID) {
        this.streamID = streamID;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getStreamState() {
        return streamState;
    }

    public void setStreamState(String streamState) {
        this.streamState = streamState;
    }
}
