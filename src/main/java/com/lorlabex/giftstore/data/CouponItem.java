/*
 * Built by GiftPackage.parse from a non-empty coupon object; of the keys it reads, only icon is
 * stored, and it is an empty string when absent.
 */
package com.lorlabex.giftstore.data;

import org.json.JSONObject;

public class CouponItem {
    public String icon;

    public CouponItem(JSONObject jSONObject) {
        jSONObject.optString("coupon_item_id");
        this.icon = jSONObject.optString("icon");
        jSONObject.optString("buffer_type");
        jSONObject.optString("pay_id");
        jSONObject.optString("start_time");
        jSONObject.optString("end_time");
        jSONObject.optString("nums");
    }
}
