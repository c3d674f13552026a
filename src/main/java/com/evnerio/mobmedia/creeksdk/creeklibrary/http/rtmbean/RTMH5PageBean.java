package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.google.gson.annotations.SerializedName;

/**
 * Body of RTM complex message subtype 73: an H5 page to open.
 */
public class RTMH5PageBean {
    /**
     * type is a String here, separate from the numeric message subtype.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("url")
    private String url;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
