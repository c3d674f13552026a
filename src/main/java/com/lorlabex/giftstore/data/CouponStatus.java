/*
 * Holds one coupon's end time and claim status; both are -1 when their key is missing.
 */
package com.lorlabex.giftstore.data;

import org.json.JSONObject;

class CouponStatus {
    long endTimes;
    int recStatus;

    public CouponStatus(JSONObject jSONObject) {
        this.endTimes = jSONObject.optLong("end_times", -1);
        this.recStatus = jSONObject.optInt("rec_status", -1);
    }
}
