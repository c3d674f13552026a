/*
 * Gathers static device facts. Version name, Android id and RAM come from two DeviceUtils classes
 * in other packages. Storage sizes are read directly through StatFs, and the network type through
 * ConnectivityManager. Each of the storage and network readers catches any Throwable and falls
 * back to a fixed value: 0 or "unknown".
 */
package com.lorlabex.sdk.help_center.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.StatFs;

import com.lorlabex.tools.KGTools;
import com.milavia.sdk.base.utils.DeviceUtils;

/**
 * Device facts appended to the help-center pages and requests.
 */
public final class DeviceData {

    private DeviceData() {
    }

    public static String getVersionName() {
        return DeviceUtils.getVersionName();
    }

    public static String getAndroidId() {
        return DeviceUtils.getAndroidId();
    }

    public static long getRamMB() {
        // RAM comes from a different DeviceUtils class than the two lookups above, so it is named
        // by its full package.
        return com.obterex.sdk.utils.DeviceUtils.getRamMB();
    }

    /**
     * Size of the data partition in whole GB, 0 when it cannot be read.
     */
    public static long getRomGB() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // Total partition size, with each integer division truncating: 64,000,000,000 bytes
            // gives 59 GB, not 64.
            return statFs.getTotalBytes() / 1024L / 1024L / 1024L;
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Free space of the data partition in MB, 0 when it cannot be read.
     */
    public static long getRemainingStorageMB() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // Counts only the bytes available to applications; 1,500,000,000 such bytes give 1430
            // MB after truncation.
            return statFs.getAvailableBytes() / 1024L / 1024L;
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * "wifi", "mobile", "ethernet", "other", or "no network".
     */
    public static String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) KGTools.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // caps is null when the active network is unknown, and that case is reported as "no
            // network".
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (caps == null) {
                return "no network";
            }
            // Transports are tested in this order, so a network with several reports the first
            // match: wifi, then cellular, then ethernet.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "wifi";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "mobile";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ethernet";
            }
            return "other";
        } catch (Throwable e) {
            // Any exception, whether from the context or the manager, yields "unknown".
            return "unknown";
        }
    }
}
