/*
 * Wraps the outcome of one HttpURLConnection call for a KGRequest: the status code, the message
 * and the body. The body is read fully into memory, cached as bytes and as a UTF-8 string, and the
 * connection is then dropped. Unless the request chose work-thread callbacks, setConnection reads
 * the body at once; otherwise it is read on first use, or streamed through getInputStream.
 * finish() delivers onResponse for code 200, re-queues the request while retries remain, or
 * delivers onError, posting to the UI thread unless the work thread was chosen.
 */
package com.lorlabex.tools.http;

import android.text.TextUtils;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Objects;

import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class KGResponse {

    private HttpURLConnection connection;

    private String streamToString;

    private byte[] streamBytes;

    /**
     * Stays -1 until setCode runs and is reset to -1 before a retry. Only 200 counts as success in
     * finish and toString.
     */
    private int code = -1;

    private String message;

    private KGRequest request;

    KGResponse() {
    }

    void setCode(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    void setMessage(String message) {
        this.message = message;
    }

    public String message() {
        return message;
    }

    void setConnection(HttpURLConnection connection) {
        this.connection = connection;
        // In work-thread mode the connection is kept open so getInputStream can still reach the
        // body, because reading it here would disconnect it.
        if (request.isOnWorkThread) {
            return;
        }
        streamToString = getStringFromConnection(connection);
    }

    private String getStringFromConnection(HttpURLConnection connection) {
        ByteArrayOutputStream outputStream = toByteArrayOutputStream(connection);
        if (outputStream == null) {
            return null;
        }

        try {
            streamBytes = outputStream.toByteArray();
            return outputStream.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            KGLog.e("[sdk-log]", "[KGResponse|getStringFromConnection]==> outputStream to string failed", e);
        } finally {
            KGTools.closeIO(outputStream);
        }

        return null;
    }

    private ByteArrayOutputStream toByteArrayOutputStream(HttpURLConnection connection) {
        InputStream inputStream = KGHttp.unzipInputStream(connection);

        if (inputStream == null) {
            return null;
        }

        ByteArrayOutputStream outputStream = null;

        try {
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }

            outputStream.flush();
        } catch (Exception e) {
            KGLog.w("[sdk-log-http]", "[KGResponse|toByteArrayOutputStream]==> to ByteArrayOutputStream failed:", e);
        } finally {
            // The connection is disconnected and nulled after any read attempt, even a failed one,
            // so getInputStream throws once the body has been accessed. A read error still returns
            // whatever partial buffer was filled.
            disconnect();
        }

        KGTools.closeIO(inputStream);

        return outputStream;
    }

    public byte[] toByteArray() {
        // Lazily reads the body on first use and caches it; later calls reuse the cached body.
        if (streamToString == null) {
            streamToString = getStringFromConnection(connection);
        }

        byte[] bytes = new byte[0];
        if (streamBytes != null) {
            // A clone is returned so callers cannot alter the cached bytes. An unread or
            // unreadable body gives an empty array, not null.
            bytes = streamBytes.clone();
        }

        return bytes;
    }

    public ByteArrayOutputStream getOutputStream() {
        if (streamToString == null) {
            streamToString = getStringFromConnection(connection);
        }

        if (streamBytes == null) {
            return null;
        }

        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            outputStream.write(streamBytes);

            outputStream.flush();
        } catch (IOException e) {
            KGLog.e("[sdk-log]", "[KGResponse|getOutputStream]", e);
        }

        return outputStream;
    }

    public InputStream getInputStream() {
        // Only usable while the connection is still held. In practice that means work-thread mode,
        // before string(), toByteArray() or getOutputStream() has been called.
        Objects.requireNonNull(connection, "Connection is null, this method must be set to 'KGRequest.backOnThread' to be used");

        try {
            return connection.getInputStream();
        } catch (IOException e) {
            KGLog.w("[sdk-log]", "[KGResponse|getInputStream]==> get inputStream failed", e);
        }

        return null;
    }

    void setRequest(KGRequest request) {
        this.request = request;
    }

    public KGRequest request() {
        return request;
    }

    public String string() {
        if (streamToString == null) {
            streamToString = getStringFromConnection(connection);
        }

        return streamToString;
    }

    public JSONObject toJSONObject() {
        return JsonUtil.buildJSONObject(string());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("url--> ");
        builder.append(request.url);
        builder.append(' ');

        // Calling string() here reads and caches the body if it was not read yet, which also
        // disconnects the connection.
        if (code == 200 && !TextUtils.isEmpty(string())) {
            builder.append("KGResponse:").append(string());
        } else {
            builder.append("KGResponse:").append("{\"code\":").append(code).append(",").append("\"message\":\"").append(message).append("\"}");
        }

        return builder.toString();
    }

    void finish() {
        if (request == null) {
            return;
        }

        if (code == 200) {
            if (request.callback != null) {
                if (request.isOnWorkThread) {
                    request.callback.onResponse(this);
                } else {
                    ThreadUtil.runOnUI(() -> request.callback.onResponse(this));
                }
            }
        } else if (request.maxRetryCount > 0) {
            // The retry budget lives on the shared request, so each failed attempt spends one. For
            // example, with maxRetryCount 1 the first failure retries and the second falls through
            // to onError.
            request.maxRetryCount--;

            // Clears this response's result and cached body so data from the failed attempt is not
            // reused.
            code = -1;
            message = null;
            streamToString = null;
            streamBytes = null;
            KGLog.i("[sdk-log-http]", "[KGResponse|finish]==> retryCount = ", request.maxRetryCount);

            if (request.retryInterval > 0) {
                // A delayed retry is scheduled through ThreadUtil.runOnUI with retryInterval as
                // the delay; without an interval the request is re-added at once.
                ThreadUtil.runOnUI(() -> KGHttp.add(request), request.retryInterval);
            } else {
                KGHttp.add(request);
            }
        } else if (request.callback != null) {
            if (request.isOnWorkThread) {
                request.callback.onError(this);
            } else {
                ThreadUtil.runOnUI(() -> request.callback.onError(this));
            }
        }

        // Releases the connection whatever the outcome. With work-thread callbacks this happens
        // only after onResponse or onError has returned.
        disconnect();
    }

    private void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

}
