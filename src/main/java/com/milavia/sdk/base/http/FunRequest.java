/*
 * Describes one HTTP call: URL, method, headers, optional body, timeout, whether the callback
 * should go back to the UI thread, and an optional response interceptor. The Builder gathers these
 * values with a mutable FunHeader.Builder, and build() freezes the headers into a FunHeader.
 * newBuilder copies an existing request back into a Builder so a variant can be made without
 * changing the original. A built request exposes only getters.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.utils.FunChecker;

/**
 * desc : Http 请求
 */
public final class FunRequest {
    /**
     * Used when the Builder's timeout is never set.
     */
    private static final int DEFAULT_TIMEOUT_MILLIS = 5000;

    private final String url;
    private final String method;
    private final FunHeader headers;
    private final FunRequestBody requestBody;
    private final int timeoutMillis;

    // 用于标记请求回调是否切换到主线程
    private final boolean isBackToUIThread;

    private final IFunResponseInterceptor responseInterceptor;

    /**
     * The headers are built here, so later changes to the Builder do not affect this request.
     */
    private FunRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        requestBody = builder.body;
        headers = builder.headers.build();
        timeoutMillis = builder.timeoutMillis;
        isBackToUIThread = builder.isBackToUIThread;
        responseInterceptor = builder.responseInterceptor;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public String header(String name) {
        return headers.get(name);
    }

    public FunHeader headers() {
        return headers;
    }

    public FunRequestBody body() {
        return requestBody;
    }

    public int timeout() {
        return timeoutMillis;
    }

    public boolean isToUIThread() {
        return isBackToUIThread;
    }

    /**
     * The body reference is shared with the new Builder, while the headers are copied into a fresh
     * FunHeader.Builder.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    public IFunResponseInterceptor responseInterceptor() {
        return responseInterceptor;
    }

    @Override
    public String toString() {
        return "FunRequest{" +
                "url='" + url + '\'' +
                ", method='" + method + '\'' +
                ", requestBody=" + requestBody +
                ", headers=" + headers +
                ", timeoutMillis=" + timeoutMillis +
                ", isBackToUIThread=" + isBackToUIThread +
                '}';
    }

    /**
     * A fresh Builder starts with no method: method stays null until get or post is called. The
     * timeout defaults to 5000 ms, and UI-thread delivery is off.
     */
    public static final class Builder {
        private String url;
        private String method;
        private FunHeader.Builder headers;
        private FunRequestBody body;
        private int timeoutMillis;
        private boolean isBackToUIThread = false;
        private IFunResponseInterceptor responseInterceptor;

        public Builder() {
            headers = new FunHeader.Builder();
            timeoutMillis = DEFAULT_TIMEOUT_MILLIS;
        }

        /**
         * The copy constructor copies every field, including responseInterceptor, so a request
         * rebuilt through newBuilder keeps its interceptor.
         */
        private Builder(FunRequest request) {
            url = request.url;
            method = request.method;
            headers = request.headers.newBuilder();
            body = request.requestBody;
            timeoutMillis = request.timeoutMillis;
            isBackToUIThread = request.isBackToUIThread;
            responseInterceptor = request.responseInterceptor;
        }

        public Builder url(String url) {
            FunChecker.checkNotNull(url, "[FunRequest.Builder] url is null");
            this.url = url;
            return this;
        }

        /**
         * Replaces every existing header with this name, ignoring case; addHeader instead appends
         * a second value.
         */
        public Builder header(String name, String value) {
            headers.set(name, value);
            return this;
        }

        /**
         * Discards headers set earlier on this Builder and starts from a copy of the given set.
         */
        public Builder headers(FunHeader headers) {
            this.headers = headers.newBuilder();
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }

        public Builder removeHeader(String name) {
            headers.removeAll(name);
            return this;
        }

        public Builder timeout(int timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder toUIThread() {
            isBackToUIThread = true;
            return this;
        }

        /**
         * Clears any body set earlier; get(FunRequestBody) keeps GET but attaches a body.
         */
        public Builder get() {
            method = "GET";
            body = null;
            return this;
        }

        public Builder get(FunRequestBody body) {
            method = "GET";
            this.body = body;
            return this;
        }

        public Builder post(FunRequestBody body) {
            method = "POST";
            this.body = body;
            return this;
        }

        public Builder setResponseInterceptor(IFunResponseInterceptor ri) {
            responseInterceptor = ri;
            return this;
        }

        public FunRequest build() {
            // Only the URL is required; a missing method or body is not checked here.
            FunChecker.checkNotNull(url, "FunRequest.Builder.build");
            return new FunRequest(this);
        }
    }
}
