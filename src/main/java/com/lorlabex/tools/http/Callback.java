/*
 * Receives a request's outcome; success and error each carry a KGResponse.
 */
package com.lorlabex.tools.http;

/**
 * 请求结果回调
 */
public interface Callback {
    void onResponse(KGResponse response);

    void onError(KGResponse response);
}
