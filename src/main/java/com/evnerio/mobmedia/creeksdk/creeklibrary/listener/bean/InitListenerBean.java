/*
 * Parameters of the initStatus message, a single status string set before the message is written.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters of the initStatus message.
 */
public class InitListenerBean {
    @SerializedName("status")
    private String status;

    public void setStatus(String status) {
        this.status = status;
    }
}
