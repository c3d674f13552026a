/*
 * Models one purchasable package parsed from server JSON. parse fills required and optional fields
 * plus two item lists, and toJson writes a subset back out. Price text comes from the shared
 * KGGiftStore config: getPrice looks up the product's price array and caches the chosen entry, and
 * getPriceSpannable builds styled text that is cached until the config state or refreshInterval
 * changes. In free mode the same price entry also serves as the bonus gold amount that decides the
 * red highlight.
 */
package com.lorlabex.giftstore.data;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.lorlabex.giftstore.GiftStoreData;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.f.span.CenteredImageSpan;
import com.lorlabex.giftstore.impl.animation.LayoutUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftPackage {
    public String activityTaskId;
    public boolean isDefault;
    public String mallGroup;
    public String packageId;
    public String packageGroupId;
    public int recStatus;
    public String productId;
    private String payId;
    public int score;
    public int targetScore;
    public int times;

    /**
     * Cache for the price text; getPriceSpannable rebuilds it when the config state or
     * refreshInterval differs from cachedPriceTier and cachedConfigTime.
     */
    private SpannableString cachedPriceText;
    private long cachedConfigTime;
    private int cachedPriceTier = -1;
    /**
     * Last price chosen by getPrice; it stays null until the config returns a price array for
     * productId.
     */
    private String cachedPrice;
    public String discount;
    public String giftPool;
    public String id;
    public CouponItem coupon;
    public List<GiftPackageItem> items;
    public List<GiftPackageItem> receiveItems;
    private boolean buyStatus;
    public String md5Code;
    public String gold;
    public String bonusGold;
    public String needTimes;
    public String bannerUrl;

    public GiftPackage() {
    }

    /**
     * In free mode this returns the refreshed price parsed as a long. Outside free mode it returns
     * 0, and also when the price is empty or not a plain whole number, since "1,200" or "" makes
     * parseLong throw.
     */
    public long getBonusGoldAmount(boolean showedOnScreen) {
        try {
            if (KGGiftStore.get().getConfig().isFree()) {
                return Long.parseLong(getPrice(true));
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public String getRewardWorthsText() {
        // Puts bonusGold, passed through GiftStoreUtils.formatThousands, into the {0} slot of the
        // localized reward text.
        return StrUtil.format(UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__reward_worths_gold_coins), "{0}", GiftStoreUtils.formatThousands(bonusGold, ""));
    }

    /**
     * Keys read with get* are required and throw JSONException when missing: package_id,
     * product_id, mall_group, discount, times, gold, bonus_gold and md5_code. Every other key
     * falls back to empty, zero or false.
     */
    public void parse(JSONObject jSONObject) throws JSONException {
        this.id = jSONObject.optString("id");
        this.payId = jSONObject.optString("pay_id");
        this.packageId = jSONObject.getString("package_id");
        this.productId = jSONObject.getString("product_id");
        this.mallGroup = jSONObject.getString("mall_group");
        this.packageGroupId = jSONObject.optString("package_group_id");
        this.discount = jSONObject.getString("discount");
        this.times = jSONObject.getInt("times");
        this.needTimes = jSONObject.optString("need_times");
        this.gold = jSONObject.getString("gold");
        this.bonusGold = jSONObject.getString("bonus_gold");
        this.md5Code = jSONObject.getString("md5_code");
        this.giftPool = jSONObject.optString("gift_pool");
        this.isDefault = jSONObject.optBoolean("is_default");
        jSONObject.optString("package_label");
        this.targetScore = jSONObject.optInt("target_score");
        this.score = jSONObject.optInt("score");
        this.recStatus = jSONObject.optInt("rec_status");
        this.activityTaskId = jSONObject.optString("activity_task_id");
        JSONArray optJSONArray = jSONObject.optJSONArray("gift_package_item");
        // items and receiveItems are always replaced with new lists, which are empty when their
        // array is absent, so callers can iterate them without null checks.
        this.items = new ArrayList();
        if (optJSONArray != null) {
            for (int i = 0; i < optJSONArray.length(); i++) {
                GiftPackageItem giftPackageItem = new GiftPackageItem();
                giftPackageItem.parse(optJSONArray.getJSONObject(i));
                this.items.add(giftPackageItem);
            }
        }
        JSONArray optJSONArray2 = jSONObject.optJSONArray("receive_package_item");
        this.receiveItems = new ArrayList();
        if (optJSONArray2 != null) {
            for (int i = 0; i < optJSONArray2.length(); i++) {
                GiftPackageItem receiveItem = new GiftPackageItem();
                receiveItem.parse(optJSONArray2.getJSONObject(i));
                this.receiveItems.add(receiveItem);
            }
        }
        this.buyStatus = jSONObject.optBoolean("buy_status", false);
        JSONObject optJSONObject = jSONObject.optJSONObject("coupon");
        // An empty coupon object counts as no coupon, and coupon is then left as it was.
        if (optJSONObject != null && optJSONObject.length() > 0) {
            this.coupon = new CouponItem(optJSONObject);
        }
    }

    /**
     * Returns the cached price unless refresh is true or nothing is cached yet. A lookup takes
     * entry 4 of the product's price array in free mode and entry 0 otherwise. When the config has
     * no array for productId the previous value stays, and "" is returned if none was ever found.
     */
    public String getPrice(boolean refresh) {
        if (this.cachedPrice == null || refresh) {
            GiftStoreData config = KGGiftStore.get().getConfig();
            String[] parseArray = config.parseArray(this.productId);
            if (parseArray != null) {
                this.cachedPrice = config.isFree() ? parseArray[4] : parseArray[0];
            }
        }
        String str = this.cachedPrice;
        return str == null ? "" : str;
    }

    public boolean isBought() {
        return this.buyStatus;
    }

    public String getFreeText() {
        return UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__free);
    }

    public boolean isFreePackage() {
        // Identifies a free package by an exact match of payId against one fixed pay id.
        return "com.obterex.koa.free".equals(this.payId);
    }

    /**
     * Returns the cached text while config.getState() and refreshInterval are both unchanged;
     * otherwise it records both values and rebuilds the text.
     */
    public Spannable getPriceSpannable() {
        GiftStoreData config = KGGiftStore.get().getConfig();
        int state = config.getState();
        if (this.cachedPriceText != null && state == this.cachedPriceTier && this.cachedConfigTime == config.refreshInterval) {
            return this.cachedPriceText;
        }
        this.cachedConfigTime = config.refreshInterval;
        this.cachedPriceTier = state;
        // The diamond icon is decoded from assets at 24 scaled units and then scaled to 30 for the
        // image span.
        Bitmap decodeFromAssets = ImgLoader.getDecoder().decodeFromAssets("kg-gift-store/sdk__gift_diamond.png", null, KGGiftStore.realSize(24.0f), KGGiftStore.realSize(24.0f));
        Bitmap resize = LayoutUtil.scaleBitmap(decodeFromAssets, KGGiftStore.realSize(30.0f), KGGiftStore.realSize(30.0f));
        if (config.isFree()) {
            // The two leading spaces give the image span a character to cover at index 0 and a gap
            // before the price. Flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE. For example, price
            // "120" gives "  120", with the icon over index 0 and any red color over " 120".
            this.cachedPriceText = new SpannableString("  " + getPrice(true));
            this.cachedPriceText.setSpan(new CenteredImageSpan(KGTools.getActivity(), resize), 0, 1, 17);
            // getBonusGoldAmount parses this same price, so the red highlight appears when the
            // price number exceeds refreshInterval.
            if (getBonusGoldAmount(true) > config.refreshInterval) {
                this.cachedPriceText.setSpan(new ForegroundColorSpan(Color.parseColor("#e45050")), 1, this.cachedPriceText.length(), 17);
            }
        } else {
            this.cachedPriceText = new SpannableString(getPrice(true));
        }
        return this.cachedPriceText;
    }

    public String getTimesLabel() {
        // A times of 1 gives the only-once text, and 2 to 99 give the remaining-count text, so
        // times 5 fills {0} with "5". Zero, negatives, and 100 or above give "".
        return this.times == 1 ? UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__only_once) : (this.times <= 1 || this.times >= 100) ? "" : StrUtil.format(UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__remaining_count), "{0}", Integer.toString(this.times));
    }

    /**
     * Builds {"itemId":"nums",...} from items in list order, so two items give {"a":"1","b":"2"}.
     * An empty list leaves only the opening brace, which skips the comma trim and returns "{}".
     */
    public String toItemsJson() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        for (GiftPackageItem next : this.items) {
            sb.append('\"');
            sb.append(next.itemId);
            sb.append('\"');
            sb.append(':');
            sb.append('\"');
            sb.append(next.nums);
            sb.append('\"');
            sb.append(',');
        }
        // drop the trailing comma
        if (sb.length() > 1) {
            sb.setLength(sb.length() - 1);
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Writes the fields parse stores, except score, target_score, rec_status, activity_task_id,
     * buy_status, receiveItems and coupon. Each item contributes its raw source JSON through
     * GiftPackageItem.toJson.
     */
    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        JsonUtil.put(jSONObject, "id", this.id);
        JsonUtil.put(jSONObject, "pay_id", this.payId);
        JsonUtil.put(jSONObject, "package_id", this.packageId);
        JsonUtil.put(jSONObject, "product_id", this.productId);
        JsonUtil.put(jSONObject, "mall_group", this.mallGroup);
        JsonUtil.put(jSONObject, "package_group_id", this.packageGroupId);
        JsonUtil.put(jSONObject, "discount", this.discount);
        JsonUtil.put(jSONObject, "times", Integer.valueOf(this.times));
        JsonUtil.put(jSONObject, "need_times", this.needTimes);
        JsonUtil.put(jSONObject, "gold", this.gold);
        JsonUtil.put(jSONObject, "bonus_gold", this.bonusGold);
        JsonUtil.put(jSONObject, "md5_code", this.md5Code);
        JsonUtil.put(jSONObject, "gift_pool", this.giftPool);
        JsonUtil.put(jSONObject, "is_default", Boolean.valueOf(this.isDefault));
        JSONArray jSONArray = new JSONArray();
        // When parse has never run, items is null and an empty gift_package_item array is still
        // written.
        if (this.items != null) {
            for (GiftPackageItem item : this.items) {
                jSONArray.put(item.toJson());
            }
        }
        JsonUtil.put(jSONObject, "gift_package_item", jSONArray);
        return jSONObject;
    }
}
