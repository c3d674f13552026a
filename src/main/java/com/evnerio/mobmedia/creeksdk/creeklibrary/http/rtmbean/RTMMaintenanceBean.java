package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.google.gson.annotations.SerializedName;

/**
 * Body of RTM complex message subtype 42: maintenance "ON" or "OFF".
 */
public class RTMMaintenanceBean {
    /**
     * A plain string. Values other than "ON" and "OFF" are not rejected here.
     */
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
