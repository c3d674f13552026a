package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.google.gson.annotations.SerializedName;

/**
 * Body of RTM complex message subtype 70: a private message.
 */
public class RTMPmBean {
    /**
     * This is null when the body has no "content" key.
     */
    @SerializedName("content")
    private String content;

    public String getContent() {
        return content;
    }
}
