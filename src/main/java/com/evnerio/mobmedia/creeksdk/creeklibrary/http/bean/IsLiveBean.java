/*
 * Gson model of a live-status reply that holds the streamer's id, name and avatar plus isLive and
 * red flags. All are boxed, so any missing key reads null.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class IsLiveBean {

    @SerializedName("red")
    private Boolean red;
    @SerializedName("streamerID")
    private Integer streamerID;
    @SerializedName("streamerAvatar")
    private String streamerAvatar;
    @SerializedName("streamerName")
    private String streamerName;
    @SerializedName("isLive")
    private Boolean isLive;

    public Boolean getLive() {
        return isLive;
    }

    public void setLive(Boolean live) {
        isLive = live;
    }

    public Boolean getRed() {
        return red;
    }

    public void setRed(Boolean red) {
        this.red = red;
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

    /**
     * Converts the Integer id with String.valueOf, so 42 becomes "42" and a missing id becomes the
     * four-character string "null" rather than null. A caller that checks for null never sees one.
     */
    public String getStreamerID() {
        return String.valueOf(streamerID);
    }

    public void setStreamerID(Integer streamerID) {
        this.streamerID = streamerID;
    }

}
