/*
 * Gson data holder for one channel's state as carried in an RTM message: its numeric ID, its
 * viewer count kept as text, a live flag and a display name.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.google.gson.annotations.SerializedName;

public class RTMMChannelBean {
    @SerializedName("channelID")
    private Long channelID;
    @SerializedName("viewers")
    private String viewers;
    /**
     * The annotation binds the JSON key isLive, so the getLive/setLive accessor names do not
     * affect parsing; a missing key leaves the Boolean null.
     */
    @SerializedName("isLive")
    private Boolean isLive;
    @SerializedName("channelName")
    private  String channelName;

    public Long getChannelID() {
        return channelID;
    }

    public void setChannelID(Long channelID) {
        this.channelID = channelID;
    }

    public String getViewers() {
        return viewers;
    }

    public void setViewers(String viewers) {
        this.viewers = viewers;
    }

    public Boolean getLive() {
        return isLive;
    }

    public void setLive(Boolean live) {
        isLive = live;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
