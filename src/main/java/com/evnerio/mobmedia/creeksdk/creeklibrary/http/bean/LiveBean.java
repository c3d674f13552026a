/*
 * Gson model of a streamer's live state: whether they are live, an icon string, the latest stream
 * id, and the streamer's id, name and avatar.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class LiveBean {

    /**
     * Primitive, so a missing "isLive" reads as false.
     */
    @SerializedName("isLive")
    private boolean isLive;
    @SerializedName("icon")
    private String icon;
    @SerializedName("latestStreamID")
    private String latestStreamID;
    private String streamerID;
    private String streamerAvatar;
    private String streamerName;

    public String getLatestStreamID() {
        return latestStreamID;
    }

    public void setLatestStreamID(String latestStreamID) {
        this.latestStreamID = latestStreamID;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public  String getStreamerID() {
        return streamerID;
    }

    public void setStreamerID(String streamerID) {
        this.streamerID = streamerID;
    }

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
}
