/*
 * Write-only body for the payment callback; fields left unset stay null, and Gson leaves out null
 * fields by default.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Body of /sdk/paymentCallback.
 */
public class PayCallbackBody {
    @SerializedName("orderID")
    private String orderID;
    @SerializedName("payID")
    private String payID;
    @SerializedName("status")
    private String status;
    @SerializedName("reason")
    private String reason;

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setPayID(String payID) {
        this.payID = payID;
    }

    /**
     * Status and reason are free strings; nothing here limits their values.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
