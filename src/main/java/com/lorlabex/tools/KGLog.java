/*
 * Wraps android.util.Log so that every output call writes only while the static DEBUG flag is on.
 * The static initializer sets that flag once, when the class is first used, from the host app's
 * BuildConfig and then from its resource. setDebug or setDebugConfig can change it later. Info
 * messages of 4000 or more characters are split into 4000-character pieces, and the _F variants
 * run StrUtil.formatStr only when logging is on.
 */
package com.lorlabex.tools;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

/**
 * The SDK debug log is on when the host app's BuildConfig.DEBUG is true,
 * or when the host app defines a bool resource named kg_sdk_debug_log (its value turns the log on or off).
 */
public class KGLog {
    public static final String _TAG = "[sdk-log]";

    /**
     * True once the debug state came from the app's build or resource config, or from
     * setDebugConfig; setDebug checks it.
     */
    private static boolean BUILD_DEBUG = false;
    private static boolean DEBUG = false;

    static {
        try {
            // Reads the DEBUG field of the class <package>.BuildConfig through KGTools.getField; a
            // null result counts as false, and an exception here leaves both flags false.
            Object real = KGTools.getField(KGTools.getAppContext().getPackageName() + ".BuildConfig", "DEBUG");
            Boolean debug = real != null && (Boolean) real;
            if (Boolean.TRUE.equals(debug)) {
                BUILD_DEBUG = true;
                DEBUG = true;
            }
        } catch (Exception e) {
            Log.w(_TAG, "[KGLog]==> not find KGLog debug class config:" + e.getMessage());
        }


        // The resource is consulted only when BuildConfig did not turn logging on, so it can
        // enable logging for a release build but cannot disable a debug one.
        if (!DEBUG) {
            try {
                String pkgName = KGTools.getAppContext().getPackageName();
                Resources resources = KGTools.getAppContext().getResources();
                int resId = resources.getIdentifier("kg_sdk_debug_log", "bool", pkgName);
                // getIdentifier returns 0 when no such resource exists; once found, its value
                // decides DEBUG, and BUILD_DEBUG is set even when that value is false.
                if (resId > 0) {
                    BUILD_DEBUG = true;
                    DEBUG = resources.getBoolean(resId);
                }
            } catch (Exception e) {
                Log.w(_TAG, "[KGLog]==> set KGLog debug res config:" + e.getMessage());
            }
        }


        Log.d("[KGLog]", "sdk log state -> " + DEBUG);
    }

    public static boolean isLogV() {
        return DEBUG;
    }

    public static boolean isLogD() {
        return DEBUG;
    }

    public static boolean isLogI() {
        return DEBUG;
    }

    @Deprecated
    public static void setLogLevel(int level) {
    }

    /**
     * Ignored only when both flags are true. Example: the resource is false, so BUILD_DEBUG is
     * true and DEBUG is false; setDebug(true) passes the check and turns logging on, after which
     * setDebug(false) is ignored.
     */
    public static void setDebug(boolean debug) {
        if (!(KGLog.BUILD_DEBUG && KGLog.DEBUG))
            KGLog.DEBUG = debug;
    }

    /**
     * Unlike setDebug, this always applies, and it marks the state as configured so later setDebug
     * calls cannot turn an enabled log off.
     */
    public static void setDebugConfig(boolean debug) {
        KGLog.BUILD_DEBUG = true;
        KGLog.DEBUG = debug;
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, msg);
        }
    }

    /**
     * Concatenation happens only when logging is on, so callers can pass objects without paying
     * for string building.
     */
    public static void v(String tag, String msg, Object msg1) {
        if (DEBUG) {
            StringBuilder builder = new StringBuilder(128);
            builder.append(msg).append(msg1);
            Log.v(tag, builder.toString());
        }
    }

    public static void v(String tag, String msg, Object msg1, Object msg2) {
        if (DEBUG) {
            StringBuilder builder = new StringBuilder(128);
            builder.append(msg).append(msg1).append(msg2);
            Log.v(tag, builder.toString());
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Exception e) {
        if (DEBUG) {
            Log.d(tag, msg, e);
        }
    }

    public static void d(String tag, String msg, Throwable e) {
        if (DEBUG) {
            Log.d(tag, msg, e);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            int length = StrUtil.length(msg);
            // Worked example: a 9000-character message is written as three lines covering
            // characters 0-3999, 4000-7999 and 8000-8999. offset stays 0, so each piece ends at i
            // plus the smaller of what is left and CHUNK_SIZE.
            if (length >= CHUNK_SIZE) {
                if (null == msg) {
                    return;
                }
                try {
                    int offset = 0;
                    for (int i = 0; i < length; ) {
                        Log.i(tag, msg.substring(i, i + Math.min(length - (i + offset), CHUNK_SIZE)));
                        i += CHUNK_SIZE;
                    }
                } catch (Exception e) {
                    Log.w(tag, "[KGLog|i|1]==> print log info failed", e);
                }
            } else {
                Log.i(tag, msg);
            }
        }
    }

    public static void i(String tag, String msg, Object msg1) {
        if (DEBUG) {
            StringBuilder builder = new StringBuilder(256);
            builder.append(msg).append(msg1);

            String result = builder.toString();
            int length = StrUtil.length(result);
            // Same chunking as the two-argument i, applied to the joined text.
            if (length >= CHUNK_SIZE) {
                try {
                    int offset = 0;
                    for (int i = 0; i < length; ) {
                        Log.i(tag, result.substring(i, i + Math.min(length - (i + offset), CHUNK_SIZE)));
                        i += CHUNK_SIZE;
                    }
                } catch (Exception e) {
                    Log.w(tag, "[KGLog|i|2]==> print log info failed", e);
                }
            } else {
                Log.i(tag, result);
            }
        }
    }

    public static void i(String tag, String msg, Object msg1, Object msg2) {
        if (DEBUG) {
            StringBuilder builder = new StringBuilder(256);
            builder.append(msg).append(msg1).append(msg2);

            String result = builder.toString();
            int length = StrUtil.length(result);
            if (length >= CHUNK_SIZE) {
                try {
                    int offset = 0;
                    for (int i = 0; i < length; ) {
                        Log.i(tag, result.substring(i, i + Math.min(length - (i + offset), CHUNK_SIZE)));
                        i += CHUNK_SIZE;
                    }
                } catch (Exception e) {
                    Log.w(tag, "[KGLog|i|3]==> print log info failed", e);
                }
            } else {
                Log.i(tag, result);
            }
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Exception e) {
        if (DEBUG) {
            Log.w(tag, msg, e);
        }
    }

    public static void w(String tag, String msg, Throwable e) {
        if (DEBUG) {
            Log.w(tag, msg, e);
        }
    }


    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Exception e) {
        if (DEBUG) {
            Log.e(tag, msg, e);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (DEBUG) {
            Log.e(tag, msg, e);
        }
    }

    @Deprecated
    public static void format(int priority, String msg, Object... args) {
        if (DEBUG) {
            // Only the five standard priorities produce output; any other value logs nothing, and
            // INFO goes through i so long text is chunked.
            switch (priority) {
                case Log.VERBOSE:
                    Log.v("[sdk-log]", StrUtil.formatStr(msg, args));
                    break;
                case Log.DEBUG:
                    Log.d("[sdk-log]", StrUtil.formatStr(msg, args));
                    break;
                case Log.INFO:
                    i("[sdk-log]", StrUtil.formatStr(msg, args));
                    break;
                case Log.WARN:
                    Log.w("[sdk-log]", StrUtil.formatStr(msg, args));
                    break;
                case Log.ERROR:
                    Log.e("[sdk-log]", StrUtil.formatStr(msg, args));
                    break;
            }
        }
    }


    public static void v_F(String tag, String msg, Object... args) {
        // The flag is checked before formatting, so the format string and arguments are not
        // processed when logging is off.
        if (DEBUG) {
            v(tag, StrUtil.formatStr(msg, args));
        }
    }

    public static void d_F(String tag, String msg, Object... args) {
        if (DEBUG) {
            d(tag, StrUtil.formatStr(msg, args));
        }
    }

    public static void i_F(String tag, String msg, Object... args) {
        if (DEBUG) {
            i(tag, StrUtil.formatStr(msg, args));
        }
    }

    public static void w_F(String tag, String msg, Object... args) {
        if (DEBUG) {
            w(tag, StrUtil.formatStr(msg, args));
        }
    }

    public static void e_F(String tag, String msg, Object... args) {
        if (DEBUG) {
            e(tag, StrUtil.formatStr(msg, args));
        }
    }

    public static void json(String jsonString) {
    }

    public static void json(JSONObject object) {
    }

    private static StringBuilder getFileNameAndMethodName() {
        try {
            // index 2 of the stack trace is the caller of this method's caller
            final StackTraceElement[] stackTrace = new Exception().getStackTrace();
            final StackTraceElement element = stackTrace[2];
            final String fileName = element.getFileName();

            if (TextUtils.isEmpty(fileName)) {
                return new StringBuilder();
            }

            StringBuilder builder = new StringBuilder();
            // The last five characters are dropped to remove the extension; for example,
            // KGTools.java with method init gives [KGTools|init] ==> followed by a newline.
            builder.append('[').append(fileName, 0, fileName.length() - 5).append('|').append(element.getMethodName())
                    .append("] ==>\n");
            return builder;
        } catch (Throwable e) {
            return new StringBuilder();
        }
    }

    /**
     * Largest piece the i methods pass to one Log.i call.
     */
    private final static int CHUNK_SIZE = 4000;
}
