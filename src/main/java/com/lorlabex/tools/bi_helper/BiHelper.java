/*
 * Routes analytics JSON events to a single current Sender, which passes them either to a Java
 * listener or to a Unity object method as a string. Events sent before any sender is installed
 * wait in a static queue. The queue is flushed when setEventListener or setBiSender installs a
 * sender, or on the next sendBi call that finds one.
 */
package com.lorlabex.tools.bi_helper;

import android.util.Log;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.unity.KGUnityHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public final class BiHelper {

    // region ========================= bi sender =========================

    private static final ArrayList<JSONObject> delayTasks = new ArrayList<>();
    private static Sender biSender;

    public interface BiEventListener {
        void onSend(JSONObject data);
    }

    /**
     * Each instance has one of two targets: each constructor sets either the listener or both
     * Unity names and nulls the rest, so send uses exactly one path.
     */
    public static final class Sender {
        private final BiEventListener mListener;

        private final String mGoName;
        private final String mFuncName;

        public Sender(String goName, String funcName) {
            mGoName = goName;
            mFuncName = funcName;
            mListener = null;
        }

        public Sender(BiEventListener listener) {
            mListener = listener;
            mGoName = null;
            mFuncName = null;
        }

        public void send(JSONObject data) {
            // A null event is logged and dropped here, including one that was queued earlier.
            if (data == null) {
                Log.d("[sdk-log]", "BiHelper.Sender.send: data is null...");
                return;
            }

            if (mListener != null) {
                mListener.onSend(data);
            }

            if (mGoName != null && mFuncName != null) {
                KGUnityHelper.sendToUnity(mGoName, mFuncName, data.toString());
            }
        }
    }

    /**
     * Sends the data, or queues it until a sender is set.
     * @param data JSONObject
     */
    public static void sendBi(final JSONObject data) {
        KGLog.d("[sdk-log]", "[BiHelper.sendBi] data: " + data);

        if (biSender == null) {
            delayTasks.add(data);
            return;
        }

        biSender.send(data);
        checkAndExecDelayTask();
    }

    public static void setEventListener(BiEventListener listener) {
        // Replaces any earlier sender, so the newest target receives later events and then the
        // queued ones.
        biSender = new Sender(listener);
        checkAndExecDelayTask();
    }

    public static void setBiSender(String listenerGoName, String listenerFunName) {
        biSender = new Sender(listenerGoName, listenerFunName);
        checkAndExecDelayTask();
    }

    private static void checkAndExecDelayTask() {
        if (delayTasks.isEmpty()) {
            return;
        }

        // Drains from the end of the list, so queued events go out newest first; each sendBi call
        // sends and then re-enters this method.
        for (int i = delayTasks.size() - 1; i >= 0; i--) {
            try {
                sendBi(delayTasks.remove(i));
            } catch (Throwable e) {
                Log.w("[sdk-log]", "[BiHelper.checkAndExecDelayTask] exec delay task fail", e);
            }
        }
    }

    // endregion
}
