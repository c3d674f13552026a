/*
 * Gson data holder for a reward in an RTM message: its ID and icon as strings and two timing
 * values, delay and validTime, as Longs.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.google.gson.annotations.SerializedName;

public class RTMMTreasureBean {

    @SerializedName("rewardID")
    private String rewardID;
    @SerializedName("rewardIcon")
    private String rewardIcon;
    /**
     * delay and validTime carry no unit here; they keep the JSON numbers exactly as sent and are
     * null when absent.
     */
    @SerializedName("delay")
    private Long delay;
    @SerializedName("validTime")
    private Long validTime;

    public String getRewardID() {
        return rewardID;
    }

    public void setRewardID(String rewardID) {
        this.rewardID = rewardID;
    }

    public String getRewardIcon() {
        return rewardIcon;
    }

    public void setRewardIcon(String rewardIcon) {
        this.rewardIcon = rewardIcon;
    }

    public Long getDelay() {
        return delay;
    }

    public void setDelay(Long delay) {
        this.delay = delay;
    }

    public Long getValidTime() {
        return validTime;
    }

    public void setValidTime(Long validTime) {
        this.validTime = validTime;
    }
}
