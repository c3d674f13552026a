/*
 * Receives error reports from the FPNN networking library and writes them to the app's logs. The
 * constructor passes the instance to ErrorRecorder.setErrorRecorder. Each recordError overload
 * prefixes the text with its kind, then the private log method sends it to both LogHelper.i and
 * LoganHelper.w.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.rtm;

import com.fpnn.sdk.ErrorRecorder;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;

/**
 * @description 日志类（用于日志记录）
 * @class
 */
public class RTMErrorRecorder extends ErrorRecorder {
    private final static String TAG = RTMErrorRecorder.class.getSimpleName();
    /**
     * 初始化，设置当前类为ErrorRecorder.
     */
    public RTMErrorRecorder()
    {
        // Calls setErrorRecorder while the object is still being constructed, so the library can
        // reach it before construction finishes.
        super.setErrorRecorder(this);
    }

    @Override
    public void recordError(Exception e)
    {
        // Concatenation uses Exception.toString, the class name plus message, so the stack trace
        // is not logged. A null e yields "Exception:null".
        String msg = "Exception:" + e;
        log(msg);
    }

    @Override
    public void recordError(String msg)
    {
        msg = "Error:" + msg;
        log(msg);
    }

    @Override
    public void recordError(String msg, Exception e)
    {
        // %s on e also uses toString. For example, msg "timeout" with an IOException gives "Error:
        // timeout, exception: java.io.IOException".
        msg = String.format("Error: %s, exception: %s", msg, e);
        log(msg);
    }

    private void log(String msg) {
        LogHelper.i(TAG,msg);
        // The Logan copy gets a fixed prefix so these lines can be told apart from other Logan
        // output.
        LoganHelper.w("IX_RTM_ERRORRECORDER: " + msg);
    }
}
