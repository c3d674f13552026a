/*
 * Builds the shared payload that every BI event carries, gathered once in the constructor from the
 * current user, SDK-wide statics, device utilities and local storage. attributes holds the
 * envelope: event name, app id, data version, loop id, timestamps, session and user id. properties
 * holds device, identity, progress, locale, install and channel data. Subclasses call this
 * constructor and then add their own properties, which replace same-named keys. trace hands the
 * finished event to ObterexBi, and toString nests properties inside attributes for sending.
 */
package com.obterex.sdk.bi.events;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.BiEventQueue;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.bi.utils.BiTool;
import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.utils.ConfigUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.FunAttributionUtil;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.obterex.sdk.utils.SystemUtil;
import com.lorlabex.tools.JsonUtil;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class BiBaseEvent {

    protected String eventName;
    /**
     * Selects the loop counter: only Core and Custom events get a loop_id, so Finance events carry
     * none.
     */
    protected EventTag eventTag;
    /**
     * Top-level envelope fields; toString adds properties under the "properties" key.
     */
    protected JSONObject attributes;
    protected JSONObject properties;

    public BiBaseEvent(String eventName, EventTag eventTag) {
        this.eventName = eventName;
        this.eventTag = eventTag;

        // With no current user, every user-derived local stays null and the fallbacks below apply.
        Activity activity = ContextUtils.getCurrentActivity();
        UserInfo currentUserInfo = ContextUtils.getCurrentUser();
        String uid = null;
        String gameServerId = null;
        String level = null;
        String vipLevel = null;
        String gameUserId = null;
        String created_ts = null;
        String game_user_id_created_ts = null;

        if (currentUserInfo != null) {
            uid = currentUserInfo.getUid();
            gameServerId = currentUserInfo.getGameServerId();
            level = currentUserInfo.getLevel();
            vipLevel = currentUserInfo.getVipLevel();
            gameUserId = currentUserInfo.getGameUserId();
            created_ts = currentUserInfo.getUidCreateTs();
            game_user_id_created_ts = currentUserInfo.getGameUserIdCreatedTs();
        }
        // Both objects are created before the try, so they are never null even when building fails
        // part way.
        attributes = new JSONObject();
        properties = new JSONObject();
        try {
            attributes.put("event", eventName);
            attributes.put("app_id", BiEventQueue.getAppTag());
            attributes.put("data_version", BiEventQueue.getDataVersion());

            // loop ids wrap back to 1 once they pass 30
            if (eventTag == EventTag.Core) {
                // The reset is written back to the shared ObterexBi counter, e.g. 31 becomes 1 for
                // this event and for later Core events. This constructor never increments the
                // counter, it only reads it.
                if (ObterexBi.getInstance().kpiLoopId > 30)
                    ObterexBi.getInstance().kpiLoopId = 1;
                attributes.put("loop_id", ObterexBi.getInstance().kpiLoopId);
            } else if (eventTag == EventTag.Custom) {
                if (ObterexBi.getInstance().customLoopId > 30)
                    ObterexBi.getInstance().customLoopId = 1;
                attributes.put("loop_id", ObterexBi.getInstance().customLoopId);

            }

            // A positive app live time is stored as a number. Otherwise local milliseconds are
            // stored as strings and marked with ts_from, so the type of ts differs between the two
            // cases.
            long serverTime = SystemUtil.getAppLiveTime();
            if (serverTime > 0) {
                attributes.put("ts", serverTime);
                attributes.put("event_ts", serverTime);
            } else {
                attributes.put("ts", "" + System.currentTimeMillis());
                attributes.put("event_ts", "" + System.currentTimeMillis());
                attributes.put("ts_from", "from_local");
            }

            attributes.put("session_id", ContextUtils.getSessionId());
            // A missing or empty uid is sent as the literal string "null", not as a JSON null.
            if (uid != null && !uid.isEmpty()) {
                attributes.put("user_id", uid);
            } else {
                attributes.put("user_id", "null");
            }

            this.properties.put("android_id", DeviceUtils.getAndroidId(activity));
            this.properties.put("device", DeviceUtils.getDeviceName());
            this.properties.put("device_level", DeviceUtils.getDeviceLevel());
            this.properties.put("device_memory_mb", DeviceUtils.getRamMB());
            this.properties.put("device_cpu_freq_khz", DeviceUtils.getCPUMaxFreqKHz());
            this.properties.put("product_name", DeviceUtils.getDeviceBrand());
            this.properties.put("device_memory_gb", DeviceUtils.ROM_GB);
            this.properties.put("cpu_type", DeviceUtils.getCpuName());
            this.properties.put("gpu_type", DeviceUtils.GPU_TYPE);
            this.properties.put("battery", DeviceUtils.BATTERY_INFO);
            this.properties.put("resolution", DeviceUtils.RESOLUTION_INFO);
            this.properties.put("display_size", DeviceUtils.DISPLAY_SIZE);
            this.properties.put("network", DeviceUtils.NETWORK_INFO);
            this.properties.put("brand", Build.BRAND);
            this.properties.put("ram_mb", DeviceUtils.getFPRamMB());
            this.properties.put("rom_gb", DeviceUtils.ROM_GB);
            // Optional identifiers are added only when non-empty, so they are absent from the
            // payload rather than sent empty.
            if (!TextUtils.isEmpty(ObterexSdk.appInstanceId)) {
                this.properties.put("app_instance_id", ObterexSdk.appInstanceId);
            }
            if (!TextUtils.isEmpty(ObterexSdk.appsflyerId)) {
                this.properties.put("appsflyer_id", ObterexSdk.appsflyerId);
            }
            if (!TextUtils.isEmpty(DeviceUtils.getOaid())) {
                this.properties.put("oaid", DeviceUtils.getOaid());
            }
            if (!TextUtils.isEmpty(ObterexSdk.du_cdid)) {
                this.properties.put("du_cdid", ObterexSdk.du_cdid);
            }

            if (!TextUtils.isEmpty(ObterexSdk.du_oaid)) {
                this.properties.put("du_oaid", ObterexSdk.du_oaid);
            }

            // Only null is checked here, so an empty ad id is still sent.
            if (ObterexBi.getInstance().getGooglePlayAdId() != null){
                this.properties.put("gaid", ObterexBi.getInstance().getGooglePlayAdId());
            }

            if (!TextUtils.isEmpty(com.obterex.sdk.ObterexSdk.fp_device_id)) {
                this.properties.put("fp_device_id", com.obterex.sdk.ObterexSdk.fp_device_id);
            }

            // When the current user has no server id, level or VIP level, the last stored value
            // under the CONTEXT_UTILS_RECENTLY_ keys is used. If nothing is stored, the key is
            // left out.
            if (gameServerId != null) {
                this.properties.put("gameserver_id", gameServerId);
            } else {
                String recentlyServerId = LocalStorageUtils.retrieve("CONTEXT_UTILS_RECENTLY_SERVERID",null);
                if (recentlyServerId !=null){
                    this.properties.put("gameserver_id", recentlyServerId);
                }

            }
            if (level != null) {
                this.properties.put("level", level);
            } else {
                String recentlyLevel = LocalStorageUtils.retrieve("CONTEXT_UTILS_RECENTLY_LEVEL",null);
                if (recentlyLevel !=null){
                    this.properties.put("level", recentlyLevel);
                }
            }
            if (vipLevel != null) {
                this.properties.put("vip_level", vipLevel);
            } else {
                String recentlyVipLevel = LocalStorageUtils.retrieve("CONTEXT_UTILS_RECENTLY_VIPLEVEL",null);
                if (recentlyVipLevel !=null){
                    this.properties.put("vip_level", recentlyVipLevel);
                }
            }

            // A CPU rate of exactly 0 is sent as an empty string, not as 0.
            float cpuRate = DeviceUtils.getProcessCpuRate();
            if (cpuRate != 0f) {
                this.properties.put("cpu_rate", cpuRate);
            } else {
                this.properties.put("cpu_rate", "");
            }

            String availableMemory = DeviceUtils.getSystemAvaialbeMemorySize();
            if (availableMemory != null) {
                this.properties.put("available_memory", availableMemory);
            }
            this.properties.put("app_version", BiTool.APP_VERSION);
            this.properties.put("os", DeviceUtils.getOsName());
            this.properties.put("os_version", DeviceUtils.getOsVersion());
            this.properties.put("ip", ContextUtils.getExternalIp());
            // A language code set by the game takes precedence over the runtime language.
            if (ObterexSdk.gameLanguageCode != null) {
                this.properties.put("lang", ObterexSdk.gameLanguageCode);
            } else {
                this.properties.put("lang", RuntimeConstantsUtils.getLanguageCode());
            }

            this.properties.put("device_lang", DeviceUtils.getLanguage(Locale.getDefault()));
            this.properties.put("install_source", ObterexBi.getInstance().getInstallSource());
            // With org.json, putting a null value removes the key, so game_user_id is simply
            // absent when unknown.
            this.properties.put("game_user_id", gameUserId);

            String installTS = ConfigUtils.getAppInstallTs();
            if (installTS != null) {
                this.properties.put("app_install_ts", installTS);
            }
            // When a stored created_ts JSON contains "fpid", its "created_ts" replaces the user's
            // uid creation time. If that field is missing, getString throws and the outer catch
            // skips every field after this point. The same value fills both fpid_create_ts and
            // install_ts. Without stored data, install_ts falls back to the game user's creation
            // time, then to "".
            String temp_created_ts = LocalStorageUtils.retrieve("created_ts", null);
            if (!TextUtils.isEmpty(temp_created_ts)) {
                JSONObject createdTsJson = new JSONObject(temp_created_ts);
                if (createdTsJson.has("fpid")){
                    created_ts = createdTsJson.getString("created_ts");
                }
                this.properties.put("fpid_create_ts", created_ts);
                this.properties.put("install_ts", created_ts);
            } else if (game_user_id_created_ts != null) {
                this.properties.put("install_ts", game_user_id_created_ts);
            } else {
                this.properties.put("install_ts", "");
            }
            String timeZone = DeviceUtils.getCurrentTimeZone();
            this.properties.put("time_zone", timeZone);
            String packageChannel = ObterexSdk.getPackageChannel();
            if (packageChannel != null) {
                this.properties.put("package_channel", packageChannel);
            }
            if (!TextUtils.isEmpty(ObterexSdk.gameSubChannel)) {
                this.properties.put("sub_channel", ObterexSdk.gameSubChannel);
            }
            String imei = DeviceUtils.getDeviceId(activity);
            if (imei != null) {
                this.properties.put("imei", imei);
            }
            String sdkVersion = ObterexSdk.getSdkVersion();
            if (sdkVersion != null) {
                this.properties.put("sdk_version", sdkVersion);
            }
            // An empty or null device UUID is sent as "" so that device_id is always present.
            String androidId = DeviceUtils.getDeviceUUID(activity);
            if (androidId != null && !TextUtils.isEmpty(androidId)) {
                this.properties.put("device_id", androidId);
            } else {
                this.properties.put("device_id", "");
            }
            // push_enable and play_service each have their own try, so a failure here only skips
            // that one flag and building continues.
            try {
                if (DeviceUtils.isNotificationEnable(activity)) {
                    this.properties.put("push_enable", "1");
                } else {
                    this.properties.put("push_enable", "0");
                }
            } catch (Exception e) {
                Log.w("[sdk-log-bi]", "[BiBaseEvent] add push_enable failed", e);
            }
            try {
                if (ObterexBi.getInstance().playServiceSupport) {
                    this.properties.put("play_service", "1");
                } else {
                    this.properties.put("play_service", "0");
                }
            } catch (Exception e) {
                Log.w("[sdk-log-bi]", "[BiBaseEvent|GooglePlayService] add play_service failed", e);
            }

            // app_info is stored as a nested JSON object built from the config string, not as a
            // string.
            String funAttributionConfig = FunAttributionUtil.getFunAttributionConfig();
            if (!TextUtils.isEmpty(funAttributionConfig)) {
                this.properties.put("app_info", JsonUtil.buildJSONObject(funAttributionConfig));
            }

            if (!TextUtils.isEmpty(ObterexBi.getInstance().getFacebookAnonId())) {
                this.properties.put("anon_id", ObterexBi.getInstance().getFacebookAnonId());
            }

            // Extended properties are merged last, so they replace any same-named key set above,
            // and every value is converted to a string by optString.
            try {
                JSONObject extendProperties = ObterexBi.getInstance().extendProperties;

                if (extendProperties.length() > 0) {
                    Iterator<String> keys = extendProperties.keys();
                    String key = "";
                    while (keys.hasNext()) {
                        key = keys.next();
                        this.properties.put(key, extendProperties.optString(key));
                    }
                }
            } catch (Throwable e) {
                Log.w("[sdk-log-bi]", "BiBaseEvent.merge extend properties error", e);
            }

        } catch (Throwable e) {
            // A failure here is only logged. The event still exists with whatever fields were set
            // before the failure.
            Log.w("[sdk-log-bi]", "[BiBaseEvent] build BiBaseEvent failed", e);
        }
    }

    public void trace() {
        // Hands the event to ObterexBi, which decides how it is queued or sent.
        ObterexBi.getInstance().traceEvent(this);
    }

    public JSONObject getAttributes() {
        return attributes;
    }

    public JSONObject getProperties() {
        return properties;
    }

    public EventTag getEventTag() {
        return eventTag;
    }


    @Override
    public String toString() {
        // Adds properties into attributes itself, so the change persists after the call, and
        // calling again just replaces that entry. Returns "" if serializing fails.
        try {
            attributes.put("properties", properties);
            return attributes.toString();
        } catch (Throwable e) {
            Log.w("[sdk-log-bi]", "BiBaseEvent.toString failed", e);
        }
        return "";
    }
}
