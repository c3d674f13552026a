/*
 * Gson model that holds two boxed Long values, expectConsume and amount, under keys of the same
 * names. Either is null when unset.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class ForExBody {

    @SerializedName("expectConsume")
    private Long expectConsume;
    @SerializedName("amount")
    private Long amount;

    public Long getExpectConsume() {
        return expectConsume;
    }

    public void setExpectConsume(Long expectConsume) {
        this.expectConsume = expectConsume;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }
}
