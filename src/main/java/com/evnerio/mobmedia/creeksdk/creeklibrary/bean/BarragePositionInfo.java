package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A barrage position the viewer may choose and the VIP level it needs.
 */
public class BarragePositionInfo {
    /**
     * The position key as the server sends it, such as "FULL" for the default.
     */
    @SerializedName("position")
    private String position;
    /**
     * This is the lowest VIP level that may pick this position. 0 lets any level pick it.
     */
    @SerializedName("minLevel")
    private int minLevel;

    public String getPosition() {
        return position;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public BarragePositionInfo(String position, int minLevel) {
        this.position = position;
        this.minLevel = minLevel;
    }

    /** The position used when the viewer has chosen none: full screen, open to every level. */
    public static BarragePositionInfo getDefault() {
        return new BarragePositionInfo("FULL", 0);
    }
}
