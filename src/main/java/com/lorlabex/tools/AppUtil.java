/*
 * Ends the app's own process, first with Process.killProcess and then, if that call returns, with
 * System.exit(0); exitApp(delay) does the same from a new thread after sleeping delay
 * milliseconds.
 */
package com.lorlabex.tools;

import android.util.Log;

public final class AppUtil {

    private AppUtil() {}

    public static void exitApp() {
        try {
            Log.d("core.bridge", "[AppUtil] start Process killProcess");
            System.out.println("[AppUtil] start Process killProcess");
            android.os.Process.killProcess(android.os.Process.myPid());
            Log.d("core.bridge", "[AppUtil] start System exit");
            System.out.println("[AppUtil] start System exit");
            System.exit(0); // System.exit(status)，参数写0，表示正常退出，非0表示异常退出。
        } catch (Throwable e) {
            Log.e("core.bridge", "System.java.exit failed", e);
            System.out.println("[AppUtil] System.java.exit failed");
        }
    }

    public static void exitApp(long delay) {
        new Thread(() -> {
            Log.e("core.bridge", "[AppUtil.exitApp] sleep: " + delay);
            try {
                Thread.sleep(delay);
                AppUtil.exitApp();
            } catch (Throwable e) {
                AppUtil.exitApp();
            }
        }).start();

    }
}
