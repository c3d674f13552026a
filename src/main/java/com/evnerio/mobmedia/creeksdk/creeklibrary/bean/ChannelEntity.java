/*
 * Channel card mapped by Gson from "title", "imageUrl" and "state"; with no setters or
 * constructor, only deserialization fills these fields.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A channel card of the channel list.
 */
public class ChannelEntity {
    @SerializedName("title")
    private String title;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("state")
    private int state;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getState() {
        return state;
    }
}
