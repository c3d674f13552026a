/*
 * Main-thread event bus. A sender builds an event with buildEvent, sets an id or a tag plus
 * optional data, a reply callback and a reply thread, then calls post. Post sends the event as a
 * Message to a Handler on the main looper, and handleMessage passes that same event object to each
 * listener in a snapshot of the registered set. A listener answers through tryCallback, which runs
 * the callback on the UI thread, on a worker via ThreadUtil.exec, or inline. The listener set is
 * guarded by the class-wide monitor, which every instance shares.
 */
package com.milavia.sdk.base.event_dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class FunEventHandler {
    /**
     * Used as a set: values are always null, and registering the same listener twice leaves a
     * single entry.
     */
    private final HashMap<FunEventListener, Void> mListeners = new HashMap<>();
    /**
     * Bound to the main looper, so delivery always happens on the main thread whatever thread
     * posted.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper. It copies the key set under the class-wide monitor that
            // register and unregister lock, then iterates the copy, so changes made during
            // delivery apply from the next event.
            Set<FunEventListener> listeners;
            synchronized (FunEventHandler.class) {
                listeners = new HashSet<>(mListeners.keySet());
            }
            FunEvent e;
            for (FunEventListener listener : listeners) {
                if (listener == null) continue;
                e = (FunEvent) msg.obj;
                listener.onFunEventReceive(e);
            }
        }
    };

    public void register(FunEventListener l) {
        // Locks on the class object, so all FunEventHandler instances share this monitor with
        // handleMessage's snapshot.
        synchronized (FunEventHandler.class){
            // A null listener throws NullPointerException here before the put runs.
            FunLog.d("[FunEventHandler|register] {0}", l.getClass().getName());
            mListeners.put(l, null);
        }
    }

    public void unregister(FunEventListener l) {
        synchronized (FunEventHandler.class){
            mListeners.remove(l);
        }
    }

    /**
     * The event keeps this handler's Handler, so post delivers only to listeners of this instance.
     */
    public FunEvent buildEvent() {
        return new FunEvent(mHandler);
    }

    public static class FunEvent {
        private final Handler mHandler;
        private int mId;
        private String mTag;
        /**
         * Stays 0 unless a backTo method is called, and 0 makes tryCallback run the callback
         * inline.
         */
        private int mBackThread;
        private FunEventData mData;
        private Callback mCallback;

        private FunEvent(Handler handler) {
            mHandler = handler;
        }

        public FunEvent setId(int id) {
            mId = id;
            return this;
        }

        public int id() {
            return mId;
        }

        public FunEvent setTag(String tag) {
            mTag = tag;
            return this;
        }

        public String tag() {
            return mTag;
        }

        public FunEvent put(String key, Object val) {
            if (mData == null) {
                mData = new FunEventData();
            }
            mData.put(key, val);
            return this;
        }

        public FunEvent putAll(Map<String, Object> valMap) {
            if (mData == null) {
                mData = new FunEventData();
            }
            mData.putAll(valMap);
            return this;
        }

        public FunEventData data() {
            if (mData == null) {
                mData = new FunEventData();
            }
            return mData;
        }

        /**
         * Creates empty data on demand so a missing key yields null rather than an exception. The
         * cast is unchecked, so a wrong type surfaces as a ClassCastException at the caller's
         * assignment.
         */
        @SuppressWarnings("unchecked")
        public <V> V getVal(String key) {
            if (mData == null) {
                mData = new FunEventData();
            }
            return (V) mData.get(key);
        }

        public FunEvent setCallback(Callback callback) {
            mCallback = callback;
            return this;
        }

        public FunEvent backToUIThread() {
            mBackThread = UI_THREAD;
            return this;
        }

        public FunEvent backToWorkThread() {
            mBackThread = WORK_THREAD;
            return this;
        }

        /**
         * Does nothing without a callback. With backToUIThread the callback goes through runOnUI,
         * with backToWorkThread through ThreadUtil.exec, and otherwise it runs on the caller's
         * thread.
         */
        public void tryCallback(FunEventData d) {
            if (mCallback == null) return;
            switch (mBackThread) {
                case UI_THREAD:
                    ThreadUtil.runOnUI(() -> mCallback.onCallback(d));
                    break;
                case WORK_THREAD:
                    ThreadUtil.exec(() -> mCallback.onCallback(d));
                    break;
                default:
                    mCallback.onCallback(d);
                    break;
            }
        }

        /**
         * Requires a non-null tag or a non-zero id; an event with id 0 and no tag throws. The same
         * object reaches every listener, so data one listener changes is visible to the listeners
         * after it.
         */
        public void post() {
            if (mTag == null && mId == 0) {
                throw new IllegalArgumentException("[FunEventHandler|FunEvent] Please set tag or id");
            }
            Message.obtain(mHandler,0, this).sendToTarget();
        }

        /**
         * Values for mBackThread; 0 means no thread was chosen.
         */
        private static final int UI_THREAD = 1;
        private static final int WORK_THREAD = 2;
    }

    public interface FunEventListener {
        void onFunEventReceive(FunEvent e);
    }

    public interface Callback {
        void onCallback(FunEventData d);
    }
}
