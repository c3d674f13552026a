package com.obterex.sdk.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * Holds the SDK's single Volley request queue, started on first use. The SDK's requests are
 * uploads, so the queue keeps no response cache.
 */
public final class NetworkUtils {

    private static RequestQueue requestQueue;

    /**
     * Synchronized so two first callers cannot each create and start a queue. The queue is never
     * stopped here.
     */
    public static synchronized <T> Request<T> add(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue.add(request);
    }
}
