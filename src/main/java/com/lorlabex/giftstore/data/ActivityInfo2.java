/*
 * Holds one activity read from a server JSON object. parseJson takes required keys from the nested
 * activity_info object and fills the text, tips, rules, image and discount fields. It then builds
 * task and growth-fund entries from arrays at the top level of the same object. The getters turn
 * those entries into PackageGroup lists and resolve image URLs, and getImageUrl falls back to the
 * store-wide image config.
 */
package com.lorlabex.giftstore.data;

import android.text.TextUtils;

import com.lorlabex.giftstore.KGGiftStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInfo2 extends BaseWindow {

    public String rewardLimit;
    public String rewardType;
    public int isRecommend2;
    public String activityId;
    public String activityType;
    public String labelKey;
    public String slogan;
    public String subtitle;
    public String title2;
    public long endTime;
    public boolean isTips;
    public String productId;
    public List<ActivityTask> tasks;
    public List<GiftGroupParser> growthFunds;
    /**
     * Filled from img_source; stays null when that object is missing or empty.
     */
    private Map<String, String> imageMap;
    public int discount;
    /**
     * Becomes true only after a non-empty activity_discount with a nonzero is_read.
     */
    public boolean discountRead = false;
    public String detail;
    public String[] rules;
    public boolean isBuy;
    public String discountTheme;
    public TipsInfo tips;

    public ActivityInfo2() {
        super(2);
    }

    public String getBanner() {
        return imageMap == null ? null : imageMap.get("banner");
    }

    /**
     * Checks this activity's own images first. An absent or empty entry falls back to the store
     * images under activityType + "_" + key; for example, type "daily" and key "big_background"
     * look up "daily_big_background". Returns null when neither source has the key or the config
     * has no images.
     */
    public String getImageUrl(String key) {
        String url = null;
        if (imageMap != null) {
            url = imageMap.get(key);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        // fall back to the store-wide images keyed by activity type
        GiftStoreImages images = KGGiftStore.get().getConfig().images;
        if (images != null && images.getImages() != null) {
            return images.getImages().get(activityType + "_" + key);
        }
        return null;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        // Base fields are parsed from the same top-level object first; activity_info is then
        // required, and a missing one throws JSONException.
        super.parseJson(json);
        JSONObject infoJson = json.getJSONObject("activity_info");

        // is_recommend, activity_id, activity_type, end_time and is_tips are read with getters
        // that throw when absent, unlike the opt reads around them.
        isRecommend2 = infoJson.getInt("is_recommend");
        activityId = infoJson.getString("activity_id");
        activityType = infoJson.getString("activity_type");
        labelKey = infoJson.optString("label_key");
        // Converts seconds to milliseconds, so 90 becomes 90000.
        endTime = infoJson.getLong("end_time") * 1000;
        // Only the value 1 counts as true; 0, 2 or any other number is false.
        isTips = infoJson.getInt("is_tips") == 1 ? true : false;
        rewardLimit = infoJson.optString("reward_limit");
        rewardType = infoJson.optString("reward_type");

        // tips is built only when is_tips is 1 and a tips object exists; otherwise it keeps its
        // previous value, which is null on a new instance.
        if (isTips) {
            JSONObject tipsObject = infoJson.optJSONObject("tips");
            if (tipsObject != null) {
                tips = new TipsInfo();
                tips.activityId = activityId;
                tips.tips = tipsObject.optString("tips");
                tips.timeout = tipsObject.optLong("tips_interval");
                tips.count = tipsObject.optInt("tips_max");
                tips.tipsTimes = tipsObject.optLong("tips_times");
            }
        }

        int isShowVip = infoJson.optInt("is_show_vip", 0);
        int needVipLevel = infoJson.optInt("need_vip_level", 0);
        isBuy = infoJson.optInt("is_buy", 0) == 1;
        productId = infoJson.optString("product_id");
        String objectId = infoJson.optString("object_id");
        String objectName = infoJson.optString("object_name");

        // lang_source is required, and each of its four strings defaults to "" when absent.
        JSONObject langObject = infoJson.getJSONObject("lang_source");
        title2 = langObject.optString("activity_title");
        slogan = langObject.optString("activity_slogan");
        subtitle = langObject.optString("activity_subtitle");
        detail = langObject.optString("activity_detail");

        JSONObject extraLangObject = infoJson.optJSONObject("extra_lang_source");
        if (extraLangObject != null && extraLangObject.length() != 0) {
            ContentParam.parse(extraLangObject.optJSONObject("name"));
            List<ContentParam> attr = new ArrayList<ContentParam>();
            JSONArray array = extraLangObject.optJSONArray("attr");
            if (array != null && array.length() != 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject attrObject = array.optJSONObject(i);
                    ContentParam content = ContentParam.parse(attrObject);
                    attr.add(content);
                }
            }
        }

        JSONArray ruleArray = infoJson.optJSONArray("activity_rule");
        // rules is replaced only for a non-empty array; otherwise it keeps its previous value,
        // which is null on a new instance.
        if (ruleArray != null && ruleArray.length() != 0) {
            rules = new String[ruleArray.length()];
            for (int i = 0; i < ruleArray.length(); i++) {
                rules[i] = ruleArray.getString(i);
            }
        }

        JSONObject imgObject = infoJson.optJSONObject("img_source");
        // A new map is made each time img_source has entries, replacing any earlier one; otherwise
        // the old map stays.
        if (imgObject != null && imgObject.length() > 0) {
            imageMap = new HashMap<>();
            Iterator<String> iterator = imgObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = imgObject.getString(key);
                imageMap.put(key, value);
            }
        }

        JSONObject discountObject = infoJson.optJSONObject("activity_discount");
        if (discountObject != null && discountObject.length() > 0) {
            discount = discountObject.optInt("discount");
            discountTheme = discountObject.optString("theme");
            // Any nonzero is_read marks the discount as read.
            discountRead = discountObject.optInt("is_read", 0) == 0 ? false : true;
        }

        // Tasks and growth funds come from the outer json, not activity_info. Both lists are
        // rebuilt on every parse and are empty when the array is absent; an element that is not an
        // object throws.
        JSONArray taskArray = json.optJSONArray("activity_task");
        tasks = new ArrayList<>();
        if (taskArray != null) {
            for (int i = 0; i < taskArray.length(); i++) {
                ActivityTask activityTask = new ActivityTask();
                // parseFromJson returns the same task it was called on, so the reassignment keeps
                // the instance just created.
                activityTask = activityTask.parseFromJson(taskArray.getJSONObject(i));
                tasks.add(activityTask);
            }
        }

        JSONArray growthFundsArray = json.optJSONArray("activity_growth_fund");
        growthFunds = new ArrayList<>();
        if (growthFundsArray != null) {
            for (int i = 0; i < growthFundsArray.length(); i++) {
                GiftGroupParser packageItem = new GiftGroupParser();
                packageItem = packageItem.parseJson(growthFundsArray.getJSONObject(i));
                growthFunds.add(packageItem);
            }
        }

    }

    /**
     * Converts each growth fund with this activity's isBuy, in list order, into a new list that is
     * empty before parsing.
     */
    public List<PackageGroup> getGrowthFundItems() {
        List<PackageGroup> items = new ArrayList<>();
        if (growthFunds != null) {
            for (int i = 0; i < growthFunds.size(); i++) {
                items.add(growthFunds.get(i).toGiftGroup(isBuy));
            }
        }

        return items;
    }

    /**
     * Produces one PackageGroup per task through toTaskItem, in a new list on each call.
     */
    public List<PackageGroup> getTaskItems() {
        List<PackageGroup> items = new ArrayList<>();
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                items.add(tasks.get(i).toTaskItem());
            }
        }
        return items;
    }

    /**
     * The only image getter here that uses the store-wide fallback. getBanner, getIcon,
     * getPackageBackground and getTaskBackground read this activity's map only and return null
     * when it was never filled.
     */
    public String getBigBackground() {
        return getImageUrl("big_background");
    }

    public String getIcon() {
        return imageMap == null ? null : imageMap.get("icon");
    }

    public String getPackageBackground() {
        return imageMap == null ? null : imageMap.get("package_background");
    }

    public String getTaskBackground() {
        return imageMap == null ? null : imageMap.get("task_bg");
    }

}
