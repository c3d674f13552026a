/*
 * Supplies device and user identifiers for the SDK. The device id, device UUID and player UUID are
 * generated on first read and saved through FunSPref, so they survive restarts. The OAID is cached
 * in a static field and backed by FunSPref. The other id and the token live only in static fields
 * and stay empty until their setters run. Every getter returns "" rather than null, and every
 * setter ignores null or empty input, so a value can be replaced but never cleared.
 */
package com.milavia.sdk.base.utils;

import android.os.Build;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;

import java.util.UUID;

import org.json.JSONObject;

/**
 * @Description: 设备信息获取工具类
 * @Function: 获取当前设备信息
 */
public final class FunDevice {

    private static final String KEY_DEVICE_ID = "FP_SDK__DEVICE_ID";
    private static final String KEY_DEVICE_UUID = "FP_SDK__DEVICE_UUID";
    private static final String KEY_PLAYER_UUID = "FP_SDK__PLAYER_UUID";

    private static final String KEY_DEVICE_OAID = "KEY_DEVICE_OAID";
    private static String sFpDeviceId;
    private static String sFpDeviceToken;
    private static String sAppsflyerId;
    private static String sAppInstanceId;
    // 内存缓存，为空时从本地sp中读取
    private static String sOaid;

    /**
     * 获取当前设备id，使用''FP_SDK__DEVICE_ID''存到本地sp中，之后再调用将使用本地数据
     */
    public static String getDeviceId() {
        // This id is read under its own key, apart from the device UUID key, so resetDeviceUUID
        // leaves it unchanged.
        String deviceId = FunSPref.getStr(FunSdk.getAppContext(), KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            // The id is the MD5 hex digest of a random UUID string, so it is always 32 lowercase
            // hex characters. It is stored so that later calls return it instead of making a new
            // one.
            deviceId = FunEncrypt.md5(UUID.randomUUID().toString());
            FunSPref.putSync(FunSdk.getAppContext(), KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /**
     * 获取本地存储的UUID值，该设备获取一次使用同一次，不随设备ID变化
     */
    public static String getDeviceUUID() {
        String strId = FunSPref.getStr(FunSdk.getAppContext(), KEY_DEVICE_UUID);
        if (TextUtils.isEmpty(strId)) {
            // 无值，则重新生成UUID
            strId = UUID.randomUUID().toString();
            FunSPref.putSync(FunSdk.getAppContext(), KEY_DEVICE_UUID, strId);
        }
        return strId;
    }

    /**
     * 重置当前设备的uuid值
     */
    public static void resetDeviceUUID() {
        // Overwrites the stored value whether or not one exists. The next getDeviceUUID returns
        // this new UUID, and getDeviceId is not affected.
        String strId = UUID.randomUUID().toString();
        FunSPref.putSync(FunSdk.getAppContext(), KEY_DEVICE_UUID, strId);
    }

    /**
     * 获取本地的用户id信息
     */
    public static String getPlayerUUID() {
        String strId = FunSPref.getStr(FunSdk.getAppContext(), KEY_PLAYER_UUID);
        if (TextUtils.isEmpty(strId)) {
            strId = UUID.randomUUID().toString();
            FunSPref.putSync(FunSdk.getAppContext(), KEY_PLAYER_UUID, strId);
        }
        return strId;
    }

    /**
     * 重置Player用户ID
     */
    public static void resetPlayerUUID() {
        // Works like resetDeviceUUID but for the player key, so getPlayerUUID then returns the new
        // value.
        FunSPref.putSync(FunSdk.getAppContext(), KEY_PLAYER_UUID, UUID.randomUUID().toString());
    }

    /**
     * 获取API需要的信息
     */
    public static String obtainApiDeviceInfo() {
        // Currently yields the JSON text {"os":"android"}.
        JSONObject info = new JSONObject();
        FunJson.put(info, "os", "android");
        return info.toString();
    }


    public static String getFpDeviceId() {
        // Held only in memory: this is an empty string until setFpDeviceId receives a non-empty
        // value in the current process.
        return TextUtils.isEmpty(sFpDeviceId) ? "" : sFpDeviceId;
    }


    public static void setFpDeviceId(String sTempDeviceId) {
        if (!TextUtils.isEmpty(sTempDeviceId)) {
            sFpDeviceId = sTempDeviceId;
        }
    }

    public static String getOaid() {
        // The OAID is re-read from preferences while the cache is empty, so a value saved by
        // setOaid in an earlier process is picked up on first use. The "" default keeps a missing
        // entry from becoming null.
        if (sOaid == null || TextUtils.isEmpty(sOaid)) {
            sOaid = FunSPref.getStr(FunSdk.getAppContext(), KEY_DEVICE_OAID, "");
        }
        return TextUtils.isEmpty(sOaid) ? "" : sOaid;
    }

    public static void setOaid(String oaid) {
        if (!TextUtils.isEmpty(oaid)) {
            // Both the memory cache and preferences are updated, so getOaid returns the same value
            // after a restart.
            sOaid = oaid;
            FunSPref.putSync(FunSdk.getAppContext(), KEY_DEVICE_OAID, sOaid);
        }
    }

    public static String getFpDeviceToken() {
        return TextUtils.isEmpty(sFpDeviceToken) ? "" : sFpDeviceToken;
    }

    public static void setFpDeviceToken(String sDeviceToken) {
        if (!TextUtils.isEmpty(sDeviceToken)) {
            sFpDeviceToken = sDeviceToken;
        }
    }

    public static String getDeviceType() {
        // Build.MODEL is the platform's device model name as shown to the end user.
        return Build.MODEL;
    }

    public static void setAppsflyerId(String sAppsflyerId) {
        if (!TextUtils.isEmpty(sAppsflyerId)) {
            FunDevice.sAppsflyerId = sAppsflyerId;
        }
    }

    public static String getAppsflyerId() {
        // Only null is checked here, unlike the Fp getters, but the setter never stores an empty
        // string, so the result is the same.
        return sAppsflyerId == null ? "" : sAppsflyerId;
    }

    public static String getAppInstanceId() {
        return sAppInstanceId == null ? "" : sAppInstanceId;
    }

    public static void setAppInstanceId(String sAppInstanceId) {
        if (!TextUtils.isEmpty(sAppInstanceId)) {
            FunDevice.sAppInstanceId = sAppInstanceId;
        }
    }
}
