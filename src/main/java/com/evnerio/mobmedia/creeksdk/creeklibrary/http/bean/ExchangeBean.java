package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the gold to silver exchange.
 */
public class ExchangeBean {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private SendGiftBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public SendGiftBean getData() {
        return data;
    }
}
