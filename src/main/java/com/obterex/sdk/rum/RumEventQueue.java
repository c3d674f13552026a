/*
 * Buffers RUM event strings in memory and posts them in signed batches to a log endpoint. add
 * queues an event, and once the queue holds threshold events it moves them all into a copy and
 * passes that to flush, which splits it into requests of at most 99 lines. When a request fails,
 * its events go back to the front of the live queue. save and restore move the queue to local
 * storage as newline-separated text and back again. Each change to the live queue is made while
 * holding the deque's own lock.
 */
package com.obterex.sdk.rum;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.internal.ObterexStringRequest;
import com.obterex.sdk.rum.events.RumBaseEvent;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.NetworkUtils;
import com.lorlabex.tools.KGLog;

import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;

public class RumEventQueue {
    private final static String LOG_TAG = RumEventQueue.class.getSimpleName();

    /**
     * Hard cap: add and putBack refuse events once 512 are queued, and refused events are lost.
     */
    private static final int QUEUE_LIMIT = 512;
    /**
     * Lines per request; 250 events go out as requests of 99, 99 and 52.
     */
    private static final int REQUEST_BATCH_SIZE = 99;
    private final Deque<String> rumEventDeque;
    /**
     * These are static, so each new queue overwrites them for every instance and for getAppId and
     * getRumVersion.
     */
    private static String appId, appTag, appKey, rumVersion;
    private static String endpoint;
    private static int threshold;

    private static final String KEY_RUM_EVENTS = "Rum";

    public RumEventQueue(String appId, String appTag, String appKey, String rumVersion, String endpoint, int threshold) {
        this.appId = appId;
        this.appTag = appTag;
        this.appKey = appKey;
        this.rumVersion = rumVersion;
        this.endpoint = endpoint;
        this.threshold = threshold;
        rumEventDeque = new LinkedBlockingDeque<>();
    }

    public void restore() {
        // The text written by save, one event per line; null means nothing is stored.
        String restoredEvents = LocalStorageUtils.retrieve(KEY_RUM_EVENTS, null);
        if (restoredEvents != null) {
            String[] events = restoredEvents.split("\\n");
            for (String event : events) {
                // Each line goes through add, so restoring can itself trigger a send once
                // threshold is reached.
                add(event);
            }
            // Wiped after the events are added back, so the same events are not restored twice.
            LocalStorageUtils.wipe(KEY_RUM_EVENTS);
        }
    }

    public void save() {
        synchronized (rumEventDeque) {
            // The empty check matters: with no events the string stays empty and substring(1)
            // would throw.
            if (rumEventDeque.size() != 0) {
                String events = "";
                Iterator<String> iterator = rumEventDeque.iterator();
                while (iterator.hasNext()) {
                    String event = iterator.next();
                    events += "\n" + event;
                }
                // Each event was prefixed with a newline; substring(1) drops the first one, so
                // three events give "a\nb\nc".
                LocalStorageUtils.save(KEY_RUM_EVENTS, events.substring(1));
                // Cleared after saving so that a later flush does not also send these events.
                rumEventDeque.clear();
            }
        }
    }

    public void add(RumBaseEvent event) {
        add(event.toString());
    }

    private void add(String eventString) {
        // At the cap the event is dropped without any log.
        if (rumEventDeque.size() >= QUEUE_LIMIT) {
            return;
        }

        synchronized (rumEventDeque) {
            rumEventDeque.add(eventString);
            KGLog.i(LOG_TAG, "RUM queue size: " + rumEventDeque.size());
            // With threshold 1, each add sends one event; with 10, the tenth add sends all ten in
            // one request.
            if (rumEventDeque.size() >= threshold) {
                // Hand a copy to flush so the live queue can be cleared right away
                Deque<String> tempDeque = new LinkedBlockingDeque<>(rumEventDeque);
                rumEventDeque.clear();
                flush(tempDeque);
            }
        }
    }

    private boolean putBack(String eventMessage) {
        synchronized (rumEventDeque) {
            // Refuses when full, so a failed batch can refill the queue only up to the cap.
            if (rumEventDeque.size() >= QUEUE_LIMIT) {
                return false;
            } else {
                // Goes to the front so that retried events sit ahead of newer ones.
                rumEventDeque.addFirst(eventMessage);
                return true;
            }
        }
    }

    public void forceFlush() {
        // Take a copy and clear the live queue under the lock, as add does, so the events go once
        synchronized (rumEventDeque) {
            Deque<String> tempDeque = new LinkedBlockingDeque<>(rumEventDeque);
            rumEventDeque.clear();
            flush(tempDeque);
        }
    }

    public void flush(Deque<String> rumEventDeque) {
        // The same millisecond timestamp and signature are used for every request made by this
        // call.
        final String timestamp = "" + System.currentTimeMillis();
        final String signature = makeSignature(appTag, timestamp);
        final ArrayList<String> eventMsgHistory = new ArrayList<>();

        Iterator<String> iterator = rumEventDeque.iterator();
        int num = 0;
        while (iterator.hasNext()) {
            eventMsgHistory.add(iterator.next());
            num += 1;
            // Each full batch of 99 is sent at once and the buffer is reset; any remainder is sent
            // after the loop.
            if (num == REQUEST_BATCH_SIZE) {
                String url = endpoint + "?tag=" + appTag + "&timestamp=" + timestamp + "&num=" + num + "&signature=" + signature;
                final String message = TextUtils.join("\n", eventMsgHistory);
                // A copy is needed because eventMsgHistory is cleared below before the error
                // callback can run.
                final ArrayList<String> batchMsgs = new ArrayList<>(eventMsgHistory);
                NetworkUtils.add(new ObterexStringRequest(url, message,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                KGLog.i(LOG_TAG, "RUM events flushed, request: " + url + " message = " + message);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    for (String eventMsg : batchMsgs) {
                                        // Stops at the first refusal, once the live queue is full;
                                        // the rest of the batch is lost.
                                        if (!putBack(eventMsg)) {
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }));
                num = 0;
                eventMsgHistory.clear();
            }
        }
        // The last, partial batch; its error handler can use eventMsgHistory directly, because
        // nothing clears it afterwards.
        if (num != 0) {
            String url = endpoint + "?tag=" + appTag + "&timestamp=" + timestamp + "&num=" + num + "&signature=" + signature;
            final String message = TextUtils.join("\n", eventMsgHistory);
            NetworkUtils.add(new ObterexStringRequest(url, message,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            KGLog.i(LOG_TAG, "RUM events flushed, request: " + url + " message = " + message);
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            for (String eventMsg : eventMsgHistory) {
                                if (!putBack(eventMsg)) {
                                    break;
                                }
                            }
                        }
                    }));
        }
    }

    public static String getAppId() {
        return appId;
    }

    public static String getRumVersion() {
        return rumVersion;
    }

    private String makeSignature(String tag, String timestamp) {
        // MD5 of "tag:timestamp:key"; the URL carries the tag, the timestamp and this digest, but
        // never the key itself.
        return DeviceUtils.md5(String.format("%s:%s:%s", tag, timestamp, appKey));
    }
}
