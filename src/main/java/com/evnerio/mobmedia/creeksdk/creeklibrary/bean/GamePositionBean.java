package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Position of a game tip on screen.
 */
public class GamePositionBean {
    /**
     * Read from the keys "x" and "y". Each is 0 when absent.
     */
    @SerializedName("x")
    private float x;
    @SerializedName("y")
    private float y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
