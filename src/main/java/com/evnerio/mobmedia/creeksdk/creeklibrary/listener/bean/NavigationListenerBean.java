/*
 * Holds the single "path" value that Gson maps to and from JSON; the class can set it but has no
 * getter.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters of the onNavigate message.
 */
public class NavigationListenerBean {
    @SerializedName("path")
    private String path;

    public void setPath(String path) {
        this.path = path;
    }
}
