/*
 * Answer to a payment creation, carrying the order id and status string; both stay null if absent.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /sdk/createPayment.
 */
public class CreatePaymentBean {
    @SerializedName("orderID")
    private String orderID;
    @SerializedName("status")
    private String status;

    public String getOrderID() {
        return orderID;
    }

    public String getStatus() {
        return status;
    }
}
