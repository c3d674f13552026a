/*
 * Models one store page group. parse reads its metadata, optional tips, image map and every gift
 * package, then picks the default package and seeds selectedIndex with it. The image getters look
 * up fixed keys in the img_source map filled during parse and return null for keys that were not
 * supplied. index, selectedIndex, visible and detached are public state for callers, and parse
 * itself sets only index and selectedIndex.
 */
package com.lorlabex.giftstore.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageGroup {
    public String algorithmName;
    public String desc;
    private boolean hasPurchased;
    public boolean hasTips;
    public String label;
    public List<GiftPackage> gifts;
    public String groupId;
    public Map<String, String> images;
    public String name;
    public String slogan;
    public long endTime;
    public String eventId;
    public String eventValue;
    public String windowId;
    public int windowType;
    /**
     * On a new instance this stays -1 only when gift_package is empty; otherwise parse sets it to
     * a valid position.
     */
    public int defaultIndex = -1;
    public int index;
    public TipsInfo tips;
    public int isRecommend;
    public int isPageTurn;
    public int selectedIndex;
    public boolean visible = true;
    public boolean detached;

    public PackageGroup() {
        this.images = new HashMap();
    }

    public String getBannerId() {
        return this.images.get("banner_id");
    }

    /**
     * The argument i is stored as index. name and gift_package are required and throw
     * JSONException when missing, while every other key is optional.
     */
    public void parse(JSONObject jSONObject, int i) throws JSONException {
        this.index = i;
        this.groupId = jSONObject.optString("group_id");
        this.algorithmName = jSONObject.optString("algorithm_name");
        this.isPageTurn = jSONObject.optInt("is_page_turn");
        this.label = jSONObject.optString("label");
        this.isRecommend = jSONObject.optInt("is_recommend");
        this.name = jSONObject.getString("name");
        this.slogan = jSONObject.optString("slogan");
        this.desc = jSONObject.optString("desc");
        // end_time arrives in seconds and is stored in milliseconds, so 90 becomes 90000; a
        // missing key gives 0.
        this.endTime = jSONObject.optLong("end_time") * 1000;
        this.hasTips = jSONObject.optInt("is_tips") == 1;
        this.eventId = jSONObject.optString("event_id");
        this.eventValue = jSONObject.optString("event_value");
        jSONObject.optInt("weight");
        jSONObject.optString("goto_type");
        jSONObject.optString("sell_cycle");
        jSONObject.optInt("is_coupon");
        this.windowId = jSONObject.optString("window_id");
        // A missing window_type yields Integer.MIN_VALUE instead of 0, so callers can tell absence
        // apart from an explicit 0.
        this.windowType = jSONObject.optInt("window_type", Integer.MIN_VALUE);
        // tips is built only when is_tips is 1 and a tips object is present; otherwise it keeps
        // its previous value, which is null on a new instance.
        if (this.hasTips) {
            JSONObject optJSONObject = jSONObject.optJSONObject("tips");
            if (optJSONObject != null) {
                this.tips = new TipsInfo();
                this.tips.groupId = this.groupId;
                this.tips.tips = optJSONObject.optString("tips");
                this.tips.timeout = optJSONObject.optLong("tips_interval");
                this.tips.count = optJSONObject.optInt("tips_max");
                this.tips.tipsTimes = optJSONObject.optLong("tips_times");
            }
        }
        JSONObject optJSONObject2 = jSONObject.optJSONObject("img_source");
        // img_source entries are added to the existing map, so keys from an earlier parse stay.
        if (optJSONObject2 != null) {
            Iterator keys = optJSONObject2.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                this.images.put(key, optJSONObject2.getString(key));
            }
        }
        JSONArray jSONArray = jSONObject.getJSONArray("gift_package");
        this.gifts = new ArrayList(jSONArray.length());
        int position = 0;
        while (position < jSONArray.length()) {
            GiftPackage giftPackage = new GiftPackage();
            giftPackage.parse(jSONArray.getJSONObject(position));
            // A single bought package is enough to make isPurchased return true.
            if (giftPackage.isBought()) {
                this.hasPurchased = true;
            }
            this.gifts.add(giftPackage);
            // The first package flagged is_default wins; later flagged packages keep their flag
            // but are not selected.
            if (this.defaultIndex < 0 && giftPackage.isDefault) {
                this.defaultIndex = position;
            }
            position++;
        }
        // fall back to the first package when none is marked as default
        if (this.defaultIndex < 0 && !this.gifts.isEmpty()) {
            // Setting the flag as well keeps isDefault in line with defaultIndex, so three
            // unflagged packages give defaultIndex 0 with the first package flagged. An empty list
            // leaves both defaultIndex and selectedIndex at -1.
            this.defaultIndex = 0;
            this.gifts.get(0).isDefault = true;
        }
        this.selectedIndex = this.defaultIndex;
    }

    public String getBigBanner() {
        return this.images.get("big_banner");
    }

    public String getBigBg() {
        return this.images.get("big_bg");
    }

    public String getBigDiscountTag() {
        return this.images.get("big_discount_tag");
    }

    public String getBigLabel() {
        return this.images.get("big_label");
    }

    public String getPackageBackground() {
        return this.images.get("package_background");
    }

    public String getIcon() {
        return this.images.get("icon");
    }

    public boolean isPurchased() {
        return this.hasPurchased;
    }

    public String getSmallBanner() {
        return this.images.get("small_banner");
    }

    public String getSmallItemBg() {
        return this.images.get("small_item_bg");
    }

    public String getSmallMiddleBg() {
        return this.images.get("small_middle_bg");
    }

    public String getSmallDiscountTag() {
        return this.images.get("small_discount_tag");
    }

    public String getSmallLabel() {
        return this.images.get("small_label");
    }
}
