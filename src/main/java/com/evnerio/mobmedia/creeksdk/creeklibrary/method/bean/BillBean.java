/*
 * A read-only holder that Gson fills from the JSON keys code, msg and productId; callers read the
 * three strings through getters and have no setters to change them.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters of the game's "bill" answer: "0" is paid.
 */
public class BillBean {
    @SerializedName("code")
    private String code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("productId")
    private String productId;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getProductId() {
        return productId;
    }
}
