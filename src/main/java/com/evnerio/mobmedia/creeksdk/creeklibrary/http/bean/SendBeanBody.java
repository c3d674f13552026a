/*
 * Gson body for sending a gift: a channel id, a gift id, a count, a streamer id and a "t" value,
 * plus a stage number with no JSON annotation. GiftDataBean carries one of these together with the
 * item being sent.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class SendBeanBody {

    @SerializedName("channelID")
    private Long channelID;
    @SerializedName("giftID")
    private String giftID;
    @SerializedName("num")
    private Long num;
    @SerializedName("streamerID")
    private String streamerID;
    @SerializedName("t")
    private Long t;
    private int stage;//让SDK 知道3次的哪一次。

    public Long getChannelID() {
        return channelID;
    }

    public void setChannelID(Long channelID) {
        this.channelID = channelID;
    }

    public String getStreamerID() {
        return streamerID;
    }

    public void setStreamerID(String streamerID) {
        this.streamerID = streamerID;
    }

    public String getGiftID() {
        return giftID;
    }

    public void setGiftID(String giftID) {
        this.giftID = giftID;
    }

    public Long getNum() {
        return num;
    }

    public void setNum(Long num) {
        this.num = num;
    }

    public Long getT() {
        return t;
    }

    public void setT(Long t) {
        this.t = t;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }
}
