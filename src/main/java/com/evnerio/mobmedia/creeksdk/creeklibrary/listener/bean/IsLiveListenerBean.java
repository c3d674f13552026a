/*
 * Carries a region id, an avatar URL, a live flag and the latest stream id, each mapped by Gson to
 * the JSON key of the same name and exposed through getters and setters.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean;

import com.google.gson.annotations.SerializedName;

public class IsLiveListenerBean {

    @SerializedName("regionId")
    private String regionId;
    @SerializedName("avatarUrl")
    private String avatarUrl;
    /**
     * Boxed Integer, so it stays null when the JSON has no "isLive" key. Unboxing the value from
     * getIsLive() then throws a NullPointerException, so callers must check for null first.
     */
    @SerializedName("isLive")
    private Integer isLive;
    @SerializedName("latestStreamId")
    private String latestStreamId;

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Integer getIsLive() {
        return isLive;
    }

    public void setIsLive(Integer isLive) {
        this.isLive = isLive;
    }

    public String getLatestStreamId() {
        return latestStreamId;
    }

    public void setLatestStreamId(String latestStreamId) {
        this.latestStreamId = latestStreamId;
    }

}
