/*
 * Game-box button of a channel with its URL, icon and name; Gson fills the fields, and they are
 * exposed read-only.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A game-box button of a channel.
 */
public class GameBoxConfig {
    @SerializedName("url")
    private String url;
    @SerializedName("icon")
    private String icon;
    @SerializedName("name")
    private String name;

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
