package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Size of a game tip on screen.
 */
public class GameSizeBean {
    /**
     * Read from the keys "w" and "h". Each is 0 when absent.
     */
    @SerializedName("w")
    private float w;
    @SerializedName("h")
    private float h;

    public float getW() {
        return w;
    }

    public float getH() {
        return h;
    }
}
