/*
 * Holds a reward notice: its name, ID, icon, two long timing values (delay and validTime) and the
 * channel it belongs to.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

/**
 * 打赏通知bean
 */
public class RewardBean {
    private String rewardName;
    private String rewardID;
    private String rewardIcon;
    private long delay;
    private long validTime;
    private long channelId;

    /**
     * Leaves the strings null and the numbers 0.
     */
    public RewardBean() {

    }

    /**
     * Takes rewardID before rewardName, the reverse of the field order, so swapping these two
     * arguments still compiles and silently mixes them up.
     */
    public RewardBean(String rewardID, String rewardName, String rewardIcon, long delay, long validTime, long channelId) {
        this.rewardID = rewardID;
        this.rewardName = rewardName;
        this.rewardIcon = rewardIcon;
        this.delay = delay;
        this.validTime = validTime;
        this.channelId = channelId;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public String getRewardID() {
        return rewardID;
    }

    public void setRewardID(String rewardID) {
        this.rewardID = rewardID;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public String getRewardIcon() {
        return rewardIcon;
    }

    public void setRewardIcon(String rewardIcon) {
        this.rewardIcon = rewardIcon;
    }

    public long getValidTime() {
        return validTime;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }
}
