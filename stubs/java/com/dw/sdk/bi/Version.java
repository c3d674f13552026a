// Stand-in for the Version class of the BI library's build (its build info class is not in the tree):
// it logs the module's name and version once and answers the version string the BI events carry.
package com.dw.sdk.bi;

import android.util.Log;

public final class Version {
    private static final String SDK_NAME = "sdk-bi";
    private static final String SDK_VERSION = "4.7.0";

    public static void print() {
        try {
            Log.d("sdk-log-version", "module: " + SDK_NAME + "; sdkVersion: " + SDK_VERSION);
        } catch (Throwable ignore) {
        }
    }

    public static String sdkVersion() {
        return SDK_VERSION;
    }
}
