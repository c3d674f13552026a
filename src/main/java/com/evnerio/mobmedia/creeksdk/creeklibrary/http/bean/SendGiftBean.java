/*
 * Balances after sending a gift; each is a boxed Long that stays null if its key is missing.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /sdk/sendGift: the balances after sending.
 */
public class SendGiftBean {
    /**
     * Check for null before unboxing, since a missing key leaves this null.
     */
    @SerializedName("gameBalance")
    private Long gameBalance;
    @SerializedName("gold")
    private Long gold;
    @SerializedName("silver")
    private Long silver;
    @SerializedName("silverExchangeSrc")
    private Long silverExchangeSrc;
    @SerializedName("silverExchangeDest")
    private Long silverExchangeDest;
    @SerializedName("silverExchangeMax")
    private Long silverExchangeMax;

    public Long getGameBalance() {
        return gameBalance;
    }

    public Long getGold() {
        return gold;
    }

    public Long getSilver() {
        return silver;
    }
}
