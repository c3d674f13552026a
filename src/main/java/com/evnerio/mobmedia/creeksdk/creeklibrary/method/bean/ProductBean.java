package com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One store product as the game gives it.
 */
public class ProductBean {
    /**
     * The price as display text, not a number to calculate with.
     */
    @SerializedName("formattedPrice")
    private String formattedPrice;

    public String getFormattedPrice() {
        return formattedPrice;
    }
}
