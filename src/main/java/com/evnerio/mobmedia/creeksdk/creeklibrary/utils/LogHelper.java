/*
 * Wraps android.util.Log so every message goes out under the single tag "CreekLib", prefixed with
 * the thread name and the caller's tag. Output happens only after setLogEnabled(true), since the
 * flag starts false. errorState throws IllegalStateException only while logging is enabled and
 * does nothing otherwise.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.util.Log;

public class LogHelper {

    private static final String TAG = "CreekLib";

    /**
     * Shared by all overloads; while it is false every log call and errorState return without
     * effect.
     */
    private static boolean mLogEnabled;

    public static void setLogEnabled(boolean enable) {
        mLogEnabled = enable;
    }

    public static boolean isLogEnabled() {
        return mLogEnabled;
    }

    public static void i(String tag, String msg) {
        if (mLogEnabled) {
            Log.i(TAG, getLogMsg(tag, msg));
        }
    }

    public static void i(String tag, String msg, Throwable exc) {
        if (mLogEnabled) {
            Log.i(TAG, getLogMsg(tag, msg), exc);
        }
    }

    public static void w(String tag, String msg) {
        if (mLogEnabled) {
            Log.w(TAG, getLogMsg(tag, msg));
        }
    }

    public static void w(String tag, String msg, Throwable exc) {
        if (mLogEnabled) {
            Log.w(TAG, getLogMsg(tag, msg), exc);
        }
    }

    @Deprecated
    public static void d(String tag, String msg) {
        if (mLogEnabled) {
            Log.d(TAG, getLogMsg(tag, msg));
        }
    }

    @Deprecated
    public static void d(String tag, String msg, Throwable exc) {
        if (mLogEnabled) {
            Log.d(TAG, getLogMsg(tag, msg), exc);
        }
    }

    public static void e(String tag, String msg) {
        if (mLogEnabled) {
            Log.e(TAG, getLogMsg(tag, msg));
        }
    }

    public static void e(String tag, String msg, Throwable exc) {
        if (mLogEnabled) {
            Log.e(TAG, getLogMsg(tag, msg), exc);
        }
    }

    /**
     * Example: thread "main", tag "Player", msg "start" gives "{main}[Player] start".
     */
    private static String getLogMsg(String tag, String msg) {
        return new StringBuffer().
                append("{").append(Thread.currentThread().getName()).append("}").
                append("[").append(tag).append("] ").append(msg).toString();
    }

    /**
     * Throws only when logging is enabled; with logging off the call returns silently and
     * execution continues.
     */
    public static void errorState(String msg) {
        if (mLogEnabled) {
            throw new IllegalStateException(msg, null);
        }
    }

    public static void errorState(String msg, Throwable t) {
        if (mLogEnabled) {
            throw new IllegalStateException(msg, t);
        }
    }

}
