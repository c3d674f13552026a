package com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters of the game's "warning" call.
 */
public class WarningBean {
    /**
     * Path from the game's warning call; null when the key is absent.
     */
    @SerializedName("path")
    private String path;

    public String getPath() {
        return path;
    }
}
