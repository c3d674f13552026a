/*
 * Passes an app id to the AppsFlyer SDK, catching any Throwable so that a failure there is only
 * logged.
 */
package com.lorlabex.tools;

import com.appsflyer.AppsFlyerLib;

public class KGAppsflyerHelper {

    public static void setAppId(String appflyerId) {
        try {
            AppsFlyerLib.getInstance().setAppId(appflyerId);
        } catch (Throwable e) {
            KGLog.e(KGLog._TAG, "appsflyer setAppId =" + appflyerId + "\t" + e);
        }
    }
}
