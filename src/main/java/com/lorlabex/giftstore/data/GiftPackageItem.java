/*
 * parse fills every field from one JSON object and has to run before the getters, which only
 * return what it stored. quality drives two separate lookups, a color resource and an asset image
 * path, and three nested arrays become RewardItem lists through RewardItem.listFromJson.
 */
package com.lorlabex.giftstore.data;

import android.app.Activity;
import android.text.TextUtils;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reward item inside a package. raw keeps the source JSON so it can be written back. It plays
 * a RewardItem wherever an item's detail pop-up is shown.
 */
public class GiftPackageItem extends RewardItem {
    public String desc;
    private String image;
    private String imageChip;
    private String imageQuality;
    public String itemId;
    public String name;
    public String nums;
    /**
     * Qualities 1 to 6 get their own color and 1 to 8 their own image; any other value uses index
     * 0 in both lookups.
     */
    public int quality;
    /**
     * This is the same object passed to parse; toJson returns it directly, so edits made through
     * either one are visible in the other.
     */
    public JSONObject raw;
    public int sendNums;
    public int tips;
    private List<RewardItem> rates;
    private List<RewardItem> altarRates;

    public GiftPackageItem() {
    }

    public List<RewardItem> getAltarRates() {
        return this.altarRates;
    }

    public List<RewardItem> getRates() {
        return this.rates;
    }

    /**
     * Builds the resource name sdk__quality_color_N, where N is quality for 1 to 6 and 0
     * otherwise. Quality 7 therefore gets color 0 even though getQualityImage has a _7 image for
     * it.
     */
    public int getQualityColor() {
        int colorIndex;
        Activity activity = KGTools.getActivity();
        switch (this.quality) {
            case 1:
                colorIndex = 1;
                break;
            case 2:
                colorIndex = 2;
                break;
            case 3:
                colorIndex = 3;
                break;
            case 4:
                colorIndex = 4;
                break;
            case 5:
                colorIndex = 5;
                break;
            case 6:
                colorIndex = 6;
                break;
            default:
                colorIndex = 0;
                break;
        }
        return UIUtil.getColor(activity, "sdk__quality_color_" + colorIndex);
    }

    public String getQualityImage() {
        switch (this.quality) {
            case 1:
                return "android_asset://kg-gift-store/sdk__props_quality_1.png";
            case 2:
                return "android_asset://kg-gift-store/sdk__props_quality_2.png";
            case 3:
                return "android_asset://kg-gift-store/sdk__props_quality_3.png";
            case 4:
                return "android_asset://kg-gift-store/sdk__props_quality_4.png";
            case 5:
                return "android_asset://kg-gift-store/sdk__props_quality_5.png";
            case 6:
                return "android_asset://kg-gift-store/sdk__props_quality_6.png";
            case 7:
                return "android_asset://kg-gift-store/sdk__props_quality_7.png";
            case 8:
                return "android_asset://kg-gift-store/sdk__props_quality_8.png";
            default:
                return "android_asset://kg-gift-store/sdk__props_quality_0.png";
        }
    }

    public String getImage() {
        return this.image;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getDesc() {
        return this.desc;
    }

    @Override
    public String getNums() {
        return this.nums;
    }

    @Override
    public String getQualityIcon() {
        return getQualityImage();
    }

    public String getImageChip() {
        return this.imageChip;
    }

    public String getImageQuality() {
        return this.imageQuality;
    }

    /**
     * True only when nums is strictly greater than sendNums, with an empty nums counted as 0. For
     * example, nums "10" with sendNums 10 gives false, and "10.5" gives true. A non-numeric nums
     * makes the BigDecimal constructor throw NumberFormatException.
     */
    public boolean hasEnoughNums() {
        return new BigDecimal(TextUtils.isEmpty(this.nums) ? "0" : this.nums).compareTo(BigDecimal.valueOf(this.sendNums)) > 0;
    }

    /**
     * item_id is the only required key, and a missing one throws JSONException after raw has
     * already been replaced.
     */
    public void parse(JSONObject jSONObject) throws JSONException {
        this.raw = jSONObject;
        this.itemId = jSONObject.getString("item_id");
        this.imageQuality = jSONObject.optString("image_quality");
        this.image = jSONObject.optString("image");
        this.imageChip = jSONObject.optString("image_chip");
        this.nums = jSONObject.optString("nums");
        this.quality = jSONObject.optInt("quality");
        this.name = jSONObject.optString("name");
        this.desc = jSONObject.optString("desc");
        jSONObject.optString("type");
        this.tips = jSONObject.optInt("tips");
        jSONObject.optString("banner_text", "");
        jSONObject.optString("image_corner", "");
        this.sendNums = jSONObject.optInt("send_nums", 0);
        // rate is read with listFromJson's flag set to true, while alliance_gift and altar_summon
        // are read with it set to false.
        this.rates = RewardItem.listFromJson(jSONObject.optJSONArray("rate"), true);
        RewardItem.listFromJson(jSONObject.optJSONArray("alliance_gift"), false);
        this.altarRates = RewardItem.listFromJson(jSONObject.optJSONArray("altar_summon"), false);
    }

    public JSONObject toJson() {
        return this.raw == null ? new JSONObject() : this.raw;
    }
}
