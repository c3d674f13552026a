/*
 * Sends SDK log output to logcat under one tag, and every public call is gated by a static enable
 * flag that setLogEnable changes at run time. Plain v, d, i and w messages pass through log, which
 * splits long text into CHUNK_SIZE pieces before switchLog picks the logcat level. The Throwable
 * overloads and the e and varargs w calls go straight to Log and are not split. Varargs overloads
 * first run format, which fills brace placeholders from the arguments and appends any leftovers.
 */
package com.milavia.sdk.base.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class FunLog {

    public static final String TAG = "F+Sdk";

    /**
     * Starts enabled, so output appears until setLogEnable(false) is called; each public method
     * checks it before doing any work, including formatting.
     */
    private static boolean DEBUG = true;

    /**
     * Maximum length of one logcat line; longer messages are split.
     */
    private static final int CHUNK_SIZE = 4000;

    @SuppressWarnings("unused")
    public static void setLogEnable(boolean enable) {
        DEBUG = enable;
    }

    public static void v(String msg) {
        if (DEBUG) {
            log(Log.VERBOSE, msg);
        }
    }

    public static void v(String str, Object... objs) {
        if (DEBUG) {
            log(Log.VERBOSE, format(str, objs));
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            log(Log.DEBUG, msg);
        }
    }

    public static void d(String str, Object... objs) {
        if (DEBUG) {
            log(Log.DEBUG, format(str, objs));
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            log(Log.INFO, msg);
        }
    }

    public static void i(String str, Object... objs) {
        if (DEBUG) {
            log(Log.INFO, format(str, objs));
        }
    }

    public static void w(String msg) {
        if (DEBUG) {
            log(Log.WARN, msg);
        }
    }

    /**
     * Goes straight to Log.w so logcat prints the throwable's stack trace; the message is not
     * chunked.
     */
    public static void w(String msg, Throwable tr) {
        if (DEBUG) {
            Log.w(TAG, msg, tr);
        }
    }

    /**
     * Formatted here but written with Log.w directly, so unlike v, d and i the text is not split
     * into chunks.
     */
    public static void w(String str, Object... objs) {
        if (DEBUG) {
            Log.w(TAG, format(str, objs));
        }
    }

    /**
     * The e overloads all bypass log and its chunking.
     */
    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(TAG, msg, tr);
        }
    }

    public static void e(String str, Object... objs) {
        if (DEBUG) {
            Log.e(TAG, format(str, objs));
        }
    }

    /**
     * A null message is dropped. A message of CHUNK_SIZE characters or more is cut into
     * consecutive pieces, and each piece is logged as its own line at the same priority.
     */
    private static void log(int priority, String message) {
        if (message == null) {
            return;
        }
        int msgLength = message.length();
        if (msgLength >= CHUNK_SIZE) {
            try {
                String chunk;
                int index = 0;
                while (index < msgLength) {
                    // Takes a full chunk or whatever remains; a 9000-char message yields [0,4000),
                    // [4000,8000) and [8000,9000), and one of exactly 4000 chars yields a single
                    // piece.
                    int count = Math.min(msgLength - index, CHUNK_SIZE);
                    chunk = message.substring(index, index + count);
                    index += CHUNK_SIZE;
                    switchLog(priority, chunk);
                }
            } catch (Exception e) {
                // Any failure while splitting falls back to one warning that carries the whole
                // message and the exception.
                Log.w(TAG, "[FunLog|log] print log info failed: " + message, e);
            }
        } else {
            switchLog(priority, message);
        }
    }

    /**
     * Maps an android.util.Log priority to the matching call; any other priority value is dropped
     * without output.
     */
    private static void switchLog(int priority, String message) {
        switch (priority) {
            case Log.VERBOSE:
                Log.v(TAG, message);
                break;
            case Log.DEBUG:
                Log.d(TAG, message);
                break;
            case Log.INFO:
                Log.i(TAG, message);
                break;
            case Log.WARN:
                Log.w(TAG, message);
                break;
            case Log.ERROR:
                Log.e(TAG, message);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces each brace pair with the next argument by appending the literal text before the '{'
     * and then the argument; text between the braces is discarded. For example, "id={} name={}"
     * with 7 and "x" gives "id=7 name=x".
     */
    private static String format(String str, Object... objs) {
        //          | 0 1 2 3 4 5 6 7 8 9 10
        //          | a { b } c d } e f }  g
        //   the first index = 1
        //   the first close index = 5
        try {
            // A null or empty pattern, or no arguments, returns the pattern unchanged with no
            // placeholder handling.
            if (!TextUtils.isEmpty(str) && objs.length != 0) {
                StringBuilder builder = new StringBuilder(str.length() * 2);
                int endIndex, startIndex = 0;
                int elementIndex = 0, lastIndex = 0;
                int openIndex = 0, closeIndex = 0;
                int length = str.length();
                // openIndex and closeIndex hold the latest brace positions, and lastIndex counts
                // '}' seen since the last substitution. A substitution fires once a '}' has been
                // seen and it lies after the latest '{'.
                for (int i = 0; i < length; i++) {
                    char c = str.charAt(i);
                    if (c == '{') {
                        openIndex = i;
                    } else if (c == '}') {
                        closeIndex = i;
                        ++lastIndex;
                    }
                    // like { .. } the } index bigger than {
                    if (lastIndex > 0 && closeIndex > openIndex) {
                        lastIndex = 0;
                        endIndex = openIndex;
                        builder.append(str, startIndex, endIndex);

                        // Copying resumes after the '}'. In the example, the second pair at 11..12
                        // copies " name=" from 5 to 11 and sets startIndex to 13.
                        startIndex = closeIndex + 1;
                        // A placeholder with no argument left throws
                        // ArrayIndexOutOfBoundsException here, and the catch below turns it into a
                        // warning and an empty result. Throwable arguments expand to their stack
                        // trace on a new line.
                        Object el = objs[elementIndex];
                        if (el instanceof Throwable) {
                            builder.append('\n').append(getStackTrace((Throwable) el));
                        } else {
                            builder.append(el);
                        }
                        ++elementIndex;
                    }
                }
                // like { } or a }
                builder.append(str, startIndex, str.length());
                // Arguments beyond the placeholders are kept: after a dashed separator each is
                // appended as " $<value>", or as a stack trace for a Throwable, so format("done",
                // 1, 2) ends with " $<1> $<2>".
                if (elementIndex < objs.length) {
                    builder.append("\n--------------------------------------------------\n");
                    for (; elementIndex < objs.length; ++elementIndex) {
                        Object element = objs[elementIndex];
                        if (element instanceof Throwable) {
                            builder.append('\n').append(getStackTrace((Throwable) element));
                        } else {
                            builder.append(" $<").append(element).append('>');
                        }
                    }
                }
                str = builder.toString();
            }
        } catch (Exception e) {
            // Logs the pattern and raw arguments through w(String, Throwable), which calls Log.w
            // directly and cannot re-enter format; the caller then gets an empty string.
            StringBuilder sb = new StringBuilder(str.length() * 2);
            sb.append("[FunLog|format] str format failed: ").append(str).append('#');
            for (Object o : objs) {
                sb.append(o).append('|');
            }
            w(sb.toString(), e);
            return "";
        }
        return str;
    }

    private static String getStackTrace(Throwable t) {
        Throwable throwable = t;
        while (throwable != null) {
            throwable = throwable.getCause();
        }
        // printStackTrace writes the trace, including its "Caused by" chain, into the
        // StringWriter, and that text is returned.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

}
