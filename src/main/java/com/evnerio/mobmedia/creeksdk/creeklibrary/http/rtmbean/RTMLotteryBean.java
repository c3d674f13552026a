/*
 * Lottery event from an RTM push or the join-channel answer; the delay and joined state can be
 * changed after parsing.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.google.gson.annotations.SerializedName;

/**
 * A lottery event (RTM type 88 or the join-channel answer).
 */
public class RTMLotteryBean {
    @SerializedName("id")
    private String id;
    /**
     * Primitive int, so 0 when "type" is missing.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("icon")
    private String icon;
    @SerializedName("eventID")
    private String eventID;
    @SerializedName("flowID")
    private String flowID;
    @SerializedName("resultUrl")
    private String resultUrl;
    /**
     * Over and delay are boxed Longs that are null when absent, and must be checked before
     * unboxing.
     */
    @SerializedName("over")
    private Long over;
    @SerializedName("delay")
    private Long delay;
    /**
     * False when absent, since a primitive boolean can't be null.
     */
    @SerializedName("joined")
    private boolean joined;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public String getEventID() {
        return eventID;
    }

    public String getFlowID() {
        return flowID;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public Long getOver() {
        return over;
    }

    public Long getDelay() {
        return delay;
    }

    /**
     * Replaces the parsed delay on this object only.
     */
    public void setDelay(Long delay) {
        this.delay = delay;
    }

    public boolean isJoined() {
        return joined;
    }

    /**
     * Changes only this object's joined flag.
     */
    public void setJoined(boolean joined) {
        this.joined = joined;
    }
}
