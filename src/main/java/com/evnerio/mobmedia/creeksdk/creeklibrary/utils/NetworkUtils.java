/*
 * Checks the active network through ConnectivityManager, using the application context. No active
 * network, or one that is not connected, counts as none. isNetworkAvaialble shows a localized
 * error toast by default, and getNetworkTypeStr names the network type.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetworkUtils {

    public static boolean isNetworkAvaialble(Context context) {
        // The one-argument form always shows the toast when there is no network.
        return isNetworkAvaialble(context, true);
    }

    /**
     * @param showToast when true and there is no network, the network-error toast is shown
     */
    public static boolean isNetworkAvaialble(Context context, boolean showToast) {
        NetworkInfo info = getActiveNetworkInfo(context);
        boolean available = info != null && info.isConnected();
        if (!available && showToast) {
            ToastUtils.toastShort(context, LanguageUtils.getInstance().getString("gss_res_network_error"));
        }
        return available;
    }

    /**
     * "WIFI", "MOBILE", another type name, or "NONE" without a network.
     */
    public static String getNetworkTypeStr(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        // String.valueOf turns a null type name into "null", which becomes "NULL". Other types
        // come back upper-cased, for example "ETHERNET".
        return String.valueOf(info.getTypeName()).toUpperCase();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
