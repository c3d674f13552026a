/*
 * Performs HTTP GET and POST with HttpURLConnection, either on an executor (call) or on the
 * caller's thread (callSync). doGet and doPost configure the connection and record the status
 * code, message and connection on the request's ResponseWrapper. On failure they record code -1
 * and the exception instead. Both end with request.onComplete(), which runs the interceptor and
 * delivers the result. Results meant for the UI thread are posted through a Handler on the main
 * looper.
 */
package com.milavia.sdk.base.http.impl;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.milavia.sdk.base.exceptions.FunException;
import com.milavia.sdk.base.http.FunHeader;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunHttpClient;
import com.milavia.sdk.base.http.interfaces.IFunRequestWorker;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * 使用UrlConnection实现的HTTP客户端
 */
@SuppressWarnings("all")
public final class FunHttpClient implements IFunHttpClient, IFunRequestWorker {

    /**
     * {0} takes the method label and {1} the URL.
     */
    private static final String LOG_URL_FORMAT
            = "[FunHttpClient|{0}] Url: ***************\n----->\n {1} \n<-----";

    /**
     * Null until initClient supplies one, or until the first asynchronous call falls back to
     * ThreadUtil.executor().
     */
    private ExecutorService mExecutor;

    /**
     * Built once from the SDK level and build fingerprint. It is sent only when the request has no
     * User-Agent header.
     */
    private final String mUserAgent = String.format(Locale.ENGLISH, "ObteRex/Android(v%d/%s)", Build.VERSION.SDK_INT, Build.FINGERPRINT);
    private final Handler mUIHandler;

    private ExecutorService executor() {
        if (mExecutor == null) {
            mExecutor = ThreadUtil.executor();
        }
        return mExecutor;
    }

    public FunHttpClient() {
        FunLog.d("[FunHttpClient] userAgent: {0}", mUserAgent);
        // Bound to the main looper explicitly, so the client can be constructed on any thread.
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void initClient(ExecutorService executor) {
        mExecutor = executor;
    }

    @Override
    public void call(FunRequest realRequest, FunCallback callback) {
        RequestWrapper r = new RequestWrapper(this, realRequest, callback);
        executor().execute(r);
    }

    @Override
    public FunResponse callSync(FunRequest realRequest) {
        RequestWrapper r = new RequestWrapper(this, realRequest, null);
        // Blocks the calling thread for the whole request and returns the response produced by the
        // interceptor step.
        return r.execute();
    }

    @Override
    public void doPost(RequestWrapper request) {
        ResponseWrapper response = request.response;
        FunRequestBody body = request.realRequest.body();
        DataOutputStream send = null;
        OutputStream out = null;

        try {
            URL urlObj = new URL(request.realRequest.url());
            FunLog.d(LOG_URL_FORMAT, "Post", request.realRequest.url());
            HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();

            int timeoutMillis = request.realRequest.timeout();
            // The same value bounds connecting and each read. In HttpURLConnection, 0 means no
            // limit.
            conn.setReadTimeout(timeoutMillis);
            conn.setConnectTimeout(timeoutMillis);
            conn.setRequestMethod(request.realRequest.method());
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("accept-encoding", "gzip");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", body.contentType());
            conn.setInstanceFollowRedirects(true);

            // Caller headers are set after the defaults, so a header with the same name, such as
            // Content-Type, replaces the default.
            addHeadersToConnection(conn, request.realRequest.headers());

            // Opening the output stream connects. getResponseCode then sends the written body and
            // waits for the status line.
            out = conn.getOutputStream();
            send = new DataOutputStream(out);
            body.writeTo(send);
            response.setHttpCode(conn.getResponseCode());
            response.setMessage(conn.getResponseMessage());
            response.setHttpUrlConnection(conn);
        } catch (Exception e) {
            e = checkException(e);
            FunLog.w("[FunHttpClient|doPost] sent request failed", e);
            response.setHttpCode(-1);
            response.setHttpException(e);
        } finally {
            // Runs on success and failure alike. Only the request side is closed; the connection
            // stays open for reading the response body.
            FunIOUtil.close(send, out, body);
        }
        // Reached after both outcomes, so the response is delivered either way.
        request.onComplete();
    }

    @Override
    public void doGet(RequestWrapper request) {
        ResponseWrapper response = request.response;
        try {
            FunLog.d(LOG_URL_FORMAT, "Get", request.realRequest.url());
            URL urlObj = new URL(request.realRequest.url());
            HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();

            int timeoutMillis = request.realRequest.timeout();
            conn.setReadTimeout(timeoutMillis);
            conn.setConnectTimeout(timeoutMillis);
            conn.setRequestMethod(request.realRequest.method());
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("accept-encoding", "gzip");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);

            addHeadersToConnection(conn, request.realRequest.headers());

            // getResponseCode connects and sends the GET. For 4xx and 5xx it returns the code
            // rather than throwing.
            response.setHttpCode(conn.getResponseCode());
            response.setMessage(conn.getResponseMessage());
            response.setHttpUrlConnection(conn);
        } catch (Exception e) {
            e = checkException(e);
            FunLog.w("[FunHttpClient|doGet] sent request failed", e);
            response.setHttpCode(-1);
            response.setHttpException(e);
        }
        request.onComplete();
    }

    @Override
    public void sendResponseToUIThread(ResponseWrapper responseWrapper) {
        mUIHandler.post(responseWrapper);
    }

    private void addHeadersToConnection(HttpURLConnection conn, FunHeader headers) {
        int size = headers.size();
        for (int i = 0; i < size; ++i) {
            conn.setRequestProperty(headers.name(i), headers.value(i));
        }

        if (size > 0) {
            FunLog.d("[FunHttpClient] Header: ***************\n----->\n{0} \n<-----", headers);
        }

        if (headers.get("User-Agent") == null) {
            conn.setRequestProperty("User-Agent", mUserAgent);
        }
    }

    private Exception checkException(Exception e) {
        // An UnknownHostException is replaced by a FunException that carries its message and its
        // cause, but not the UnknownHostException itself. Other exceptions pass through unchanged.
        if (e instanceof UnknownHostException) {
            return new FunException(e.getMessage(), e.getCause());
        }
        return e;
    }
}
