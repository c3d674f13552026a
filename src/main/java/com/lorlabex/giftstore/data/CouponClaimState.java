/*
 * Tracks the claim state of a limited-time coupon and a permanent coupon. parseCoupons replaces
 * both from the latest JSON. fillStatusText then turns that state into display text in a
 * caller-supplied StringBuilder plus a numeric result code, and it uses the shared server clock
 * from KGGiftStore for the limited coupon's countdown.
 */
package com.lorlabex.giftstore.data;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import org.json.JSONObject;

public class CouponClaimState {
    private CouponStatus limitedTimeCoupon;
    private CouponStatus permanentCoupon;

    /**
     * Clears sb, writes the status text and returns a code. It returns 3 when any coupon has
     * recStatus 0 and 2 while the limited coupon's end time is still ahead. When that time equals
     * now it returns 5 with a permanent coupon or 1 without one; once past, 4 or 0. A claimed
     * permanent coupon on its own gives 4, and anything else gives 0 with sb left empty.
     */
    public int fillStatusText(StringBuilder sb) {
        sb.setLength(0);
        int claimable = this.limitedTimeCoupon != null && this.limitedTimeCoupon.recStatus == 0 ? 1 : 0;
        if (this.permanentCoupon != null && this.permanentCoupon.recStatus == 0) {
            claimable++;
        }
        if (claimable > 0) {
            sb.append(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__optional_can_claim"));
            return 3;
        }
        if (this.limitedTimeCoupon != null && this.limitedTimeCoupon.endTimes > 0) {
            // server time is in milliseconds, end times in seconds
            long now = KGGiftStore.get().getConfig().currentServerTime / 1000;
            long endTimes = this.limitedTimeCoupon.endTimes;
            if (endTimes > 0 && endTimes > now) {
                GiftStoreUtils.appendCountdown(sb, (int) (endTimes - now), 60);
                return 2;
            }
            sb.append(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__optional_claimed"));
            if (this.limitedTimeCoupon.endTimes == now) {
                return this.permanentCoupon != null ? 5 : 1;
            }
            return this.permanentCoupon != null ? 4 : 0;
        }
        if (this.permanentCoupon != null && this.permanentCoupon.recStatus == 1) {
            sb.append(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__optional_claimed"));
            return 4;
        }
        return 0;
    }

    /**
     * Each call sets both fields, so a null argument or a missing sub-object clears the matching
     * coupon and no earlier coupon survives a refresh.
     */
    public void parseCoupons(JSONObject jSONObject) {
        CouponStatus couponStatus = null;
        if (jSONObject != null) {
            JSONObject optJSONObject = jSONObject.optJSONObject("limited_time_coupon");
            JSONObject optJSONObject2 = jSONObject.optJSONObject("permanent_coupon");
            if (optJSONObject != null) {
                this.limitedTimeCoupon = new CouponStatus(optJSONObject);
            } else {
                this.limitedTimeCoupon = null;
            }
            if (optJSONObject2 != null) {
                couponStatus = new CouponStatus(optJSONObject2);
            }
            this.permanentCoupon = couponStatus;
            return;
        }
        this.limitedTimeCoupon = null;
        this.permanentCoupon = null;
    }
}
