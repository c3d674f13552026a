/*
 * A process-wide singleton over the shared SDK preferences file that stores the viewer's settings
 * under keys prefixed "bc_". Plain values map straight to typed reads with defaults. The follow
 * guide and red dot data are stored as JSON strings that the caller builds. The closed-lottery map
 * is turned to and from JSON here with Gson. The first getInstance call fixes the instance, and
 * the context passed in later calls is ignored.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户行为配置: the viewer's own choices and UI state kept across sessions (current channel, danmaku on/off,
 * follow guide and red dots, closed lotteries, keyboard height, notify switches).
 */
public class BehaviorControllerConfig extends BaseConfigSharedPrefs {

    /**
     * The field is volatile so that the double-checked lock in getInstance never hands out a
     * half-built object.
     */
    private static volatile BehaviorControllerConfig sInstance;
    private static final String TAG_CHANNEL_ID = "bc_channel_id";
    private static final String TAG_FOLLOW_GUIDE = "bc_follow_guide";
    private static final String TAG_RED_DOT = "bc_red_dot";
    private static final String TAG_LOTTERY_CLOSE = "bc_lottery_close";
    private static final String TAG_SHOW_DANMU = "bc_show_danmu";
    private static final String TAG_KEYBOARD_HEIGHT = "bc_keyboard_height";
    private static final String TAG_SKIP_TIME = "bc_skip_time";
    private static final String TAG_ANCHOR_INFO_SWITCH = "bc_anchor_info_switch";
    private static final String TAG_ANCHOR_VIDEO_SWITCH = "bc_anchor_video_switch";

    private BehaviorControllerConfig(Context context) {
        super(context);
    }

    public static BehaviorControllerConfig getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BehaviorControllerConfig.class) {
                // Checked again inside the lock because another thread may have created the
                // instance while this one was waiting.
                if (sInstance == null) {
                    sInstance = new BehaviorControllerConfig(context);
                }
            }
        }
        return sInstance;
    }

    public Long getChannelId() {
        // 0 stands for no saved channel. setChannelId also stores null as 0, so null and 0 cannot
        // be told apart afterwards.
        return getLong(TAG_CHANNEL_ID, 0L);
    }

    public void setChannelId(Long channelId) {
        putLong(TAG_CHANNEL_ID, channelId == null ? 0L : channelId);
    }

    public String getFollowGuideData() {
        return getString(TAG_FOLLOW_GUIDE, null);
    }

    public void saveFollowGuideData(String json) {
        putString(TAG_FOLLOW_GUIDE, json);
    }

    public String getRedDotData() {
        return getString(TAG_RED_DOT, null);
    }

    public void saveRedDotData(String json) {
        putString(TAG_RED_DOT, json);
    }

    /**
     * Closed lottery ids by channel id; an empty map when none was saved.
     */
    public Map<String, String> getLotteryCloseStatus() {
        // The anonymous TypeToken keeps the generic HashMap<String, String> type for Gson. A null
        // result becomes a new empty map that callers can add to.
        Map<String, String> map = GsonUtils.json2Bean(getString(TAG_LOTTERY_CLOSE, null),
                new TypeToken<HashMap<String, String>>() {
                }.getType());
        return map == null ? new HashMap<String, String>() : map;
    }

    public void saveLotteryCloseStatus(Map<String, String> status) {
        putString(TAG_LOTTERY_CLOSE, GsonUtils.bean2Json(status));
    }

    public boolean getShowDanmu() {
        // The danmaku, anchor info and anchor video switches default to on. Skip-time defaults to
        // off, and the keyboard height is 0 until one is saved.
        return getBoolean(TAG_SHOW_DANMU, true);
    }

    public void setShowDanmu(boolean show) {
        putBoolean(TAG_SHOW_DANMU, show);
    }

    public int getKeyboardHeight() {
        return getInt(TAG_KEYBOARD_HEIGHT, 0);
    }

    public void saveKeyboardHeight(int height) {
        putInt(TAG_KEYBOARD_HEIGHT, height);
    }

    /**
     * Whether the gift view model skips its timestamp limit; off unless set.
     */
    public boolean isSkipTime() {
        return getBoolean(TAG_SKIP_TIME, false);
    }

    public boolean getAnchorInforSwitch() {
        return getBoolean(TAG_ANCHOR_INFO_SWITCH, true);
    }

    public void setAnchorInforSwitch(boolean on) {
        putBoolean(TAG_ANCHOR_INFO_SWITCH, on);
    }

    public boolean getAnchorVideoUpdateSwitch() {
        return getBoolean(TAG_ANCHOR_VIDEO_SWITCH, true);
    }

    public void setAnchorVideoUpdateSwitch(boolean on) {
        putBoolean(TAG_ANCHOR_VIDEO_SWITCH, on);
    }
}
