/*
 * Gson data holder for a stream configuration in an RTM message: a schedule switch, a game ID, a
 * region ID and three on/off switches for all functions, chat and tips. Each switch is a Boolean,
 * so it can be true, false, or null when the key is missing from the JSON.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.google.gson.annotations.SerializedName;

public class RTMMStreamConfBean {

    @SerializedName("scheduleOnoff")
    private Boolean scheduleOnoff;
    @SerializedName("gameID")
    private Long gameID;
    @SerializedName("regionID")
    private String regionID;
    /**
     * allFunctionOnoff is stored independently of the chat and tips switches; nothing in this
     * class combines them, so callers decide how the three interact.
     */
    @SerializedName("allFunctionOnoff")
    private Boolean allFunctionOnoff;
    @SerializedName("chatFunctionOnoff")
    private Boolean chatFunctionOnoff;
    @SerializedName("tipsFunctionOnoff")
    private Boolean tipsFunctionOnoff;

    public Boolean getScheduleOnoff() {
        return scheduleOnoff;
    }

    public void setScheduleOnoff(Boolean scheduleOnoff) {
        this.scheduleOnoff = scheduleOnoff;
    }

    public Long getGameID() {
        return gameID;
    }

    public void setGameID(Long gameID) {
        this.gameID = gameID;
    }

    public String getRegionID() {
        return regionID;
    }

    public void setRegionID(String regionID) {
        this.regionID = regionID;
    }

    public Boolean getAllFunctionOnoff() {
        return allFunctionOnoff;
    }

    public void setAllFunctionOnoff(Boolean allFunctionOnoff) {
        this.allFunctionOnoff = allFunctionOnoff;
    }

    public Boolean getChatFunctionOnoff() {
        return chatFunctionOnoff;
    }

    public void setChatFunctionOnoff(Boolean chatFunctionOnoff) {
        this.chatFunctionOnoff = chatFunctionOnoff;
    }

    public Boolean getTipsFunctionOnoff() {
        return tipsFunctionOnoff;
    }

    public void setTipsFunctionOnoff(Boolean tipsFunctionOnoff) {
        this.tipsFunctionOnoff = tipsFunctionOnoff;
    }
}
