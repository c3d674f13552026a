/*
 * Static helpers that act on the current activity from KGTools. They force portrait orientation
 * and restore the orientation declared for the activity. They read display-cutout safe insets
 * through the decor view's root window insets, and these return 0 below API 28 or when there is no
 * cutout. A last helper trims a trailing slash from a URL. Nothing is stored between calls, so
 * each method fetches the activity again.
 */
package com.lorlabex.sdk_community;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.util.Arrays;
import java.util.List;

public class Util {

    /**
     * Requests portrait only when the current configuration is not already portrait, so a portrait
     * activity gets no repeated orientation request.
     */
    public static void forceVerticalScreen() {
        Activity       activity = KGTools.getActivity();
        Configuration  config   = activity.getResources().getConfiguration();
        boolean        vertical = config.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (!vertical) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Finds the running activity's entry in its package info by class name and reapplies that
     * entry's screenOrientation. If nothing matches or the lookup throws, it falls back to
     * SCREEN_ORIENTATION_USER.
     */
    public static void restoreScreenOrientation() {
        Activity activity    = KGTools.getActivity();
        int      orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(activity
                    .getPackageName(), PackageManager.GET_ACTIVITIES);
            for (ActivityInfo actInfo : packageInfo.activities) {
                if (actInfo.name.equals(activity.getClass().getName())) {
                    orientation = actInfo.screenOrientation;
                    break;
                }
            }
        } catch (Exception e) {
            KGLog.e("[sdk-log-community]", "toggleOrientation", e);
        }
        // A separate try lets the request still be made after a failed lookup, using the fallback
        // value.
        try {
            activity.setRequestedOrientation(orientation);
        } catch (Exception e) {
            KGLog.e("[sdk-log-community]", "setRequestedOrientation", e);
        }
    }

    /**
     * Returns the top safe inset from the cutout, in pixels.
     */
    public static int getSafeInsetTop() {
        Activity activity = KGTools.getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout =
                    activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout == null) {
                return 0;
            } else {
                return displayCutout.getSafeInsetTop();
            }
        }
        return 0;
    }

    public static int getSafeInsetBottom() {
        Activity activity = KGTools.getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout =
                    activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout == null) {
                return 0;
            } else {
                return displayCutout.getSafeInsetBottom();
            }
        }
        return 0;
    }

    /**
     * Takes the larger of the left and right safe insets. For example, left 0 and right 80 gives
     * 80, which suits a notch on either side in landscape.
     */
    public static int getNotchWidth() {
        int      width    = 0;
        Activity activity = KGTools.getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout =
                    activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout == null) {
                return 0;
            } else {
                int l = displayCutout.getSafeInsetLeft();
                int r = displayCutout.getSafeInsetRight();
                width = Math.max(l, r);
            }
        }
        return width;
    }

    /**
     * Unlike getNotchWidth, this takes the largest of all four insets. For example, top 90 with
     * the other three at 0 returns 90.
     */
    public static int getMaxNotchWidth() {
        int      maxNotchWidth = 0;
        Activity activity      = KGTools.getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout =
                    activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout == null) {
                return 0;
            } else {
                int bottom = displayCutout.getSafeInsetBottom();
                int top    = displayCutout.getSafeInsetTop();
                int right  = displayCutout.getSafeInsetRight();
                int left   = displayCutout.getSafeInsetLeft();
                maxNotchWidth = findMaxCutout(Arrays.asList(bottom, top, right, left));
            }
        }
        return maxNotchWidth;
    }

    /**
     * Starting from 0 means an empty list or all-negative values give 0.
     */
    private static int findMaxCutout(List<Integer> cutouts) {
        int maxVal = 0;
        for (int value : cutouts) {
            if (value > maxVal) {
                maxVal = value;
            }
        }
        return maxVal;
    }

    /**
     * Removes only one trailing slash, so "host/path//" becomes "host/path/". Null or empty input
     * becomes "" so callers never get null.
     */
    public static String formatUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.endsWith("/")) {
                url = (String) url.subSequence(0, url.length() - 1);
            }
        } else {
            url = "";
        }
        return url;
    }
}
