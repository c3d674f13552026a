/*
 * Request body of three public fields that map to "regionID", "userID" and "gameToken".
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class IsLiveBody {
    @SerializedName("regionID")
    public String regionID;
    @SerializedName("userID")
    public Long userID;
    @SerializedName("gameToken")
    public String gameToken;

    /**
     * These accessors end in "Id" while the fields and JSON keys end in "ID". Gson reads the
     * fields, so only the annotations decide the keys.
     */
    public String getRegionId() {
        return regionID;
    }

    public void setRegionId(String regionId) {
        this.regionID = regionId;
    }

    public Long getUserId() {
        return userID;
    }

    public void setUserId(Long userId) {
        this.userID = userId;
    }

    public String getGameToken() {
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }
}
