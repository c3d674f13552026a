/*
 * Parses one icon entry from server JSON: event identifiers, display names, popup and dot flags,
 * an image map and a nested PackageGroup. GiftWindowData builds its icon key and trigger id from
 * these fields.
 */
package com.lorlabex.giftstore.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IconInfo {
    public String eventType;
    public String eventId;
    public String eventValue;
    public boolean dot;
    /**
     * 弹窗标识
     */
    public boolean isPop;
    public String iconName;
    public String iconDefault;
    public Map<String, String> imgSource = new HashMap<>();
    public PackageGroup groupData;
    public String triggerId;

    /**
     * Throws JSONException when event_type or event_value is missing; other keys default to empty
     * strings or false. Image entries are added to imgSource, so repeated parses keep keys from
     * earlier calls.
     */
    public void parseJson(JSONObject jsonObj) throws JSONException {
        this.iconName = jsonObj.optString("icon_name");
        this.iconDefault = jsonObj.optString("icon_default");
        this.triggerId = jsonObj.optString("trigger_id");
        this.eventId = jsonObj.optString("event_id");
        this.eventType = jsonObj.getString("event_type");
        this.eventValue = jsonObj.getString("event_value");

        this.isPop = jsonObj.optBoolean("is_pop");
        this.dot = jsonObj.optBoolean("dot");

        JSONObject image = jsonObj.optJSONObject("img_source");
        if (image != null && image.length() != 0) {
            Iterator<String> iterator = image.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                imgSource.put(key, image.optString(key));
            }
        }

        // 解析 groupData
        JSONObject groupDataObj = jsonObj.optJSONObject("group_data");
        // A PackageGroup is always created and parsed with template -1, even when group_data is
        // absent and optJSONObject returned null.
        this.groupData = new PackageGroup();
        this.groupData.parse(groupDataObj, -1);

    }

}
