/*
 * Gson maps both fields to same-named keys; an unset channelID is written as 0.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class BoxGrabBody {
    @SerializedName("rewardID")
    public String rewardID;

    @SerializedName("channelID")
    public int channelID;
}
