/*
 * Checked exception for a failed HTTP call that can carry the FunResponse. Callers attach the
 * response with setResponse after construction, and the accessors read the status code, message
 * and body from it.
 */
package com.milavia.sdk.base.exceptions;

import com.milavia.sdk.base.http.FunResponse;

/**
 * Http 请求异常，保存有 Response 对象
 */
public final class FunHttpException extends Exception {

    private FunResponse mResponse;

    public FunHttpException(String message) {
        super(message);
    }

    public FunHttpException(Throwable cause) {
        super(cause);
    }

    public void setResponse(FunResponse response){
        mResponse = response;
    }

    public FunResponse response() {
        return mResponse;
    }

    /**
     * @return Http 的错误码
     */
    public int httpCode() {
        // httpCode, bodyString and httpInfo all dereference mResponse, so setResponse must first
        // have been given a non-null response.
        return mResponse.httpCode();
    }

    /**
     * @return 请求的服务端结果
     */
    public String bodyString() {
        return mResponse.bodyString();
    }

    /**
     * 返回异常的 Http 请求信息
     */
    public String httpInfo() {
        return "httpCode:[" + mResponse.httpCode() + "], httpMsg:[" + mResponse.msg()
                + "], body:[" + bodyString() + "]";
    }
}
