/*
 * Gson fills this from the call's JSON: a url and videoName string plus two int switches,
 * closeEnable and autoClose, each read back only through a getter.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters of the game's "playVideo" call.
 */
public class OpenVideoMethod {
    @SerializedName("url")
    private String url;
    /**
     * These are ints rather than booleans, so the JSON must carry numbers here; a key left out of
     * the JSON keeps the default 0.
     */
    @SerializedName("closeEnable")
    private int closeEnable;
    @SerializedName("autoClose")
    private int autoClose;
    @SerializedName("videoName")
    private String videoName;

    public String getUrl() {
        return url;
    }

    public int getCloseEnable() {
        return closeEnable;
    }

    public int getAutoClose() {
        return autoClose;
    }

    public String getVideoName() {
        return videoName;
    }
}
