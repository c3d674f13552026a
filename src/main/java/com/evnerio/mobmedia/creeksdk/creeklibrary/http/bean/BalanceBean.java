/*
 * Holds balance figures that Gson fills from same-named JSON keys and exposes through plain
 * getters and setters.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class BalanceBean {

    /**
     * All six fields are boxed, so a key absent from the JSON leaves null. Unboxing a getter's
     * result into a primitive then throws NullPointerException.
     */
    @SerializedName("gold")
    private Long gold;

    @SerializedName("silver")
    private Long silver;

    @SerializedName("gameBalance")
    private Long gameBalance;

    /**
     * A JSON number too large for an int makes Gson fail the whole parse of this object. The Long
     * fields accept values up to Long.MAX_VALUE.
     */
    @SerializedName("silverExchangeSrc")
    private Integer silverExchangeSrc;

    @SerializedName("silverExchangeDest")
    private Integer silverExchangeDest;

    @SerializedName("silverExchangeMax")
    private Long silverExchangeMax;

    public Long getGold() {
        return gold;
    }

    public void setGold(Long gold) {
        this.gold = gold;
    }

    public Long getSilver() {
        return silver;
    }

    public void setSilver(Long silver) {
        this.silver = silver;
    }

    public Long getGameBalance() {
        return gameBalance;
    }

    public void setGameBalance(Long gameBalance) {
        this.gameBalance = gameBalance;
    }

    public Integer getSilverExchangeSrc() {
        return silverExchangeSrc;
    }

    public void setSilverExchangeSrc(Integer silverExchangeSrc) {
        this.silverExchangeSrc = silverExchangeSrc;
    }

    public Integer getSilverExchangeDest() {
        return silverExchangeDest;
    }

    public void setSilverExchangeDest(Integer silverExchangeDest) {
        this.silverExchangeDest = silverExchangeDest;
    }

    public Long getSilverExchangeMax() {
        return silverExchangeMax;
    }

    public void setSilverExchangeMax(Long silverExchangeMax) {
        this.silverExchangeMax = silverExchangeMax;
    }
}
