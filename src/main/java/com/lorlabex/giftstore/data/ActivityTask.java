/*
 * Parses one task entry of an activity from JSON and converts it into a PackageGroup for display.
 * parseFromJson fills the fields, builds a GiftPackage for each element of the required
 * gift_package array and copies img_source into the image map. It then returns the same instance.
 * toTaskItem passes the gift list and the image map to the PackageGroup by reference.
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

public class ActivityTask {

    private String activityTaskId;
    private String groupId;
    private int isExtra;
    private int isPageTurn;
    private String label;
    private int isRecommend;
    private int recStatus;
    private int taskNeed;
    private int taskProcess;
    private String name;
    private String slogan;
    private String desc;
    private boolean isSelected;
    /**
     * Created once with the object and only ever added to. Parsing again on the same instance
     * keeps keys from an earlier img_source that the new one lacks.
     */
    private Map<String, String> imageMap = new HashMap<>();
    private List<GiftPackage> giftPackages;

    public int cardExpired;

    /**
     * In milliseconds: buffer_expired in seconds times 1000, so 30 becomes 30000.
     */
    public long bufferExpired;

    public int totalScore;

    /**
     * Every key except gift_package is optional and defaults to 0, "" or false. A missing
     * gift_package throws JSONException, and the fields read before it stay set.
     */
    public ActivityTask parseFromJson(JSONObject json) throws JSONException {
        String activityId = json.optString("activity_id");
        activityTaskId = json.optString("activity_task_id");
        groupId = json.optString("group_id");
        isExtra = json.optInt("is_extra");
        int times = json.optInt("times");
        String giftPool = json.optString("gift_pool");
        isPageTurn = json.optInt("is_page_turn");
        String resetTime = json.optString("reset_time");
        label = json.optString("label");
        String groupLangKey = json.optString("group_lang_key");
        isRecommend = json.optInt("is_recommend");
        taskNeed = json.optInt("task_need");
        int canDoneTimes = json.optInt("can_done_times");
        int hasDoneTimes = json.optInt("has_done_times");
        taskProcess = json.optInt("task_process");
        recStatus = json.optInt("rec_status");
        name = json.optString("name");
        slogan = json.optString("slogan");
        desc = json.optString("desc");
        // optBoolean accepts true or false and the strings "true" or "false"; anything else gives
        // false.
        isSelected = json.optBoolean("is_sel");
        cardExpired = json.optInt("card_expired");
        bufferExpired = json.optLong("buffer_expired") * 1000;
        totalScore = json.optInt("total_score");

        JSONArray giftArray = json.getJSONArray("gift_package");
        // Sized to the array; each element must be an object, or getJSONObject throws.
        giftPackages = new ArrayList<>(giftArray.length());
        for (int i = 0; i < giftArray.length(); i++) {
            GiftPackage giftPackage = new GiftPackage();
            giftPackage.parse(giftArray.getJSONObject(i));
            giftPackages.add(giftPackage);
        }
        JSONObject imgObject = json.optJSONObject("img_source");
        if (imgObject != null) {
            Iterator<String> iterator = imgObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = imgObject.getString(key);
                imageMap.put(key, value);
            }
        }

        return this;
    }

    public String getActivityTaskId() {
        return activityTaskId;
    }

    public List<GiftPackage> getGiftPackages() {
        return giftPackages;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getIsExtra() {
        return isExtra;
    }

    public String getName() {
        return name;
    }

    public int getRecStatus() {
        return recStatus;
    }

    public int getTaskNeed() {
        return taskNeed;
    }

    public int getTaskProcess() {
        return taskProcess;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * gifts and images are the same list and map objects this task holds, so changes made through
     * the PackageGroup show here too; the other fields are copied values.
     */
    public PackageGroup toTaskItem() {
        PackageGroup item = new PackageGroup();
        item.groupId = groupId;
        item.name = name;
        item.slogan = slogan;
        item.desc = desc;
        item.gifts = giftPackages;
        item.label = label;
        item.isRecommend = isRecommend;
        item.isPageTurn = isPageTurn;
        item.images = imageMap;
        return item;
    }

}
