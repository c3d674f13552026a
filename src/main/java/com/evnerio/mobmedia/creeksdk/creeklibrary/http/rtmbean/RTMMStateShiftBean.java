/*
 * Gson data holder for a stream's state in an RTM message: the channel's numeric ID plus the
 * stream ID and stream state as plain strings.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.google.gson.annotations.SerializedName;

public class RTMMStateShiftBean {
    @SerializedName("channelID")
    private Long channelID;
    @SerializedName("streamID")
    private String streamID;
    /**
     * streamState keeps the raw JSON string, and no conversion to an enum or code happens here.
     */
    @SerializedName("streamState")
    private  String streamState;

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

    public String getStreamState() {
        return streamState;
    }

    public void setStreamState(String streamState) {
        this.streamState = streamState;
    }
}
