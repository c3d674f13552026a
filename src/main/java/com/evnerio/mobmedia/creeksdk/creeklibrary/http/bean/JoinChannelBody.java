/*
 * Request body that carries one public, nullable channelID under the key "channelID".
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class JoinChannelBody {

    @SerializedName("channelID")
    public Long channelID;
}
