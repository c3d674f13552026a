package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A rank page's introduction: its title and text.
 */
public class RankIntroBean {
    /**
     * Title and text come as strings, and either may be null when omitted.
     */
    @SerializedName("title")
    private String title;
    @SerializedName("text")
    private String text;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
