/*
 * Collects the outcome of one HTTP exchange into a FunResponse.Builder and lets the request's
 * interceptor replace the built response. It then runs as a Runnable that hands the result to the
 * callback as a success or a failure. The worker calls the setters, then
 * handleResponseInterceptor, then run(), possibly on the UI thread.
 */
package com.milavia.sdk.base.http.impl;

import com.milavia.sdk.base.exceptions.FunDevTimeException;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.FunResponseBody;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

public final class ResponseWrapper implements Runnable {
    private final FunRequest request;
    private final FunCallback callback;

    /**
     * Only this code decides success. A different code in an interceptor's response does not
     * change it.
     */
    private int httpCode;
    private String httpMessage;
    private FunHttpException httpException;

    private final FunResponse.Builder responseBuilder;

    private FunResponse finalResponse;

    ResponseWrapper(FunRequest request, FunCallback callback) {
        this.request = request;
        this.callback = callback;

        responseBuilder = new FunResponse.Builder();
        responseBuilder.request(request);
    }

    void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
        responseBuilder.httpCode(httpCode);
    }

    void setMessage(String msg) {
        httpMessage = msg;
        responseBuilder.msg(msg);
    }

    void setHttpUrlConnection(HttpURLConnection httpUrlConnection) {
        // When delivery is on the UI thread, the body is read into memory here, so the callback
        // does no network reads there.
        FunResponseBody body = FunResponseBody.create(httpUrlConnection, request.isToUIThread());
        responseBuilder.body(body);
    }

    void setHttpException(Exception e) {
        // Only the first exception is kept. A timeout still overwrites the message.
        if (httpException == null) {
            httpException = new FunHttpException(e);
        }

        if (e instanceof SocketTimeoutException) {
            setMessage(e.getLocalizedMessage());
        }
    }

    void handleResponseInterceptor() {
        if (request.responseInterceptor() == null) {
            finalResponse = responseBuilder.build();
        } else {
            FunResponse originalResponse = responseBuilder.build();
            try {
                finalResponse = request.responseInterceptor().handleResponse(originalResponse);
            } catch (Exception e) {
                FunLog.w("[ResponseRunnable] handle final response error", e);
                // Records code -1, and the fallback response reuses the original body. A
                // FunDevTimeException is still rethrown, after finalResponse is set.
                setHttpCode(-1);
                setHttpException(e);
                setMessage("[ResponseWrapper] handle Interceptor failed");
                finalResponse = createResponseInterceptError(originalResponse);
                if (e instanceof FunDevTimeException) {
                    throw e;
                }
            }
        }
    }

    FunResponse response() {
        return finalResponse;
    }

    @Override
    public void run() {
        try {
            if (isHttpSuccessful()) {
                if (callback != null) {
                    callback.onResponse(finalResponse);
                }
                return;
            }

            if (httpException == null) {
                // Without a thrown exception, for example a 404 with "Not Found", the failure is
                // built from the status message.
                httpException = new FunHttpException(httpMessage);
            }

            // 将解析出来的数据放入Exception中，便于后续处理
            httpException.setResponse(finalResponse);

            if (callback != null) {
                callback.onFailure(httpException);
            }
        } catch (Throwable throwable) {
            // Errors from the callbacks are logged and dropped, except FunDevTimeException.
            FunLog.w("[ResponseWrapper] handle response error", throwable);
            if (throwable instanceof FunDevTimeException) {
                throw throwable;
            }
        } finally {
            // Runs after the callback returns, so a callback must finish with the body before it
            // returns.
            FunIOUtil.close(finalResponse);
        }
    }

    /**
     * Example: 204 succeeds, while 304 and the -1 used for failures do not.
     */
    private boolean isHttpSuccessful() {
        return httpCode >= 200 && httpCode < 300;
    }

    private FunResponse createResponseInterceptError(FunResponse originalResponse) {
        return new FunResponse.Builder()
                .request(originalResponse.request())
                .httpCode(-1)
                .msg("[ResponseWrapper] handle interceptor failed")
                .body(originalResponse.responseBody())
                .build();
    }
}
