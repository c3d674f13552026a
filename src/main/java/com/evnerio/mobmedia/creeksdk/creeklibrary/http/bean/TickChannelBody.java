/*
 * Holds a channelID and a mode that Gson maps to and from JSON keys of the same names; Gson's
 * default writer leaves either out when it is null.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class TickChannelBody {

    @SerializedName("channelID")
    public Long channelID;
    @SerializedName("mode")
    public String mode;
}
