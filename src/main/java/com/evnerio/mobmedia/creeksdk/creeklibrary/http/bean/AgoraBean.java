/*
 * Token and channel name from the token refresh answer; Gson fills both strings, and each stays
 * null if its key is missing.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /sdk/refreshAgoraToken.
 */
public class AgoraBean {
    @SerializedName("agoraToken")
    private String agoraToken;
    @SerializedName("agoraChannelName")
    private String agoraChannelName;

    public String getAgoraToken() {
        return agoraToken;
    }

    public String getAgoraChannelName() {
        return agoraChannelName;
    }
}
