/*
 * Reads one gift group from server JSON into private fields, then copies them into a PackageGroup
 * on request. parseJson returns this, so it can be chained straight into toGiftGroup. The activity
 * task id, group id and recommendation status stay readable on the parser itself through getters.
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

public class GiftGroupParser {
    private String activityTaskId;
    private String groupId;
    private String name;
    private String desc;
    private String slogan;
    private List<GiftPackage> giftPackages;
    private String eventValue;
    private String eventId;
    private String label;
    private int isRecommend;
    private int isPageTurn;
    private int recStatus;
    private Map<String, String> images = new HashMap<>();


    /**
     * The new group shares this parser's giftPackages list and images map rather than copies, so
     * later changes to either show up in both. activityTaskId and recStatus are not carried over.
     */
    public PackageGroup toGiftGroup(boolean gift) {
        PackageGroup group = new PackageGroup();

        group.groupId = this.groupId;
        group.name = this.name;
        group.slogan = this.slogan;
        group.desc = this.desc;
        group.gifts = this.giftPackages;
        group.label = this.label;
        group.isRecommend = this.isRecommend;
        group.isPageTurn = this.isPageTurn;
        group.images = this.images;
        group.eventValue = this.eventValue;
        group.eventId = this.eventId;

        return group;
    }

    /**
     * Throws JSONException when "gift_package" is missing or holds a non-object element; an empty
     * array gives an empty package list. Other keys fall back to empty strings or 0.
     */
    public GiftGroupParser parseJson(JSONObject jsonObj) throws JSONException {

        jsonObj.optInt("id");
        jsonObj.optInt("activity_id");
        activityTaskId = jsonObj.optString("activity_task_id");
        eventId = jsonObj.optString("event_id");
        eventValue = jsonObj.optString("event_value");
        groupId = jsonObj.optString("group_id");
        jsonObj.optInt("times");
        jsonObj.optInt("order");
        jsonObj.optString("gift_pool");
        isPageTurn = jsonObj.optInt("is_page_turn");
        jsonObj.optLong("reset_time");
        label = jsonObj.optString("label");
        jsonObj.optString("group_lang_key");
        isRecommend = jsonObj.optInt("is_recommend");
        jsonObj.optString("group_img_key");
        recStatus = jsonObj.optInt("rec_status");
        jsonObj.optBoolean("is_read");
        name = jsonObj.optString("name");
        desc = jsonObj.optString("desc");
        slogan = jsonObj.optString("slogan");

        JSONArray packageArray = jsonObj.getJSONArray("gift_package");
        this.giftPackages = new ArrayList<>(packageArray.length());
        GiftPackage giftPackage;
        for (int i = 0; i < packageArray.length(); ++i) {
            giftPackage = new GiftPackage();
            giftPackage.parse(packageArray.getJSONObject(i));
            giftPackages.add(giftPackage);
        }

        // Each img_source key is copied as a string into images. Because the map is created once
        // per parser, a second parseJson call adds to the earlier entries instead of replacing
        // them.
        JSONObject imgObject = jsonObj.optJSONObject("img_source");
        if (imgObject != null) {
            Iterator<String> iterator = imgObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                images.put(key, imgObject.getString(key));
            }
        }

        return this;
    }

    public String getActivityTaskId() {
        return activityTaskId;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getRecStatus() {
        return recStatus;
    }
}
