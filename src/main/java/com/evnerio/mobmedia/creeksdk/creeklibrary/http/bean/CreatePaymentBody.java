/*
 * Request body that pairs a channel id with a product id. Both are boxed, so an unset one is null,
 * and with Gson's default settings it is left out of the JSON.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class CreatePaymentBody {
    @SerializedName("channelID")
    private Long channelID;
    @SerializedName("productID")
    private String productID;

    public Long getChannelID() {
        return channelID;
    }

    public void setChannelID(Long channelID) {
        this.channelID = channelID;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }
}
