/*
 * Gson binds the JSON key agoraChannelName to this single public string field.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class AgoraBeanBody {
    @SerializedName("agoraChannelName")
    public String agoraChannelName;
}
