/*
 * Gson data holder for a chat ban record in an RTM message: the channel, a user's suid and
 * nickname, a duration, a btype code, a reason code and a permanent flag. Every field is a boxed
 * type, so any key missing from the JSON reads back as null rather than zero or false.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.google.gson.annotations.SerializedName;

public class RTMMChatBanBean {
    @SerializedName("channelID")
    private Long channelID;
    @SerializedName("suid")
    private Long suid;
    @SerializedName("nickname")
    private  String nickname;
    @SerializedName("duration")
    private Long duration;
    @SerializedName("btype")
    private Long btype;
    @SerializedName("reasonCode")
    private String reasonCode;
    @SerializedName("permanent")
    private Boolean permanent;

    public Long getSuid() {
        return suid;
    }

    public void setSuid(Long suid) {
        this.suid = suid;
    }

    public Long getBtype() {
        return btype;
    }

    public void setBtype(Long btype) {
        this.btype = btype;
    }

    public Long getChannelID() {
        return channelID;
    }

    public void setChannelID(Long channelID) {
        this.channelID = channelID;
    }


    /**
     * getUid and setUid read and write the same suid field as getSuid and setSuid, so either pair
     * can be used.
     */
    public Long getUid() {
        return suid;
    }

    public void setUid(Long suid) {
        this.suid = suid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }
}
