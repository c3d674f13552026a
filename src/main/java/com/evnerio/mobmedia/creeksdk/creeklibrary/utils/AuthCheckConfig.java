/*
 * Keeps SDK settings as typed key-value pairs through the get and put helpers inherited from
 * BaseConfigSharedPrefs, with one process-wide instance shared by all callers. Each setting pairs
 * a private key string with a setter and a getter that passes its own default, so a getter returns
 * that default until the matching setter runs. The values cover init and upload markers, on/off
 * switches, intervals, currency and gift names and image URLs, guide flags and bullet-chat JSON.
 * Setters and getters may run in any order, and each setter overwrites the earlier value for its
 * key.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;

public class AuthCheckConfig extends BaseConfigSharedPrefs {

    /**
     * volatile so that a thread reading this field in getInstance sees a fully built instance,
     * which the double-checked lock depends on.
     */
    private static volatile AuthCheckConfig sInstance;

    private AuthCheckConfig(final Context context) {
        super(context);
    }

    /**
     * Only the first call's context builds the instance; later calls return that same instance and
     * ignore their context argument, and the lock means two racing first calls still build only
     * one.
     */
    public static AuthCheckConfig getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AuthCheckConfig.class) {
                if (sInstance == null) {
                    sInstance = new AuthCheckConfig(context);
                }
            }
        }
        return sInstance;
    }

    private static final String TAG_GSS_LIB_INIT = "gss_lib_init";
    /**
     * Writes the literal "gss_game_id", the same string as TAG_GSS_GAME_ID, so getGameId reads
     * what this stores; changing one string without the other would split them.
     */
    public void setGameId(long gid){
        putLong("gss_game_id", gid);
    }
    public boolean getGSSInited() {
        // False until setGSSInited(true) has been stored.
        return getBoolean(TAG_GSS_LIB_INIT, false);
    }
    public void setGSSInited(boolean b) {
        putBoolean(TAG_GSS_LIB_INIT, b);
    }

    private final static String TAG_GSS_LOG_UPLOADED = "gss_log_upload";
    public long getLatestUploadTime() {
        // Returns 0L until setLatestUploadTime stores a timestamp.
        return getLong(TAG_GSS_LOG_UPLOADED,0L);
    }
    public void setLatestUploadTime(long timestamp) {
        putLong(TAG_GSS_LOG_UPLOADED, timestamp);
    }

    private static final String TAG_GSS_GAME_ID = "gss_game_id";
    public long getGameId(){
        // Returns 0 when no game id has been stored.
        return getLong(TAG_GSS_GAME_ID,0);
    }

    /**
     * Tag for game system message
     */
    private static final String TAG_GSS_SYSTEM_MSG = "gss_system_msg";
    public String getSystemMsg() {
        // Returns the empty string, not null, when no message is stored; getAppendComment below
        // follows the same rule.
        return getString(TAG_GSS_SYSTEM_MSG, "");
    }
    public void setSystemMsg(String msg) {
        putString(TAG_GSS_SYSTEM_MSG, msg);
    }


    // append comment
    private static final String TAG_GSS_APPEND_COMMENT = "gss_append_comment";
    public void setAppendComment(String msg) {
        putString(TAG_GSS_APPEND_COMMENT, msg);
    }
    public String getAppendComment() {
        return getString(TAG_GSS_APPEND_COMMENT, "");
    }


    private static final String TAG_GSS_SERIALS_ON_STATUS = "gss_serials_on_status";
    public void setTagGssSerialsOnStatus(boolean b) {
        putBoolean(TAG_GSS_SERIALS_ON_STATUS, b);
    }
    public boolean getTagGssSerialsOnStatus() {
        // Defaults to false.
        return getBoolean(TAG_GSS_SERIALS_ON_STATUS, false);
    }


    /**
     * Tag and switch for gift special effects
     */
    private static final String TAG_GSS_GIFT_EFFECT_SWITCH = "gss_gift_effect_switch";

    public void setGiftEffectSwitch(boolean isOn) {
        putBoolean(TAG_GSS_GIFT_EFFECT_SWITCH, isOn);
    }
    public boolean getGiftEffectSwitch() {
        // Defaults to true, so this effect counts as on until it is turned off; the silver variant
        // below defaults to false instead.
        return getBoolean(TAG_GSS_GIFT_EFFECT_SWITCH, true);
    }

    private static final String TAG_GSS_GIFT_SLIVER_EFFECT_SWITCH = "gss_gift_sliver_effect_switch";
    public void setGiftSliverEffect(boolean b) {
        putBoolean(TAG_GSS_GIFT_SLIVER_EFFECT_SWITCH, b);
    }
    public boolean getGiftSliverEffect() {
        return getBoolean(TAG_GSS_GIFT_SLIVER_EFFECT_SWITCH, false);
    }



    /**
     * Tag for display switch of scrolling messages in the screen.
     */
    private static final String TAG_GSS_CHAT_EFFECT_SWITCH = "gss_chat_effect_switch";
    public void setChatEffectSwitch(boolean isOn) {
        putBoolean(TAG_GSS_CHAT_EFFECT_SWITCH, isOn);
    }
    public boolean getChatEffectSwitch() {
        // The chat effect switch defaults to on, while the monitor and schedule switches below
        // default to off.
        return getBoolean(TAG_GSS_CHAT_EFFECT_SWITCH, true);
    }

    /**
     * Tag and switch for chat monitor function
     */
    private static final String TAG_GSS_RTM_CHAT_MONITOR_SWITCH = "gss_chat_monitor_switch";
    public void setChatMonitorSwitch(boolean isOn) {
        putBoolean(TAG_GSS_RTM_CHAT_MONITOR_SWITCH, isOn);
    }

    public boolean getChatMonitorSwitch() {
        return getBoolean(TAG_GSS_RTM_CHAT_MONITOR_SWITCH, false);
    }

    private static final String TAG_GSS_RTM_SCHEDULE_PAGE_SWITCH = "gss_schedule_tab_switch";
    public void setScedulePageSwitch(boolean isOn) {
        putBoolean(TAG_GSS_RTM_SCHEDULE_PAGE_SWITCH, isOn);
    }
    public boolean getSchedulePageSwitch() {
        return getBoolean(TAG_GSS_RTM_SCHEDULE_PAGE_SWITCH, false);
    }

    /**
     * Tag for chat interval.
     */
    private static final String TAG_GSS_CHAT_INTERVAL = "gss_chat_interval";
    public void setChatInterval(Long interval) {
        putLong(TAG_GSS_CHAT_INTERVAL, interval);
    }
    public Long getChatInterval() {
        // Defaults to 0L when nothing is stored; the result is handed back as a boxed Long.
        return getLong(TAG_GSS_CHAT_INTERVAL, 0L);
    }

    /**
     * Tag for chat function switch.
     */
    private static final String TAG_GSS_CHAT_SWITCH = "gss_chat_switch";
    public void setChatSwitch(boolean isOn) {
        putBoolean(TAG_GSS_CHAT_SWITCH, isOn);
    }
    public boolean getChatSwitch() {
        // Defaults to true, so chat counts as enabled until false is stored.
        return getBoolean(TAG_GSS_CHAT_SWITCH, true);
    }

    /**
     * Tag for checking interval
     */
    private static final String TAG_GSS_CHANNEL_TICK_INTERVAL = "gss_channel_tick_interval";
    public void setChannelTickInterval(long interval) {
        putLong(TAG_GSS_CHANNEL_TICK_INTERVAL, interval);
    }
    public long getChannelTickInterval() {
        // This interval and the live-status interval below both default to 0 when nothing is
        // stored.
        return getLong(TAG_GSS_CHANNEL_TICK_INTERVAL, 0);
    }

    /**
     * Tag for SDK live-check interval
     */
    private static final String TAG_GSS_CHECK_LIVE_STATUS_INTERVAL = "gss_check_live_status_interval";
    public void setCheckLiveStatusInterval(long interval) {
        putLong(TAG_GSS_CHECK_LIVE_STATUS_INTERVAL, interval);
    }
    public long getCheckLiveStatusInterval() {
        return getLong(TAG_GSS_CHECK_LIVE_STATUS_INTERVAL, 0);
    }



    /**
     * Tags for optional function switches
     */
    private static final String TAG_GSS_RTM_ALL_FUNCTION_SWITCH = "gss_all_func_switch";
    public void setAllFuncSwitch(boolean isOn) {
        putBoolean(TAG_GSS_RTM_ALL_FUNCTION_SWITCH, isOn);
    }
    public boolean getAllFuncSwitch() {
        // This switch and the chat and tip function switches below all default to true, so each
        // counts as enabled until false is stored.
        return getBoolean(TAG_GSS_RTM_ALL_FUNCTION_SWITCH, true);
    }

    private static final String TAG_GSS_RTM_CHAT_FUNCTION_SWITCH = "gss_chat_func_switch";
    public void setChatFuncSwitch(boolean isOn) {
        putBoolean(TAG_GSS_RTM_CHAT_FUNCTION_SWITCH, isOn);
    }
    public boolean getChatFuncSwitch() {
        return getBoolean(TAG_GSS_RTM_CHAT_FUNCTION_SWITCH, true);
    }
    private static final String TAG_GSS_RTM_TIP_FUNCTION_SWITCH = "gss_tip_func_switch";
    public void setTipFuncSwitch(boolean isOn) {
        putBoolean(TAG_GSS_RTM_TIP_FUNCTION_SWITCH, isOn);
    }
    public boolean getTipFuncSwitch() {
        return getBoolean(TAG_GSS_RTM_TIP_FUNCTION_SWITCH, true);
    }

    private static final String TAG_GSS_SEND_GIFT_SWITCH = "gss_send_gift_switch";

    private static final String TAG_GSS_GOLD_ICON_URL = "gss_gold_icon_url";
    private static final String TAG_GSS_GOLD_S_ICON_URL = "gss_gold_icon_s_url";
    private static final String TAG_GSS_SILVER_ICON_URL = "gss_silver_icon_url";
    private static final String TAG_GSS_SILVER__SICON_URL = "gss_silver_icon_s_url";
    private static final String TAG_GSS_GOLD_NAME = "gss_gold_name";
    private static final String TAG_GSS_SILVER_NAME = "gss_silver_name";

    public String getGoldIcon() {
        // Every icon URL and name getter in this group passes null as its default, so callers get
        // null, not an empty string, before the setter runs.
        return getString(TAG_GSS_GOLD_ICON_URL, null);
    }
    public void setGoldIcon(String url) {
        putString(TAG_GSS_GOLD_ICON_URL, url);
    }

    /**
     * Uses "gss_gold_icon_s_url", a key separate from the plain gold icon key, so the two URLs are
     * stored independently.
     */
    public String getGoldsIcon(){
        return getString(TAG_GSS_GOLD_S_ICON_URL,null);
    }
    public void  setGoldsIcon(String url){
        putString(TAG_GSS_GOLD_S_ICON_URL,url);
    }

    public String getSilversIcon(){
        return getString(TAG_GSS_SILVER__SICON_URL,null);
    }
    public void setSilversIcon(String url){
        putString(TAG_GSS_SILVER__SICON_URL,url);
    }

    public String getSilverIcon() {
        return getString(TAG_GSS_SILVER_ICON_URL, null);
    }
    public void setSilverIcon(String url) {
        putString(TAG_GSS_SILVER_ICON_URL, url);
    }


    public String getGoldName() {
        return getString(TAG_GSS_GOLD_NAME, null);
    }
    public void setGoldName(String name) {
        putString(TAG_GSS_GOLD_NAME, name);
    }

    public String getSiverName() {
        // Reads the same key that setSilverName writes.
        return getString(TAG_GSS_SILVER_NAME, null);
    }
    public void setSilverName(String name) {
        putString(TAG_GSS_SILVER_NAME, name);
    }


    private static final String TAG_GSS_GAME_CURRENCY_ICON_URL = "gss_game_cur_icon_url";
    private static final String TAG_GSS_GAME_CURRENCY_S_ICON_URL = "gss_game_cur_s_icon_url";
    private static final String TAG_GSS_GAME_CURRENCY_NAME = "gss_game_cur_name";

    public String getGameCurrencyIconUrl() {
        // The three currency getters also return null when nothing is stored.
        return getString(TAG_GSS_GAME_CURRENCY_ICON_URL, null);
    }
    public void setGameCurrencyIconUrl(String url) {
        putString(TAG_GSS_GAME_CURRENCY_ICON_URL, url);
    }

    public String getGameCurrenciesIconUrl(){
        return getString(TAG_GSS_GAME_CURRENCY_S_ICON_URL,null);
    }
    public void  setGameCurrenciesIconUrl(String url){
        putString(TAG_GSS_GAME_CURRENCY_S_ICON_URL,url);
    }

    public String getGameCurrencyName() {
        return getString(TAG_GSS_GAME_CURRENCY_NAME, null);
    }

    private static final String TAG_GSS_SILVER_EX_SWITCH = "gss_silver_ex_switch";
    /**
     * Writes the key that getGameCurrencyName above reads.
     */
    public void setGameCurrencyName(String name) {
        putString(TAG_GSS_GAME_CURRENCY_NAME, name);
    }

    public void setSilverExSwitch(boolean isOn) {
        putBoolean(TAG_GSS_SILVER_EX_SWITCH, isOn);
    }
    public boolean getSilverExSwitch() {
        // Defaults to false.
        return getBoolean(TAG_GSS_SILVER_EX_SWITCH, false);
    }


    /**
     * Tags for gift entrance images
     */
    private static final String TAG_GSS_GIFT_ENTRANCE_IMG = "gss_gift_entra_img";
    private static final String TAG_GSS_GIFT_ENTRANCE_WEBP_IMG = "gss_gift_entra_webp_img";
    // coin guide
    private static final String TAG_GSS_COINS_TIPS_GUIDE = "gss_coin_tip_guid";
    public String getCoinsGuideImg() {
        // Returns null until a guide image URL is stored; the two gift entrance getters below
        // behave the same way on their own keys.
        return getString(TAG_GSS_COINS_TIPS_GUIDE, null);
    }
    public void setCoinsGuideImg(String url) {
        putString(TAG_GSS_COINS_TIPS_GUIDE, url);
    }
    // gift entrance
    public String getGiftEntranceImg() {
        return getString(TAG_GSS_GIFT_ENTRANCE_IMG, null);
    }
    public void setGiftEntranceImg(String url) {
        putString(TAG_GSS_GIFT_ENTRANCE_IMG, url);
    }
    // gift entrance
    public String getGiftEntranceWebpImg() {
        return getString(TAG_GSS_GIFT_ENTRANCE_WEBP_IMG, null);
    }
    public void setGiftEntranceWebpImg(String url) {
        putString(TAG_GSS_GIFT_ENTRANCE_WEBP_IMG, url);
    }

    /**
     * Gold recharge mode
     */
    private static final String TAG_GSS_GOLD_RECHARGE_MODE = "gss_gold_rcharge_mode";
    public int getGoldChargeMode() {
        // Returns mode 1 until a mode is stored; no range is checked, so any int stored is
        // returned as it is.
        return getInt(TAG_GSS_GOLD_RECHARGE_MODE, 1);
    }
    public void setGoldChargeMode(int mode) {
        putInt(TAG_GSS_GOLD_RECHARGE_MODE, mode);
    }


    /**
     * Video check switch
     */
    private static final String TAG_GSS_VIDEO_CHECK_ON_OFF="gss_video_check_on_off";
    public void setVideoFunctionOnoff(boolean isOn) {
        putBoolean(TAG_GSS_VIDEO_CHECK_ON_OFF, isOn);
    }
    public boolean isVideoFunctionOnoff() {
        // The video switch and the GIF switch below both default to false.
        return getBoolean(TAG_GSS_VIDEO_CHECK_ON_OFF, false);
    }


    private static final String TAG_GSS_GIF_CHAT_ON_OFF="gss_gif_chat_on_off";

    public void setGifFunctionOnoff(boolean isOn) {
        putBoolean(TAG_GSS_GIF_CHAT_ON_OFF, isOn);
    }
        public boolean isGifFunctionOnoff() {
        return getBoolean(TAG_GSS_GIF_CHAT_ON_OFF, false);
    }

    /**
     * Ranking page icon.
     */
    private static final String TAG_GSS_JUMP_FROM_GAME_TO_LIVE_ICON = "gss_jump_icon";
    public void setClentRankingIcon(String clentRankingIcon) {
        // Stored under "gss_jump_icon"; the getter returns null while it is unset.
        putString(TAG_GSS_JUMP_FROM_GAME_TO_LIVE_ICON,clentRankingIcon);
    }
    public String getClentRankingIcon() {
        return getString(TAG_GSS_JUMP_FROM_GAME_TO_LIVE_ICON, null);
    }


    /**
     * Whether to show the gift sending guide.
     */
    private static final String TAG_GSS_GIFT_SEND_GUIDE = "gss_gift_send_guide_image";
    public void setGssGiftSendFlag(boolean show) {
        putBoolean(TAG_GSS_GIFT_SEND_GUIDE, show);
    }
    public boolean getGssGiftSendFlag() {
        // Defaults to true, so the guide counts as due until false is stored.
        return getBoolean(TAG_GSS_GIFT_SEND_GUIDE, true);
    }


    /**
     * Tag & config for follow_guide
     */
    private static final String TAG_GSS_FOLLOW_GUIDE = "gss_follow_guide";
    public void setTagGssFollowGuide(boolean b) {
        putBoolean(TAG_GSS_FOLLOW_GUIDE, b);
    }
    public boolean getTagGssFollowGuide() {
        // Defaults to true, like the gift send guide flag.
        return getBoolean(TAG_GSS_FOLLOW_GUIDE, true);
    }

    private static final String TAG_GSS_FOLLOW_WATCH_GUIDE_DURATION = "gss_follow_watch_guide_duration";
    public void setTagGssFollowWatchGuideDuration(Long interval) {
        putLong(TAG_GSS_FOLLOW_WATCH_GUIDE_DURATION, interval);
    }
    public Long getTagGssFollowWatchGuideDuration() {
        // Returns 60 when no duration is stored; this code does not fix the unit.
        return getLong(TAG_GSS_FOLLOW_WATCH_GUIDE_DURATION, 60L);
    }


    /**
     * Bullet chat configs
     */
    private static final String TAG_GSS_BARRAGE_COLOR_CONFIG_JSON = "gss_barrage_color_config_json";
    private static final String TAG_GSS_BARRAGE_BUBBLE_CONFIG_JSON = "gss_barrage_bubble_config_json";
    private static final String TAG_GSS_BARRAGE_POSITION_CONFIG_JSON = "gss_barrage_position_config_json";

    public String getTagGssBarrageColorConfigJson() {
        // These three getters read fixed keys and return "" while the key is unset.
        return getString(TAG_GSS_BARRAGE_COLOR_CONFIG_JSON, "");
    }
    public String getTagGssBarrageBubbleConfigJson() {
        return getString(TAG_GSS_BARRAGE_BUBBLE_CONFIG_JSON, "");
    }
    public String getTagGssBarragePositionConfig() {
        return getString(TAG_GSS_BARRAGE_POSITION_CONFIG_JSON, "");
    }

    public void saveGssBarrageConfig(String cfgTag, String json) {
        // Stores under whatever key the caller gives; a fixed getter above sees the value only
        // when cfgTag equals its key string, for example "gss_barrage_color_config_json".
        putString(cfgTag, json);
    }
    public String getGssBarrageConfigJson(String cfgTag) {
        // Unlike the fixed getters above, this returns null rather than "" when the key has no
        // value.
        return getString(cfgTag, null);
    }
}
