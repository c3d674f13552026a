/*
 * Wraps the reply of an HttpURLConnection as a body that is read from the connection only once.
 * Content type and Content-Length are captured at construction. The payload is either read eagerly
 * into a byte array or later through InputStreamWrapper, which picks the success or error stream
 * and unzips gzip. The isParsed flag is shared by string(), bytes() and byteStream(), so only one
 * of them reaches the connection. close() disconnects the connection.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.exceptions.FunIllegalCallApiException;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public final class FunResponseBody implements IFunResponseBody {

    private final HttpURLConnection conn;
    private final String contentType;
    private final long contentLength;

    /**
     * Filled only when create was asked to read eagerly. While it is non-null, string() and
     * bytes() return from it without the parse check, so they can be called repeatedly.
     */
    private final byte[] bytes;

    /**
     * Set on the first read of the connection. A second read then throws
     * FunIllegalCallApiException instead of returning an already drained stream.
     */
    private boolean isParsed;

    private FunResponseBody(HttpURLConnection conn, boolean readBytes) {
        this.conn = conn;
        this.contentType = conn.getContentType();
        this.contentLength = FunHttpHelper.responseContentLength(conn);
        // While the constructor runs, this field is still null, so bytes() goes to the connection,
        // marks the body as parsed and drains it here. After this, byteStream() throws.
        this.bytes = readBytes ? bytes() : null;
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public String contentType() {
        return contentType;
    }

    @Override
    public String string() {
        if (bytes != null) {
            // Decoded as UTF-8 whatever charset the Content-Type names.
            return new String(bytes, FunIOUtil.UTF8_CHARSET);
        }

        checkParsedAndSet();
        return FunIOUtil.readString(new InputStreamWrapper(this));
    }

    @Override
    public byte[] bytes() {
        if (bytes != null) return bytes;

        checkParsedAndSet();
        return FunIOUtil.toByteArray(new InputStreamWrapper(this));
    }

    @Override
    public InputStream byteStream() {
        checkParsedAndSet();
        return new InputStreamWrapper(this);
    }

    void checkParsedAndSet() {
        if (isParsed) {
            throw new FunIllegalCallApiException("[FunResponseBody] Disallow repeated parsing");
        }
        isParsed = true;
    }

    @Override
    public String toString() {
        return "FunResponseBody{" +
                "contentType='" + contentType + '\'' +
                ", contentLength=" + contentLength +
                '}';
    }

    @Override
    public void close() {
        FunLog.d("********** FunResponseBody # close **********");
        // A null connection means there is nothing to release.
        if (conn == null) {
            return;
        }
        try {
            conn.disconnect();
        } catch (Throwable throwable) {
            FunLog.e("[FunResponseBody|close] close connection failed", throwable);
        }
    }

    private static class InputStreamWrapper extends InputStream {

        private InputStream mInputStream;

        private final FunResponseBody mBody;

        private InputStreamWrapper(FunResponseBody funResponseBody) {
            this.mBody = funResponseBody;
            InputStream readStream;
            // HttpURLConnection.getInputStream throws for error statuses such as 404 or 500, so
            // the error stream is used instead. That stream can itself be null when the reply has
            // no body.
            try {
                readStream = mBody.conn.getInputStream();
            } catch (Exception e) {
                readStream = mBody.conn.getErrorStream();
            }

            String header = mBody.conn.getContentEncoding();

            // The header is lowercased so "GZIP" also matches. If the GZIPInputStream constructor
            // fails, for example on a body too short for a gzip header, mInputStream stays null
            // and falls through to the empty stream below.
            if (readStream != null && header != null && "gzip".equals(header.toLowerCase(Locale.ENGLISH))) {
                try {
                    mInputStream = new GZIPInputStream(readStream);
                } catch (Exception e) {
                    FunLog.d("[FunResponseBody|InputStreamWrapper] unzip stream failed");
                }
            } else {
                mInputStream = readStream;
            }

            // Gives every delegating method below a stream, so an absent or unreadable body reads
            // as zero bytes instead of throwing NullPointerException.
            if (mInputStream == null) {
                mInputStream = new ByteArrayInputStream(new byte[0]);
            }
        }

        @Override
        public int read() throws IOException {
            return mInputStream.read();
        }

        @Override
        public int read(byte[] b) throws IOException {
            return mInputStream.read(b);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return mInputStream.read(b, off, len);
        }

        @Override
        public long skip(long n) throws IOException {
            return mInputStream.skip(n);
        }

        @Override
        public int available() throws IOException {
            return mInputStream.available();
        }

        @Override
        public void close() {
            FunIOUtil.close(mInputStream, mBody);
        }

        @Override
        public synchronized void mark(int readLimit) {
            mInputStream.mark(readLimit);
        }

        @Override
        public synchronized void reset() throws IOException {
            mInputStream.reset();
        }

        @Override
        public boolean markSupported() {
            return mInputStream.markSupported();
        }
    }

    /**
     * With readBytes true, the whole body is downloaded on the calling thread before this returns.
     */
    public static FunResponseBody create(HttpURLConnection conn, boolean readBytes) {
        return new FunResponseBody(conn, readBytes);
    }
}
