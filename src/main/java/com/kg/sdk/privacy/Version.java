/*
 * Writes one debug log line with the module name, release version, SDK version and gcid from the
 * build constants, and swallows any throwable raised while doing so.
 */
package com.kg.sdk.privacy;

import android.util.Log;

public final class Version {
    public static void print() {
        try {
            String version = "module: " + BuildConfig.SDK_NAME +
                    "; dwVersion: " + BuildConfig.KG_VERSION +
                    "; sdkVersion: " + BuildConfig.SDK_VERSION +
                    "; gcid: " + BuildConfig.GCID;
            Log.d("sdk-log-version", version);
        } catch (Throwable ignore) {
        }
    }
}
