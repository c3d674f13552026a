/*
 * Static getters for screen size, app identity and version, device model and OS, and the SDK's own
 * build version. Lookups that can fail fall back instead of throwing. A missing package gives an
 * empty version name and the version code "0". A null ANDROID_ID gives "", and a missing
 * navigation bar dimension gives 0.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.evnerio.mobmedia.creeksdk.creeklibrary.BuildConfig;

/**
 * 设备与应用信息
 */
public class DeviceUtils {

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The ANDROID_ID, or "" when the device gives none.
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The app's package name.
     */
    public static String getPackageInfo(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode is read as the int field and returned as text; for example, 42 gives "42".
        return info == null ? "0" : String.valueOf(info.versionCode);
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static int getNavigationBarHeight(Context context) {
        // Looks the dimension up by name in the platform's resources; an id of 0 means the name is
        // not there.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidVersion() {
        // For example, release "13" on API level 33 gives "Android 13 (33)".
        return "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    public static String getSDKversionName() {
        return BuildConfig.AAR_VER_NAME;
    }

    public static int getSDKversionCode() {
        return BuildConfig.AAR_VER_CODE;
    }

    private static PackageInfo packageInfo(Context context) {
        // Flag 0 asks for the basic package info only. A NameNotFoundException becomes null, and
        // both callers turn null into their defaults.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
