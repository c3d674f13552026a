/*
 * Describes one opened gift-store window for reporting: which window, which first-level group
 * (chain) and which gift package were shown, all set through chained setters. Most getters read
 * from the window or, when the window's type code is -1, from the chain group instead. toJson
 * writes a snapshot of these values. parseJson rebuilds a lighter instance from such a snapshot,
 * reading only keys that toJson writes and choosing the window class from the saved window type.
 */
package com.lorlabex.giftstore.data;

import android.text.TextUtils;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import java.util.List;

import org.json.JSONObject;

/**
 * 打开窗口的数据
 */
public class GiftWindowData {

    /**
     * Tab type returned by getTabType; only the constructor assigns it.
     */
    private String type;

    public String tag;
    private String actionFrom;
    /**
     * 窗口
     */
    private BaseWindow window;
    /**
     * 一级签索引
     */
    private int chainIndex;
    /**
     * 二级签索引
     */
    private int giftPkgIndex;
    /**
     * 窗口排序
     */
    private int sortOrder;
    /**
     * 一级签
     */
    private PackageGroup chainGroup;
    /**
     * 目标礼包
     */
    private GiftPackage giftPkg;
    // ---------------- 运行时参数 --------------------
    private String bigBanner;
    private List<ActivityTask> groups;
    private List<GiftGroupParser> packages;
    /**
     * icon 数据，可能为空
     */
    private IconInfo iconInfo;
    public JSONObject extraJson;

    /**
     * New instances start with the mall tab type and tab index "0".
     */
    public GiftWindowData() {
        this.type = "mall";
        this.tabIndex = "0";
    }

    public GiftWindowData setGroups(List<ActivityTask> groups) {
        this.groups = groups;
        return this;
    }

    public GiftWindowData withIndex(int index) {
        return this;
    }

    public GiftWindowData setActionFrom(String from) {
        this.actionFrom = from;
        return this;
    }

    public String getActionFrom() {
        return actionFrom;
    }

    public GiftWindowData setWindow(BaseWindow window) {
        this.window = window;
        return this;
    }

    public GiftWindowData setChainIndex(int index) {
        this.chainIndex = index;
        return this;
    }

    /**
     * Also caches the group's big banner, so getBigBanner and toJson report it. A null group
     * clears chainGroup but keeps any banner cached earlier.
     */
    public GiftWindowData setGroup(PackageGroup group) {
        this.chainGroup = group;
        if (group != null) bigBanner = group.getBigBanner();
        return this;
    }

    public GiftWindowData setGiftPackage(GiftPackage giftPack) {
        this.giftPkg = giftPack;
        return this;
    }

    public GiftWindowData setGiftPkgIndex(int index) {
        this.giftPkgIndex = index;
        return this;
    }

    public GiftWindowData setIconInfo(IconInfo iconInfo) {
        this.iconInfo = iconInfo;
        return this;
    }

    public GiftWindowData setSortOrder(int sort) {
        this.sortOrder = sort;
        return this;
    }

    /**
     * Joins event type, id and value with double underscores, e.g. "a", "b" and "c" give
     * "a__b__c"; returns an empty string when no icon is set.
     */
    public String getIconKey() {
        if (iconInfo != null) {
            return iconInfo.eventType + "__" + iconInfo.eventId + "__" + iconInfo.eventValue;
        }
        return "";
    }

    public String getIconTriggerId() {
        if (iconInfo != null) {
            return iconInfo.triggerId;
        }
        return "";
    }

    /**
     * Typed package and default windows give 0 and banner windows 8; activity windows get a code
     * chosen by activityType, e.g. "first_charge" gives 5 and an unlisted type gives 0.
     */
    public int getWindowTypeCode() {
        if (window instanceof TypedGiftPackage || window instanceof DefaultWindow)
            return 0;

        if (window instanceof BannerWindow)
            return 8;

        ActivityInfo2 info2 = (ActivityInfo2) window;
        switch (info2.activityType) {
            case "pay_progress": {
                return 12;
            }

            case "single_buy_n_send_m": {
                return 9;
            }

            case "supply_package": {
                return 7;
            }

            case "daily_package": {
                return 6;
            }

            case "first_charge": {
                return 5;
            }

            case "growth_fund": {
                return 10;
            }

            case "task_card": {
                return 11;
            }

            case "optional_package": {
                return 3;
            }

            case "single_group_sales": {
                return 2;
            }

            case "buy_n_send_m": {
                return 1;
            }

            case "accumulated_spend_n": {
                return 4;
            }

            default: {
                return 0;
            }
        }
    }

    /**
     * For pay_progress activities the id comes from the target gift package. Otherwise it is the
     * chainIndex entry of groups, falling back to packages, and empty only when both lists are
     * null; chainIndex must be a valid index into whichever list is used.
     */
    public String getCurrentItemId() {
        if ("pay_progress".equals(getActivityType())) {
            return giftPkg.activityTaskId;
        }

        if (groups == null) {
            if (packages == null) {
                return "";
            }
            return packages.get(chainIndex).getActivityTaskId();
        }

        return groups.get(chainIndex).getActivityTaskId();
    }

    public int getChainIndex() {
        return chainIndex;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public GiftPackage getGiftPkg() {
        return giftPkg;
    }

    /**
     * These chain getters read chainGroup, so setGroup or parseJson must have set it first.
     */
    public String getChainGroupId() {
        return chainGroup.groupId;
    }

    public int getChainRecommend() {
        return chainGroup.isRecommend;
    }

    public String getChainAlgorithmName() {
        return chainGroup.algorithmName;
    }

    public String getChainEventId() {
        return chainGroup.eventId;
    }

    public String getChainEventValue() {
        return chainGroup.eventValue;
    }

    public int getGiftPkgIndex() {
        return giftPkgIndex;
    }

    /**
     * 如果不是一级签窗口，那么获取到的是窗口 id
     *
     * @return 窗口 id
     */
    public String getWindowId() {
        // A -1 window defers to its chain group's windowId, so the chain group must be set for
        // those windows.
        return window.windowType == -1 ? chainGroup.windowId : window.windowId;
    }

    /**
     * Returns the window's own id only for -1 windows, the one case where getWindowId reports the
     * chain group's id instead.
     */
    public String getUnknownWindowId() {
        return window.windowType == -1 ? window.windowId : "";
    }

    public boolean isActivityWindow() {
        return window instanceof ActivityInfo2;
    }

    public boolean hasIcon() {
        return iconInfo != null;
    }

    public String getActivityLink() {
        return window instanceof ActivityInfo2 ? ((ActivityInfo2) window).labelKey : "";
    }

    public String getActivityId() {
        return window instanceof ActivityInfo2 ? ((ActivityInfo2) window).activityId : "";
    }

    public String getActivityType() {
        return window instanceof ActivityInfo2 ? ((ActivityInfo2) window).activityType : "";
    }

    public String getBigBanner() {
        return bigBanner;
    }

    /**
     * Same -1 rule as getWindowId: default windows take their type from the chain group.
     */
    public int getWindowType() {
        return window.windowType == -1 ? chainGroup.windowType : window.windowType;
    }

    public String getWindowKey() {
        return window.windowKey;
    }

    /**
     * @return 窗口结束时间
     */
    public long getEndTime() {
        // Activity windows carry their own end time; every other window reads it from the chain
        // group, which parseJson fills for saved types 1 and 3.
        if (window instanceof ActivityInfo2) {
            return ((ActivityInfo2) window).endTime;
        }

        return chainGroup.endTime;
    }

    public String getTabType() {
        return type;
    }

    public String tabIndex;

    /**
     * Needs window, chainGroup and giftPkg to be set, because the getters and giftPkg.toJson
     * dereference them. The keys written here are the ones parseJson reads back.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        // ------------ 窗口的基本信息 -------------
        JsonUtil.put(json, "windowId", getWindowId());
        JsonUtil.put(json, "windowType", getWindowType());
        JsonUtil.put(json, "windowFilterId", getFilterId());
        JsonUtil.put(json, "windowFilterGroup", getFilterGroup());
        JsonUtil.put(json, "activityId", getActivityId());
        JsonUtil.put(json, "activityType", getActivityType());
        JsonUtil.put(json, "chainGroupId", getChainGroupId());
        JsonUtil.put(json, "chainIsRecommend", getChainRecommend());
        JsonUtil.put(json, "chainAlgorithmName", getChainAlgorithmName());
        JsonUtil.put(json, "chainIndex", chainIndex);
        JsonUtil.put(json, "giftPkgIndex", giftPkgIndex);
        JsonUtil.put(json, "giftPkgInfo", giftPkg.toJson());
        JsonUtil.put(json, "actionFrom", actionFrom);
        JsonUtil.put(json, "endTime", getEndTime());
        JsonUtil.put(json, "bigBanner", bigBanner);

        return json;
    }


    /**
     * An empty or null filter id is reported as the literal text "Null", so after a toJson and
     * parseJson round trip the window holds "Null" rather than an empty value.
     */
    public String getFilterId() {
        return TextUtils.isEmpty(window.filterId) ? "Null" : window.filterId;
    }


    public String getFilterGroup() {
        return TextUtils.isEmpty(window.filterGroup) ? "Null" : window.filterGroup;
    }

    /**
     * Any exception is logged and swallowed, so a bad snapshot leaves the fields assigned up to
     * the failing key. The chain group is created before the switch because types 1 and 3 store
     * endTime on it. Saved types 1, 2 and 3 become TypedGiftPackage, ActivityInfo2 and
     * BannerWindow.
     */
    public void parseJson(JSONObject jsonObj) {
        try {
            this.chainIndex = jsonObj.getInt("chainIndex");
            this.chainGroup = new PackageGroup();
            this.chainGroup.groupId = jsonObj.getString("chainGroupId");
            this.chainGroup.isRecommend = jsonObj.getInt("chainIsRecommend");
            this.chainGroup.algorithmName = jsonObj.optString("chainAlgorithmName");

            switch (jsonObj.optInt("windowType")) {
                case 1:
                    this.window = new TypedGiftPackage();
                    // The TypedGiftPackage and BannerWindow cases put the end time on the chain
                    // group, which is where getEndTime reads it for non-activity windows.
                    this.chainGroup.endTime = jsonObj.getLong("endTime");
                    break;
                case 2:
                    this.window = new ActivityInfo2();
                    ((ActivityInfo2) this.window).activityId = jsonObj.getString("activityId");
                    ((ActivityInfo2) this.window).activityType = jsonObj.getString("activityType");
                    ((ActivityInfo2) this.window).endTime = jsonObj.getLong("endTime");
                    break;
                case 3:
                    this.window = new BannerWindow();
                    this.chainGroup.endTime = jsonObj.getLong("endTime");
                    break;
            }

            this.window.windowId = jsonObj.optString("windowId");
            this.window.filterId = jsonObj.optString("windowFilterId");
            this.window.filterGroup = jsonObj.optString("windowFilterGroup");

            // The gift package is rebuilt from the object that giftPkg.toJson produced in toJson.
            this.giftPkgIndex = jsonObj.getInt("giftPkgIndex");
            JSONObject giftPkgInfo = jsonObj.getJSONObject("giftPkgInfo");
            this.giftPkg = new GiftPackage();
            this.giftPkg.parse(giftPkgInfo);

            this.bigBanner = jsonObj.optString("bigBanner");
            this.actionFrom = jsonObj.getString("actionFrom");
        } catch (Exception e) {
            KGLog.w("[sdk-log-gift-store]", "[PayParams|parse]==> parse error: " + jsonObj, e);
        }
    }
}
