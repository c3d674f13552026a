/*
 * Volley request that POSTs params as a form and parses the reply body into a JSONObject. Headers
 * collected by addHeader are returned from getHeaders, and Volley encodes getParams into the body.
 * parseNetworkResponse runs on a Volley worker thread. deliverResponse passes the parsed object to
 * the listener.
 */
package com.obterex.sdk.internal;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley POST of form parameters whose answer is a JSON object.
 */
public class ObterexJsonRequest extends Request<JSONObject> {

    private final Map<String, String> params;
    /**
     * Starts empty, so a request with no addHeader call sends no extra headers.
     */
    private final Map<String, String> headers = new HashMap<>();
    private final Response.Listener<JSONObject> listener;

    public ObterexJsonRequest(String url, Map<String, String> params,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setTimeoutMillis(int timeoutMillis) {
        // Zero retries means a single attempt; for example, 20000 gives one 20-second try.
        setRetryPolicy(new DefaultRetryPolicy(timeoutMillis, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley URL-encodes these into the body; a null or empty map sends no body.
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset from Content-Type, e.g. "application/json; charset=ISO-8859-1", and
            // falls back to UTF-8 when none is given.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // A body that is not a JSON object becomes a ParseError, which reaches the error
            // listener instead of the listener.
            return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // The listener is called without a null check, so it must not be null.
        listener.onResponse(response);
    }
}
