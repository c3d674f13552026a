package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.google.gson.annotations.SerializedName;

/**
 * Body of RTM complex message subtype 72: a toast to show for ttl seconds.
 */
public class RTMToastBean {
    @SerializedName("content")
    private String content;
    /**
     * Seconds, per the class rule. It is 0 when the key is missing.
     */
    @SerializedName("ttl")
    private int ttl;

    public String getContent() {
        return content;
    }

    public int getTtl() {
        return ttl;
    }
}
