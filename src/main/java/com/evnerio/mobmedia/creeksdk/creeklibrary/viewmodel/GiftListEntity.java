package com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftBean;
import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Map;

/**
 * The gift catalogue: gifts by id, their order, and the send-count choices.
 */
public class GiftListEntity {
    /**
     * Keyed by id; giftIds gives the order to show them in.
     */
    @SerializedName("giftsData")
    public Map<String,GiftBean> giftsData;
    @SerializedName("giftIds")
    public List<String> giftIds;
    /**
     * Boxed, so it stays null when the key is missing; unboxing it then throws.
     */
    @SerializedName("diyNum")
    public Boolean diyNum;
    @SerializedName("nums")
    public List<Long> nums;
    @SerializedName("v")
    public String v;
}
