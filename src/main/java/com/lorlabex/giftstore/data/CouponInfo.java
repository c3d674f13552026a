/*
 * Reads coupon_num, multiple and, when present, the item_info image, quality, name and desc from a
 * coupon JSON object; missing keys fall back to org.json defaults.
 */
package com.lorlabex.giftstore.data;

import org.json.JSONObject;

public class CouponInfo {
    public CouponInfo(JSONObject jSONObject) {
        jSONObject.optInt("coupon_num");
        jSONObject.optInt("multiple");
        JSONObject optJSONObject = jSONObject.optJSONObject("item_info");
        if (optJSONObject != null) {
            optJSONObject.optString("image");
            optJSONObject.optString("image_quality");
            optJSONObject.optString("name");
            optJSONObject.optString("desc");
        }
    }
}
