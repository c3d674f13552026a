/*
 * Red-dot state for one window, filled by callers through public fields and written as a
 * snake_case JSON object by toJson.
 */
package com.lorlabex.giftstore.data;

import android.text.TextUtils;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * 红点数据
 */
public class RedDotInfo {

    /**
     * 窗口类型
     */
    public String type = "mall";
    /**
     * 是否有红点
     */
    public boolean dot;
    public boolean status;
    public String icon;
    public String name;
    public long endTime;
    /**
     * 红点数量
     */
    public int dotNum;
    /**
     * Held as an int here, unlike the string window ids used by the window models.
     */
    public int windowId;
    public String windowKey;
    /**
     * 活动id
     */
    public String activityId;
    /**
     * 活动类型
     */
    public String activityType;
    /**
     * 商品id
     */
    public String productId;
    /**
     * 分组id
     */
    public String groupId;
    /**
     * 礼包id
     */
    public String packageId;
    /**
     * 窗口类别
     */
    public int windowType;
    /**
     * 事件id
     */
    public String eventId;

    /**
     * An empty icon is replaced with the store config's payload key before writing, so the
     * instance keeps that value after the call.
     */
    public JSONObject toJson() {
        if (TextUtils.isEmpty(icon)) {
            this.icon = KGGiftStore.get().getConfig().getPayloadKey();
        }
        JSONObject json;
        json = new JSONObject();
        JsonUtil.put(json, "type", type);
        JsonUtil.put(json, "dot", dot);
        JsonUtil.put(json, "status", status);
        JsonUtil.put(json, "icon", icon);
        JsonUtil.put(json, "name", name);
        // Integer division by 1000 drops the remainder, e.g. an endTime of 90500 is written as 90,
        // turning milliseconds into whole seconds.
        JsonUtil.put(json, "end_time", endTime / 1000);
        JsonUtil.put(json, "dot_num", dotNum);
        JsonUtil.put(json, "window_id", windowId);
        JsonUtil.put(json, "window_key", windowKey);
        JsonUtil.put(json, "activity_id", activityId);
        JsonUtil.put(json, "activity_type", activityType);
        JsonUtil.put(json, "product_id", productId);
        JsonUtil.put(json, "group_id", groupId);
        JsonUtil.put(json, "package_id", packageId);
        JsonUtil.put(json, "window_type", windowType);
        JsonUtil.put(json, "event_id", eventId);
        return json;
    }
}
