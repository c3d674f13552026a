/*
 * Gson data holder naming the channel an RTM message refers to; channelID stays null when the key
 * is absent.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.google.gson.annotations.SerializedName;

public class RTMMChannelShutBean {
    @SerializedName("channelID")
    Long channelID;

    public Long getChannelID() {
        return channelID;
    }

    public void setChannelID(Long channelID) {
        this.channelID = channelID;
    }
}
