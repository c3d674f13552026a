/*
 * Buffers BI log lines in memory, one queue per EventTag, and uploads them to the log server as
 * plain-text POST bodies. add appends under the queue's own lock. Once the queue reaches its
 * limit, add empties it with takeAll and hands the copy to flush, which splits it into batches and
 * queues one Volley request per batch through NetworkUtils. A failed batch's error listener calls
 * putBack, which reinserts the lines under the same lock. saveAll and restoreAll move pending
 * lines to and from LocalStorageUtils under one key per tag.
 */
package com.obterex.sdk.bi;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.events.BiBaseEvent;
import com.obterex.sdk.bi.events.EventTag;
import com.obterex.sdk.internal.ObterexStringRequest;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.NetworkUtils;
import com.lorlabex.tools.KGLog;

import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * BI event buffer, one queue per EventTag. A queue is sent once it holds threshold lines (action
 * logs use ObterexSdk.biActionLogThreshold), in batches of up to 99 lines per request to
 * serverUrl?tag=appTag.tag&timestamp=&num=&signature=md5(tag:timestamp:appKey). Failed lines are
 * put back at the front.
 */
public class BiEventQueue {
    private static final String LOG_TAG = "[sdk-log-bi]";

    /**
     * Caps each tag's queue at 512 lines: add drops new lines at the cap, and putBack stops
     * reinserting there.
     */
    private static final int QUEUE_LIMIT = 512;
    /**
     * For example, a flush of 250 lines sends three requests of 99, 99 and 52 lines.
     */
    private static final int REQUEST_BATCH_SIZE = 99;
    /**
     * The storage key prefix, followed by the lowercased tag name, e.g. "Bi_core" for Core.
     */
    private static final String KEY_BI_EVENTS = "Bi_";

    /**
     * These are static, so every instance shares them and the latest constructor call wins; the
     * static getters read them.
     */
    private static String appTag, dataVersion;
    private final String appKey;
    private final String serverUrl;
    private final int threshold;
    /**
     * The constructor fills a deque for every EventTag, so lookups here never need a null check.
     */
    private final Map<EventTag, Deque<String>> queues = new EnumMap<>(EventTag.class);

    public BiEventQueue(String appTag, String appKey, String dataVersion, String serverUrl, int threshold) {
        BiEventQueue.appTag = appTag;
        BiEventQueue.dataVersion = dataVersion;
        this.appKey = appKey;
        this.serverUrl = serverUrl;
        this.threshold = threshold;
        for (EventTag tag : EventTag.values()) {
            queues.put(tag, new LinkedBlockingDeque<>());
        }
    }

    public static String getAppTag() {
        return appTag;
    }

    public static String getDataVersion() {
        return dataVersion;
    }

    public void add(BiBaseEvent event) {
        add(event.getEventTag(), event.toString());
    }

    public void addActionLog(String actionLog) {
        add(EventTag.Action, actionLog);
    }

    public void add(EventTag tag, String event) {
        // Null or empty lines are ignored, which also drops the blank pieces restoreAll can get
        // when splitting.
        if (TextUtils.isEmpty(event)) {
            return;
        }
        Deque<String> queue = queues.get(tag);
        // Locking the deque serializes add, forceFlush, saveAll and putBack for that tag, so
        // takeAll's copy-then-clear cannot lose a line added between its two steps.
        synchronized (queue) {
            // Once the queue is full, new events are dropped.
            if (queue.size() >= QUEUE_LIMIT) {
                return;
            }
            queue.add(event);
            KGLog.i(LOG_TAG, "BI queue " + tag + " size: " + queue.size());
            // The action threshold is read on every add, so a change to
            // ObterexSdk.biActionLogThreshold applies from the next line.
            int limit = tag == EventTag.Action ? ObterexSdk.biActionLogThreshold : threshold;
            // For example, with a limit of 20 the 20th line flushes all 20 and leaves the queue
            // empty; a limit of 1 or less flushes on every add.
            if (queue.size() >= limit) {
                flush(tag, takeAll(queue));
            }
        }
    }

    public void forceFlush() {
        for (EventTag tag : EventTag.values()) {
            Deque<String> queue = queues.get(tag);
            synchronized (queue) {
                if (!queue.isEmpty()) {
                    flush(tag, takeAll(queue));
                }
            }
        }
    }

    /**
     * Moves every queued line to local storage, one line per event, so that restoreAll can send
     * them later.
     */
    public void saveAll() {
        for (EventTag tag : EventTag.values()) {
            Deque<String> queue = queues.get(tag);
            synchronized (queue) {
                if (!queue.isEmpty()) {
                    // Any text already saved for the tag is kept and the new lines are appended
                    // after a newline, so repeated saves accumulate rather than overwrite.
                    String saved = LocalStorageUtils.retrieve(KEY_BI_EVENTS + tag.getTagName(), null);
                    String events = TextUtils.join("\n", takeAll(queue));
                    LocalStorageUtils.save(KEY_BI_EVENTS + tag.getTagName(), saved == null ? events : saved + "\n" + events);
                }
            }
        }
    }

    public void restoreAll() {
        for (EventTag tag : EventTag.values()) {
            // The key is wiped before re-adding, so restored lines are not restored a second time.
            // Each line goes through add, so QUEUE_LIMIT applies and a flush can start mid-restore
            // once a threshold is reached.
            String saved = LocalStorageUtils.retrieve(KEY_BI_EVENTS + tag.getTagName(), null);
            if (saved != null) {
                LocalStorageUtils.wipe(KEY_BI_EVENTS + tag.getTagName());
                for (String event : saved.split("\\n")) {
                    add(tag, event);
                }
            }
        }
    }

    private List<String> takeAll(Deque<String> queue) {
        // Copies before clearing so flush works on a list no other thread touches; the caller must
        // hold the queue's lock.
        List<String> events = new ArrayList<>(queue);
        queue.clear();
        return events;
    }

    private void putBack(EventTag tag, List<String> events) {
        Deque<String> queue = queues.get(tag);
        synchronized (queue) {
            // Walks the batch backwards with addFirst so the lines regain their order at the
            // front: batch [a,b,c] onto [x] gives [a,b,c,x]. If the cap is hit, the earliest lines
            // of the batch are the ones dropped.
            for (int i = events.size() - 1; i >= 0 && queue.size() < QUEUE_LIMIT; i--) {
                queue.addFirst(events.get(i));
            }
        }
    }

    private void flush(EventTag eventTag, List<String> events) {
        final String tag = appTag + "." + eventTag.getTagName();
        // One timestamp and signature serve every batch of this flush; only num differs between
        // requests.
        final String timestamp = "" + System.currentTimeMillis();
        final String signature = DeviceUtils.md5(String.format("%s:%s:%s", tag, timestamp, appKey));
        for (int start = 0; start < events.size(); start += REQUEST_BATCH_SIZE) {
            // The copy outlives this loop and is what the error listener hands to putBack.
            final List<String> batch = new ArrayList<>(events.subList(start, Math.min(events.size(), start + REQUEST_BATCH_SIZE)));
            String url = serverUrl + "?tag=" + tag + "&timestamp=" + timestamp + "&num=" + batch.size() + "&signature=" + signature;
            // ObterexStringRequest sends this as a UTF-8 text/plain body.
            final String message = TextUtils.join("\n", batch);
            NetworkUtils.add(new ObterexStringRequest(url, message,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            KGLog.i(LOG_TAG, "BI events flushed, tag: " + tag + " num: " + batch.size());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            KGLog.w(LOG_TAG, "BI events flush failed, tag: " + tag, error);
                            // putBack takes the lock itself. Put-back lines are sent again only
                            // when a later add reaches the threshold or forceFlush runs.
                            putBack(eventTag, batch);
                        }
                    }));
        }
    }
}
