/*
 * Shared helpers for BI events. Process-wide values are fixed when the class is initialized (app
 * version, launch id and country code). Alongside them are a counter, user and device identifiers,
 * the request signature, timestamps and the network type. Null user fields are turned into empty
 * strings through fixNull.
 */
package com.obterex.sdk.bi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.SystemUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class BiTool {

    public static final String APP_VERSION = appVersion();
    /**
     * A fresh random UUID per process, so every event from one launch shares the same value.
     */
    public static String LaunchID = UUID.randomUUID().toString();
    public static String CountryCode = Locale.getDefault().getCountry();

    private static final AtomicInteger sEagleIndex = new AtomicInteger(0);

    public static int eagleIndexAndIncrement() {
        // Returns the value before incrementing: the first call gives 0, after which eagleIndex
        // returns 1.
        return sEagleIndex.getAndIncrement();
    }

    public static int eagleIndex() {
        return sEagleIndex.get();
    }

    public static long currentTime() {
        long t = SystemUtil.getAppLiveTime();
        // Falls back to wall-clock milliseconds when the app live time is zero or negative.
        return t <= 0 ? System.currentTimeMillis() : t;
    }

    public static String currentUid() {
        UserInfo cu = ContextUtils.getCurrentUser();
        // Yields "" when no user is signed in or the uid is null.
        return fixNull(cu == null ? null : cu.getUid());
    }

    public static String gameUid() {
        UserInfo cu = ContextUtils.getCurrentUser();
        return fixNull(cu == null ? null : cu.getGameUserId());
    }

    private static String sDeviceId;
    public static String deviceId() {
        // Computed on first call from the current activity and cached for later calls.
        if (sDeviceId == null) {
            sDeviceId = DeviceUtils.getDeviceUUID(KGTools.getActivity());
        }
        return sDeviceId;
    }

    public static String sign(String tag, long timestamp, String appKey) {
        // Joins the parts with colons, for example "game.apm:1700000000000:key", before hashing.
        String content = tag + ":" + timestamp + ":" + appKey;
        return DeviceUtils.md5(content);
    }

    /**
     * Return network type, can be one of ["wifi", "4G", "unknown", "error"]
     */
    public static String currentNetworkType() {
        try {
            Context ctx = KGTools.getActivity();
            ConnectivityManager cm = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] nets = cm.getAllNetworks();
            // The first connected Wi-Fi or mobile network in the returned order decides the
            // result, and any mobile connection is reported as "4G".
            for (Network net : nets) {
                NetworkInfo ni = cm.getNetworkInfo(net);
                if (ni.getType() == ConnectivityManager.TYPE_WIFI && ni.isConnected()) {
                    return "wifi";
                } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE && ni.isConnected()) {
                    return "4G";
                }
            }
            return "unknown";
        } catch (Throwable t) {
            KGLog.w("sdk-bi", "get current network type failed", t);
            return "error";
        }
    }

    private static String appVersion() {
        String _vn = DeviceUtils.getGameVersionName(KGTools.getActivity());
        int _vc = DeviceUtils.getGameVersionCode(KGTools.getActivity());
        return _vn + "." + _vc;
    }

    public static String fixNull(String s) {
        return s == null ? "" : s;
    }
}
