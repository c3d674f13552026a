/*
 * Gson model of a gift list: a diyNum flag, the gifts payload, a tips_entrance_icon string, a "v"
 * string and two lists, gift_ids of strings and nums of Longs.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GiftListBean {

    /**
     * Boxed Boolean, so it can be true, false, or null when the key is missing.
     */
    @SerializedName("diyNum")
    private Boolean diyNum;
    /**
     * Typed Object, so Gson parses whatever JSON it finds into its generic forms (maps, lists,
     * strings, Double numbers, booleans), and callers must cast or re-parse it. For example, a
     * JSON number 5 comes back as the Double 5.0.
     */
    @SerializedName("gifts")
    private Object gifts;
    @SerializedName("tips_entrance_icon")
    private String tips_entrance_icon;
    @SerializedName("v")
    private String v;
    @SerializedName("gift_ids")
    private List<String> gift_ids;
    @SerializedName("nums")
    private List<Long> nums;

    public List<String> getGift_ids() {
        return gift_ids;
    }

    public void setGift_ids(List<String> gift_ids) {
        this.gift_ids = gift_ids;
    }

    public String getTips_entrance_icon() {
        return tips_entrance_icon;
    }

    public void setTips_entrance_icon(String tips_entrance_icon) {
        this.tips_entrance_icon = tips_entrance_icon;
    }

    public Boolean getDiyNum() {
        return diyNum;
    }

    public void setDiyNum(Boolean diyNum) {
        this.diyNum = diyNum;
    }



    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }


    public Object getGifts() {
        return gifts;
    }

    public void setGifts(Object gifts) {
        this.gifts = gifts;
    }

    public List<Long> getNums() {
        return nums;
    }

    public void setNums(List<Long> nums) {
        this.nums = nums;
    }

}
