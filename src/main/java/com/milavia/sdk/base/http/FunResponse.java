/*
 * Holds the result of an HTTP call: the status code, a message, the originating FunRequest and an
 * IFunResponseBody. The Builder starts the code at DEF_ERR_CODE, so a response whose code was
 * never set does not count as successful. bodyString reads the body once and caches the text, and
 * bodyJson parses that cached text. close passes the body to FunIOUtil.close.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.exceptions.FunDevTimeException;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.Closeable;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * desc   : Http 请求的响应
 */
public final class FunResponse implements Closeable {

    /**
     * 默认的错误码
     */
    public static final int DEF_ERR_CODE = -1;

    private final int httpCode;
    private final FunRequest request;
    private final IFunResponseBody responseBody;
    private final String msg;

    /**
     * 服务端响应，自动进行 UTF-8 转化
     */
    private String bodyString;

    private FunResponse(Builder builder) {
        httpCode = builder.httpCode;
        msg = builder.msg;
        request = builder.request;
        responseBody = builder.body;
    }

    public int httpCode() {
        return httpCode;
    }

    public String msg() {
        return msg;
    }

    public FunRequest request() {
        return request;
    }

    /**
     * The first call reads the body through responseBody.string() and keeps it; later calls return
     * that same string. The result is null when no body was attached.
     */
    public String bodyString() {
        if (responseBody == null) {
            return null;
        }

        if (bodyString == null) {
            bodyString = responseBody.string();
        }
        return bodyString;
    }

    public JSONObject bodyJson() {
        return FunJson.toJObject(bodyString());
    }

    public byte[] bodyBytes() {
        // Unlike bodyString, this and the other body accessors below do not check for a missing
        // body, so they need a non-null responseBody.
        return responseBody.bytes();
    }

    public InputStream bodyStream() {
        // Throws FunDevTimeException when called on the UI thread, so the stream must be read on a
        // background thread.
        if (ThreadUtil.isUIThread()) {
            throw new FunDevTimeException("[FunResponse|bodyStream] Cannot run on the UI thread");
        }
        return responseBody.byteStream();
    }

    public long bodyContentLength() {
        return responseBody.contentLength();
    }

    public String bodyContentType() {
        return responseBody.contentType();
    }

    public boolean isSuccessful() {
        // Only codes from 200 to 299 count as success, so 204 is true and 304 or -1 is false.
        return httpCode >= 200 && httpCode < 300;
    }

    public IFunResponseBody responseBody() {
        return responseBody;
    }

    @Override
    public void close() {
        FunIOUtil.close(responseBody);
    }

    @Override
    public String toString() {
        return "FunResponse{" +
                "httpCode=" + httpCode +
                ", msg='" + msg + '\'' +
                ", request=" + request +
                ", responseBody=" + responseBody +
                '}';
    }

    public static final class Builder {
        FunRequest request;
        /**
         * Stays at -1 unless httpCode() is called, which keeps isSuccessful false for responses
         * built without a status.
         */
        int httpCode = DEF_ERR_CODE;
        String msg;
        IFunResponseBody body;

        public Builder request(FunRequest request) {
            this.request = request;
            return this;
        }

        public Builder httpCode(int httpCode) {
            this.httpCode = httpCode;
            return this;
        }

        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder body(IFunResponseBody body) {
            this.body = body;
            return this;
        }

        public FunResponse build() {
            return new FunResponse(this);
        }
    }
}
