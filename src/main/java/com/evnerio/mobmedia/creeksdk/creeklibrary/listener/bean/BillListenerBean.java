/*
 * Holds a product identifier that Gson reads from or writes to the JSON key "productId", with
 * plain accessors.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean;

import com.google.gson.annotations.SerializedName;

public class BillListenerBean {
    @SerializedName("productId")
    String productId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
