/*
 * Floating tip data whose toJson writes only a fixed "tips" type, the tip text and tipsTimes; the
 * other fields stay out of the JSON.
 */
package com.lorlabex.giftstore.data;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * 飘窗数据
 */
public class TipsInfo {

    public long timeout;
    public String type;
    /**
     * 飘窗文本内容
     */
    public String tips;
    public int count;
    public long lastTime;
    public long tipsTimes;
    public String activityId;
    public String groupId;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "type", "tips");
        JsonUtil.put(json, "tips", tips);
        JsonUtil.put(json, "tips_times", tipsTimes);
        return json;
    }
}
