/*
 * StringRequest that carries a caller-supplied text body, sent as UTF-8 with a text/plain content
 * type. The shorter constructor delegates with POST, and both end in the full constructor, which
 * turns off Volley caching. The reply goes through StringRequest's own parsing to the listener.
 */
package com.obterex.sdk.internal;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/**
 * Volley string request that sends a text body (log lines); POST unless a method is given. Log
 * uploads are not kept in Volley's cache.
 */
public class ObterexStringRequest extends StringRequest {

    private final String body;

    public ObterexStringRequest(String url, String body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Request.Method.POST, url, body, listener, errorListener);
    }

    public ObterexStringRequest(int method, String url, String body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.body = body;
        setShouldCache(false);
    }

    public void setTimeoutMillis(int timeoutMillis) {
        // Zero retries: one attempt with the given timeout.
        setRetryPolicy(new DefaultRetryPolicy(timeoutMillis, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public String getBodyContentType() {
        return "text/plain; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A null body sends nothing; otherwise it is encoded in the same UTF-8 that
        // getBodyContentType declares.
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }
}
