/*
 * Holds help-center settings. parseConfig fills the public fields from an init JSON object, and
 * getTicketsUrl turns them into a ticket-page URL carrying user, device and session details as
 * query parameters. Subclasses supply the FAQ URLs, the path handling through setPath and the SDK
 * version sent with tickets. parseConfig sets userInfo, replacing a missing one with an empty
 * object. Once a tickets base URL is set, getTicketsUrl reads userInfo without a null check, so
 * parseConfig must run first.
 */
package com.lorlabex.sdk.help_center;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.lorlabex.sdk.help_center.utils.DeviceData;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.http.KGHttp;

import java.util.Locale;

import org.json.JSONObject;

public abstract class KGConfig {
    public String baseUrl;
    public String baseUrlV2;
    public boolean isFaqV2;
    private static final String ROUTE_PATH = "/tickets";
    private static final String ROUTE_PC_PATH = "/pc/tickets";
    public String name = "";
    public String avatar;
    public String portrait;
    public String biTrackKey;
    public int cutoutWidth;//刘海宽度
    public String path;
    public String commonTicketsBaseUrl;//ticket通用入口接口
    public boolean isRedirect = false;//是否走重定向入口
    public String appId;
    public String serverTime;
    public String secretKey;
    /**
     * -1 marks an unset scene; the notice request sends it as 1, while getTicketsUrl passes it as
     * is.
     */
    public int scene = -1;
    public int payAmount;
    public String os = "android";
    public String jsonData;
    public String uploadUrl;

    public JSONObject userInfo;

    public void parseConfig(JSONObject json) {
        String baseUrl = json.optString("baseUrl");
        // Defaults to an empty string rather than null when the key is absent.
        baseUrlV2 = json.optString("baseUrlV2", "");

        if (KGHelpCenter.Instance().isUseSystemBrowser && !TextUtils.isEmpty(baseUrlV2)) {
            // In system-browser mode a non-empty V2 URL gets a "pc" segment, and a slash is added
            // only when needed: "host/" becomes "host/pc", and "host" also becomes "host/pc".
            baseUrlV2 = baseUrlV2.endsWith("/") ? baseUrlV2 + "pc" : baseUrlV2 + "/pc";
        }

        // is_redirect and ticketsBaseUrl change their fields only when present, so earlier values
        // survive a config that lacks them.
        if (json.has("is_redirect")) {
            isRedirect = json.optInt("is_redirect") == 1;
        }

        if (json.has("ticketsBaseUrl")) {
            commonTicketsBaseUrl = json.optString("ticketsBaseUrl");
        }
        isFaqV2 = json.optInt("isFaqV2", 0) == 1;
        appId = json.optString("appId");
        secretKey = json.optString("secretKey");

        // The V2 URL replaces baseUrl only when isFaqV2 is 1 and V2 is non-empty, and the path
        // passed to setPath follows the same branch.
        if (isFaqV2 && !TextUtils.isEmpty(baseUrlV2)) {
            this.baseUrl = baseUrlV2;
            setPath("main");
        } else {
            this.baseUrl = baseUrl;
            setPath("");
        }

        // Assigned after setPath, so redirect mode takes precedence over the path chosen above.
        if (isRedirect) {
            path = "history";
        }

        // optDouble yields NaN when the key is missing, and casting NaN to int gives 0; a value of
        // 88.7 becomes 88.
        cutoutWidth = (int) json.optDouble("cutoutWidth");
        uploadUrl = json.optString("uploadUrl");

        JSONObject userInfo = json.optJSONObject("userInfo");
        this.userInfo = userInfo;
        // A missing userInfo becomes an empty object so later optString lookups work; lang is
        // passed to KGTools.setLang only when non-empty.
        if (userInfo == null) {
            this.userInfo = new JSONObject();
        } else {
            String lang = userInfo.optString("lang", "");
            if (!TextUtils.isEmpty(lang)) KGTools.setLang(lang);
        }
    }

    public String getTicketsUrl() {
        // Without a tickets base URL the empty string is returned before userInfo is touched.
        if (TextUtils.isEmpty(commonTicketsBaseUrl)) {
            return "";
        }

        long timeStamp = System.currentTimeMillis();
        String pkgChannel = userInfo.optString("pkgChannel", "");
        String uid = userInfo.optString("uid", "");
        // The route is /pc/tickets in system-browser mode and /tickets otherwise, appended
        // directly to the base URL.
        Uri.Builder builder = Uri.parse(commonTicketsBaseUrl + (KGHelpCenter.Instance().isUseSystemBrowser ? ROUTE_PC_PATH : ROUTE_PATH)).buildUpon();
        // orEmpty turns null values into empty strings, so each key is still sent; channel,
        // subchannel and pkgChannel all carry the same pkgChannel value, and role_id and uid both
        // carry uid.
        builder.appendQueryParameter("gameid", orEmpty(userInfo.optString("gameId", "")));//game id
        builder.appendQueryParameter("channel", orEmpty(pkgChannel));//渠道
        builder.appendQueryParameter("subchannel", orEmpty(pkgChannel));// 子渠道
        builder.appendQueryParameter("pkgChannel", orEmpty(pkgChannel));
        builder.appendQueryParameter("lang", orEmpty(userInfo.optString("lang", "")));//language
        builder.appendQueryParameter("os", orEmpty(os));//操作系统
        builder.appendQueryParameter("sdk_version", orEmpty(sdkVersion()));//sdk_version
        builder.appendQueryParameter("app_version", orEmpty(DeviceData.getVersionName()));//app_version
        builder.appendQueryParameter("os_version", orEmpty(Build.VERSION.RELEASE));//系统的版本号
        builder.appendQueryParameter("device_type", orEmpty(Build.MANUFACTURER + "-" + Build.MODEL));//设备型号
        builder.appendQueryParameter("rom_gb", orEmpty(String.valueOf(DeviceData.getRomGB())));// rom_gb
        builder.appendQueryParameter("remain_rom", orEmpty(String.valueOf(DeviceData.getRemainingStorageMB())));//剩余可用存储
        builder.appendQueryParameter("ram_mb", orEmpty(String.valueOf(DeviceData.getRamMB())));//ram_mb
        builder.appendQueryParameter("network_info", orEmpty(DeviceData.getNetworkType()));//网络情况
        builder.appendQueryParameter("country_code", orEmpty(Locale.getDefault().getCountry()));//所在地区
        builder.appendQueryParameter("device_id", orEmpty(DeviceData.getAndroidId()));//设备唯一id device_id
        builder.appendQueryParameter("track_key", orEmpty(biTrackKey));//track_key
        builder.appendQueryParameter("role_id", orEmpty(uid));//role_id
        builder.appendQueryParameter("role_name", orEmpty(name));//role_name
        builder.appendQueryParameter("uid", orEmpty(uid));//uid
        builder.appendQueryParameter("fpid", orEmpty(userInfo.optString("fpid", "")));//fpid
        // serverId defaults to 0 when absent, so sid always holds a number.
        builder.appendQueryParameter("sid", orEmpty(String.valueOf(userInfo.optInt("serverId"))));//sid
        builder.appendQueryParameter("ts", orEmpty(String.valueOf(timeStamp)));//时间戳
        builder.appendQueryParameter("game_token", orEmpty(userInfo.optString("gameToken", "")));//game_token
        // scene and pay_amount are numeric, so they are added directly; -1 is sent as is
        // here.
        builder.appendQueryParameter("scene", String.valueOf(scene));
        builder.appendQueryParameter("pay_amount", String.valueOf(payAmount));
        builder.appendQueryParameter("json_data", orEmpty(jsonData));

        return builder.build().toString();
    }

    public abstract String getEncodeFAQUrl();

    @Deprecated
    public abstract String getFAQUrl();

    public abstract void setPath(String path);

    /**
     * Returns an empty string for null and otherwise delegates to KGHttp.encode.
     */
    protected String encode(String value) {
        if (value == null) {
            return "";
        } else {
            return KGHttp.encode(value);
        }
    }

    public abstract String sdkVersion();

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
