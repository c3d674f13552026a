/*
 * Fluent builder that holds everything one HTTP call needs: URL, method, headers, body, timeout,
 * retry settings, and the callback with the thread it runs on. Setters only store values. build()
 * fills in defaults once and lets the body pick its content type, and start() or
 * startOnCurrentThread() hand the request to KGHttp. The retry count is read and decremented later
 * by KGResponse.finish.
 */
package com.lorlabex.tools.http;

import java.util.ArrayList;

/**
 * lorlabex HTTP模块 请求类，基于 HttpURLConnection 实现。
 * 默认采用 POST 方法
 *
 */
@SuppressWarnings("UnusedReturnValue")
public class KGRequest {

    final static String TYPE_JSON = "application/json";
    final static String TYPE_JSON_UTF8 = "application/json; charset=UTF-8";
    final static String TYPE_KEY_VALUE = "application/x-www-form-urlencoded; charset=UTF-8";
    final static String TYPE_FORM_AND_FILES = "multipart/form-data";

    /* 默认7秒超时 */
    int timeout = 7000;

    /* 默认不失败重试 */
    int maxRetryCount = 0;

    /* 默认重试间隔为0，单位：毫秒 */
    long retryInterval = 0;

    /* 回调是否是 work 线程 */
    boolean isOnWorkThread = false;

    boolean isUseEncode;

    Callback callback;

    ArrayList<String> headers;

    String url;

    String requestMethod;

    KGRequestBody requestBody;

    public KGRequest url(String url) {
        this.url = url;
        return this;
    }

    public KGRequest post() {
        this.requestMethod = "POST";
        return this;
    }

    public KGRequest get() {
        this.requestMethod = "GET";
        return this;
    }

    public KGRequest body(KGRequestBody body) {
        this.requestBody = body;
        return this;
    }

    public KGRequest addHeader(String name, String value) {
        if (headers == null) {
            headers = new ArrayList<>();
        }

        // Headers are kept in one flat list, with a name at each even index and its value right
        // after it.
        headers.add(name);
        headers.add(value);
        return this;
    }

    public KGRequest callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public KGRequest timeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Counts extra attempts after the first one. KGResponse.finish decrements this field on each
     * failed attempt, so retryCount(2) allows three attempts in all.
     */
    public KGRequest retryCount(int retryCount) {
        this.maxRetryCount = retryCount;
        return this;
    }
    
    public KGRequest retryInterval(long interval) {
        this.retryInterval = interval;
        return this;
    }

    @Deprecated
    public KGRequest callbackThread(boolean isOnWorkThread) {
        this.isOnWorkThread = isOnWorkThread;
        return this;
    }

    public KGRequest backOnThread() {
        this.isOnWorkThread = true;
        return this;
    }

    public KGRequest encode() {
        this.isUseEncode = true;
        return this;
    }

    public String url() {
        return url;
    }

    private boolean isBuild;

    /**
     * The body runs only once, guarded by isBuild. A missing body becomes an empty KGRequestBody,
     * which gets the form content type, and a missing method becomes POST. Changes made to the
     * body after the first build are not rebuilt.
     */
    KGRequest build() {
        if (!isBuild) {
            if (requestBody == null) {
                requestBody = new KGRequestBody();
            }

            if (requestMethod == null) {
                requestMethod = "POST";
            }

            requestBody.build();
            isBuild = true;
        }

        return this;
    }

    public void start() {
        KGHttp.add(this);
    }

    public void startOnCurrentThread() {
        KGHttp.addToCurrentThread(this);
    }
}
