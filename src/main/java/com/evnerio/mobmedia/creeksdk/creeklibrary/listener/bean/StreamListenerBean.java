/*
 * Holds the single "status" value under that JSON key for Gson; it is set through setStatus, and
 * the class has no getter.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters of the streamStatus message.
 */
public class StreamListenerBean {
    @SerializedName("status")
    private String status;

    public void setStatus(String status) {
        this.status = status;
    }
}
