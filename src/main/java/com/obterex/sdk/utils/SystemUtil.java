/*
 * Reports the app's first install time and an app clock anchored to a server timestamp.
 * saveApkOpenTime records that timestamp together with the monotonic elapsedRealtime;
 * getAppLiveTime then adds the time elapsed since that moment to it, and returns 0 until a nonzero
 * timestamp has been saved.
 */
package com.obterex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.lorlabex.tools.KGLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemUtil {

    private static String TAG = "SystemUtil";
    private static long mServerTime;
    private static long apkOpenTime;

    /**
     * get app install time
     */
    public static long getFirstInstallTime(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            String firstTimeDate = getTimeFromTs(firstInstallTime);
            return firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup fails.
        return 0;
    }

    public static String getTimeFromTs(long ts) {
        String timeString = "";
        // Formats in the device's default time zone and locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(ts);
        timeString = formatter.format(date);
        KGLog.i(TAG, "date:" + timeString);
        return timeString;
    }

    /**
     * app play time
     */
    public static long getAppLiveTime() {
        long nowTime = SystemClock.elapsedRealtime();
        KGLog.i(TAG, "getPhoneLiveTime:" + (nowTime - apkOpenTime));
        KGLog.i(TAG, "mServerTime:" + mServerTime);
        KGLog.i(TAG, "getAppLiveTime:" + (mServerTime + (nowTime - apkOpenTime)));
        // Example: saveApkOpenTime(1000000) at elapsedRealtime 5000, then this call at
        // elapsedRealtime 8000 returns 1003000; a saved timestamp of 0 reads the same as never
        // saved.
        if (mServerTime != 0) {
            return mServerTime + (nowTime - apkOpenTime);
        }
        return 0;
    }

    public static void saveApkOpenTime(long timeStamp) {
        // elapsedRealtime is monotonic, so later changes to the device clock do not shift the
        // computed live time.
        apkOpenTime = SystemClock.elapsedRealtime();
        mServerTime = timeStamp;
        KGLog.i(TAG, "setApkOpenTime:" + apkOpenTime);
        KGLog.i(TAG, "mServerTime:" + mServerTime);
    }
}
