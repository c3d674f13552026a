/*
 * Holds one store window parsed from a server JSON object: a type code fixed by each subclass
 * constructor, plus identifiers, display fields and lists of PackageGroup entries. Subclasses call
 * parseJson through super, so these fields are filled before their own keys are read. Each group
 * entry is parsed with the window's packageTpl, so that field is read before any of the arrays.
 */
package com.lorlabex.giftstore.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWindow {

    /**
     * Type code fixed at construction; GiftWindowData treats -1 as the marker for a window whose
     * id and type come from its chain group instead.
     */
    public final int windowType;
    // region 解析 json 数据得到的字段
    public String windowId;
    public String windowKey;
    public String title;
    public String filterId;
    public String filterGroup;
    public int packageTpl;
    public String windowBgImg;
    public boolean dot;
    public int isRecommend;
    public boolean enabled;
    public List<PackageGroup> growthFundGroups;
    public List<PackageGroup> groupData;
    public List<PackageGroup> mapGroupData;
    public GiftGroup freeGroup;
    // endregion

    public BaseWindow(int type) {
        this.windowType = type;
    }

    /**
     * Throws JSONException when "title" or "group_data" is absent, since those use get rather than
     * opt; every other key falls back to an empty string, 0 or false.
     */
    public void parseJson(JSONObject jsonObj) throws JSONException {
        this.windowId = jsonObj.optString("window_id");
        this.windowKey = jsonObj.optString("window_key");
        this.title = jsonObj.getString("title");
        this.filterId = jsonObj.optString("filter_id");
        this.filterGroup = jsonObj.optString("filter_group");
        this.packageTpl = jsonObj.optInt("package_tpl");
        this.isRecommend = jsonObj.optInt("is_recommend");
        this.windowBgImg = jsonObj.optString("window_bg_img");
        this.dot = jsonObj.optBoolean("dot");

        JSONArray groupData = jsonObj.getJSONArray("group_data");
        this.groupData = new ArrayList<>(groupData.length());

        PackageGroup backpackGroup;
        for (int i = 0; i < groupData.length(); ++i) {
            backpackGroup = new PackageGroup();
            backpackGroup.parse(groupData.getJSONObject(i), this.packageTpl);
            this.groupData.add(backpackGroup);
        }
        // 解析 activity_growth_fund
        JSONArray growthArray = jsonObj.optJSONArray("activity_growth_fund");
        // The optional arrays still get a list when their key is absent, so callers see an empty
        // list rather than null.
        this.growthFundGroups = new ArrayList<>();
        if (growthArray != null) {
            for (int i = 0; i < growthArray.length(); ++i) {
                backpackGroup = new PackageGroup();
                backpackGroup.parse(growthArray.getJSONObject(i), this.packageTpl);
                growthFundGroups.add(backpackGroup);
            }
        }

        // 解析 mapGroupData
        JSONArray mapGroupData = jsonObj.optJSONArray("map_group_data");
        this.mapGroupData = new ArrayList<>();
        if (mapGroupData != null) {
            for (int i = 0; i < mapGroupData.length(); ++i) {
                backpackGroup = new PackageGroup();
                backpackGroup.parse(mapGroupData.getJSONObject(i), this.packageTpl);
                this.mapGroupData.add(backpackGroup);
            }
        }

        // 解析 freeGroup
        JSONObject free_group_data = jsonObj.optJSONObject("free_group_data");
        // freeGroup is left untouched when the key is missing, so on a fresh instance it stays
        // null.
        if (free_group_data != null) {
            freeGroup = GiftGroup.parse(free_group_data);
        }
    }
}
