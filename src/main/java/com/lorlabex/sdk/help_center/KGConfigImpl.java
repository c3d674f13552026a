/*
 * Builds the help-center page address from the inherited configuration fields and live device
 * data. The page path depends on isFaqV2, baseUrlV2 and isRedirect, and is written into the shared
 * path field each time a URL is built. getFAQUrl writes every value into a plain query string that
 * starts with the user part from getUserData. getEncodeFAQUrl instead collects the values into a
 * JSON object through getUrlParameter and sends it Base64-encoded as the single pt parameter.
 */
package com.lorlabex.sdk.help_center;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.lorlabex.sdk.help_center.utils.DeviceData;
import com.lorlabex.tools.JsonUtil;

import java.util.Locale;

import org.json.JSONObject;

public final class KGConfigImpl extends KGConfig {

    @Override
    public void setPath(String path) {
        // Any value other than "main", including an unknown path, falls back to "koa/home". A null
        // path throws NullPointerException, because equals is called on it.
        if (path.equals("main")) {
            this.path = "main";
        } else {
            this.path = "koa/home";
        }
    }

    @Override
    public String getFAQUrl() {
        // The V2 page is used only when the flag is set and baseUrlV2 is non-empty. This choice
        // overwrites whatever setPath stored, so the path always follows the current flags.
        if (isFaqV2 && !TextUtils.isEmpty(baseUrlV2)) {
            path = "main";
        } else {
            path = "koa/home";
        }
        // A redirect takes precedence over both branches, so isRedirect true always gives
        // "history".
        if (isRedirect) {
            path = "history";
        }

        return baseUrl + ((baseUrl != null && baseUrl.endsWith("/")) ? path : ("/" + path))
                + "?" + getUserData()
                + "&os=" + os
                + "&sdk_version=" + sdkVersion()
                + "&track_key=" + biTrackKey
                + "&is_redirect=" + isRedirect
                + "&country_code=" + Locale.getDefault().getCountry()
                + "&device_type=" + Build.MANUFACTURER + "-" + Build.MODEL
                + "&os_version=" + Build.VERSION.RELEASE
                + "&app_version=" + DeviceData.getVersionName()
                + "&rom_gb=" + DeviceData.getRomGB()
                + "&remain_rom=" + DeviceData.getRemainingStorageMB()
                + "&ram_mb=" + DeviceData.getRamMB()
                + "&network_info=" + DeviceData.getNetworkType()
                + "&json_data=" + jsonData
                + "&ts=" + System.currentTimeMillis();
    }


    @Override
    public String getEncodeFAQUrl() {
        if (isFaqV2 && !TextUtils.isEmpty(baseUrlV2)) {
            path = "main";
        } else {
            path = "koa/home";
        }
        if (isRedirect) {
            path = "history";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        sb.append((baseUrl != null && baseUrl.endsWith("/")) ? path : ("/" + path));

        // All parameters travel in one JSON object. It is Base64-encoded with NO_WRAP, so the
        // query value contains no line breaks.
        String p = Base64.encodeToString(getUrlParameter().toString().getBytes(), Base64.NO_WRAP);
        return sb.append("?pt=").append(p).toString();
    }

    @Override
    public String sdkVersion() {
        return "1.0.4";
    }

    /**
     * 获取打包进pt参数的JSON参数
     */
    private JSONObject getUrlParameter() {
        // Device values are read fresh on every call, so two calls always differ at least in ts.
        JSONObject obj = new JSONObject();

        JsonUtil.put(obj, "os", encode(os));
        JsonUtil.put(obj, "sdk_version", encode(sdkVersion()));
        JsonUtil.put(obj, "track_key", encode(biTrackKey));
        JsonUtil.put(obj, "is_redirect", isRedirect);
        JsonUtil.put(obj, "device_type", encode(Build.MANUFACTURER + "-" + Build.MODEL));
        JsonUtil.put(obj, "os_version", encode(Build.VERSION.RELEASE));
        JsonUtil.put(obj, "app_version", encode(DeviceData.getVersionName()));

        // The numeric device figures are stored as strings rather than JSON numbers, while
        // is_redirect stays a JSON boolean.
        JsonUtil.put(obj, "rom_gb", String.valueOf(DeviceData.getRomGB()));
        JsonUtil.put(obj, "remain_rom", String.valueOf(DeviceData.getRemainingStorageMB()));
        JsonUtil.put(obj, "ram_mb", String.valueOf(DeviceData.getRamMB()));
        JsonUtil.put(obj, "network_info", encode(DeviceData.getNetworkType()));
        JsonUtil.put(obj, "json_data", encode(jsonData));
        JsonUtil.put(obj, "ts", String.valueOf(System.currentTimeMillis()));
        JsonUtil.put(obj, "country_code", encode(Locale.getDefault().getCountry()));

        // V2 sends each user field under its own key. Otherwise the whole userInfo object is sent
        // as one serialized string under game_data, so the two key sets never appear together.
        // Missing userInfo fields become empty strings.
        if (isFaqV2) {
            JsonUtil.put(obj, "gameid", userInfo.optString("gameId", ""));
            JsonUtil.put(obj, "sid", userInfo.optString("serverId"));
            JsonUtil.put(obj, "fpid", userInfo.optString("fpid", ""));
            JsonUtil.put(obj, "uid", userInfo.optString("uid", ""));
            JsonUtil.put(obj, "game_token", userInfo.optString("gameToken", ""));
            JsonUtil.put(obj, "channel", userInfo.optString("pkgChannel", ""));
            JsonUtil.put(obj, "lang", userInfo.optString("lang", ""));
            JsonUtil.put(obj, "name", encode(name));
            JsonUtil.put(obj, "avatar", encode(avatar));
            JsonUtil.put(obj, "portrait", portrait);
            JsonUtil.put(obj, "server_time", serverTime);
        } else {
            JsonUtil.put(obj, "game_data", encode(userInfo.toString()));
        }

        return obj;
    }

    /**
     * 获取url查询参数
     */
    private String getUserData() {
        String data;
        // Values read from userInfo are inserted as they are; only name and avatar go through
        // encode. sid uses optInt, so a missing or non-numeric serverId becomes 0.
        if (isFaqV2) {
            data = "gameid=" + userInfo.optString("gameId", "") + "&"
                    + "sid=" + userInfo.optInt("serverId") + "&"
                    + "fpid=" + userInfo.optString("fpid", "") + "&"
                    + "uid=" + userInfo.optString("uid", "") + "&"
                    + "game_token=" + userInfo.optString("gameToken", "") + "&"
                    + "channel=" + userInfo.optString("pkgChannel", "") + "&"
                    + "lang=" + userInfo.optString("lang", "") + "&"
                    + "name=" + encode(name) + "&"
                    + "avatar=" + encode(avatar) + "&"
                    + "portrait=" + portrait + "&"
                    + "is_redirect=" + (isRedirect ? "true" : "false") + "&"
                    + "server_time=" + serverTime;
        } else {
            data = "game_data=" + encode(userInfo.toString());
        }
        return data;
    }

    /**
     * 获取编码后的url查询参数
     */
    private String getEncodeUserData() {
        String data;
        // This uses the same layout as getUserData, but every string read from userInfo, plus
        // portrait and the redirect flag, goes through encode. sid and server_time are appended
        // unchanged.
        if (isFaqV2) {
            data = "gameid=" + encode(userInfo.optString("gameId", "")) + "&"
                    + "sid=" + userInfo.optInt("serverId") + "&"
                    + "fpid=" + encode(userInfo.optString("fpid", "")) + "&"
                    + "uid=" + encode(userInfo.optString("uid", "")) + "&"
                    + "game_token=" + encode(userInfo.optString("gameToken", "")) + "&"
                    + "channel=" + encode(userInfo.optString("pkgChannel", "")) + "&"
                    + "lang=" + encode(userInfo.optString("lang", "")) + "&"
                    + "name=" + encode(name) + "&"
                    + "avatar=" + encode(avatar) + "&"
                    + "portrait=" + encode(portrait) + "&"
                    + "is_redirect=" + encode(isRedirect ? "true" : "false") + "&"
                    + "server_time=" + serverTime;
        } else {
            data = "game_data=" + encode(userInfo.toString());
        }
        return data;
    }
}
