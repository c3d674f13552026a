/*
 * Runs HTTP requests described by KGRequest over HttpURLConnection and reports each result through
 * a KGResponse. add hands the work to ThreadUtil.start, while addToCurrentThread blocks the
 * caller; both build the request and pass it to handleRequest, which picks a sender by method and
 * content type. Every sender asks for gzip, applies caller headers last, and records either the
 * status code and message with the open connection or code -2 with the exception text, then calls
 * response.finish in its finally block. Query-string helpers and unzipInputStream, which unwraps a
 * gzip body, support this flow.
 */
package com.lorlabex.tools.http;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public final class KGHttp {
    /**
     * Charset name used for URL encoding and decoding, the Charset request property and the
     * multipart part headers.
     */
    public static final String UTF_8 = "UTF-8";

    public static final String _TAG = "[sdk-log-http]";

    /**
     * 增加请求
     *
     * @param request {@link KGRequest}
     */
    public static void add(final KGRequest request) {
        // Returns at once; the build and the network call happen in whatever ThreadUtil.start
        // runs, so the KGResponse is the only way to see the outcome.
        ThreadUtil.start(() -> handleRequest(request.build()));
    }

    static void addToCurrentThread(final KGRequest request) {
        // Does the same work synchronously on the caller's thread; on Android the main thread
        // rejects network calls, so use this only from a background thread.
        handleRequest(request.build());
    }

    /** 编码 */
    public static String encode(String value) {
        try {
            // The two-argument form declares UnsupportedEncodingException; the fallback
            // one-argument form uses the platform default charset. Spaces become '+', as in form
            // encoding.
            return URLEncoder.encode(value, UTF_8);
        }
        catch (Exception e) {
            return URLEncoder.encode(value);
        }
    }

    /**
     * 参考 {@link android.net.Uri#getQueryParameter(String)}，返回 URL 解码后的参数值
     *
     * @return String
     */
    public static String getDecodeParameter(String url, String key) {
        try {
            String parameter = getQueryParameter(url, key);

            // An empty or missing parameter yields "", never null; otherwise percent escapes and
            // '+' are decoded, so "a%20b+c" gives "a b c".
            return TextUtils.isEmpty(parameter) ? "" : URLDecoder.decode(parameter, UTF_8);
        }
        catch (UnsupportedEncodingException e) {
            KGLog.w(_TAG, "[KGHttp|getDecodeParameter]==> url: " + url + " & key=" + key, e);
        }
        return "";
    }

    /**
     * 根据字符串Key，解析获取URL中对应的参数。
     * <p>
     * Url: "fdg?abc=123&ddd=234&key=value&name=who";
     * <p>
     * getQueryParameter("fdg?abc=123&ddd=234&key=value&name=who","key") return "value"
     *
     * @return String
     */
    public static String getQueryParameter(String url, String key) {
        // A null or empty url or key gives "", as does every other miss in this method.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return "";
        }

        // Without a '?' there is no query to search, so "abc=1" with key "abc" gives "".
        int queryStart = url.indexOf("?");
        // url中必须有 ? 才能继续查找
        if (queryStart < 0) {
            return "";
        }

        // key 必须出现在 ? 之后
        int keyIndex = url.indexOf(key, queryStart + 1);
        // The key must start a parameter (after '?' or '&') and be followed by '=', so key "e"
        // does not match inside "name".
        while (keyIndex >= 0) {
            // keyIndex is at least queryStart + 1, so keyIndex - 1 is never negative here.
            char before = url.charAt(keyIndex - 1);
            int after = keyIndex + key.length();
            // For "fdg?abc=123&name=who&e=5" and key "e", the first hit is the 'e' inside "name",
            // preceded by 'm', so it is skipped; the next hit at index 21 follows '&' and precedes
            // '=', so the loop stops there.
            if ((before == '?' || before == '&') && after < url.length() && url.charAt(after) == '=') {
                break;
            }
            keyIndex = url.indexOf(key, keyIndex + 1);
        }
        // A key that never matches leaves keyIndex at -1, which this check turns into "".
        if (keyIndex <= queryStart) {
            return "";
        }

        int keyIndexEnd = keyIndex + key.length();
        int urlLength = url.length();
        // Handles a key with nothing after its '=': in "a?k=" with key "k", keyIndexEnd is 3 and 3
        // + 1 equals the length 4, so the result is "".
        if (keyIndexEnd + 1 >= urlLength) {
            return "";
        }

        StringBuilder result = new StringBuilder();

        // Copies from just after '=' up to the next '&' or the end of the url and returns the raw,
        // undecoded text, so "e=5" in the example above gives "5".
        for (int i = keyIndexEnd + 1; i < urlLength; i++) {
            char c = url.charAt(i);
            if (c == '&') {
                return result.toString();
            }
            result.append(c);
        }

        return result.toString();
    }

    // region ---------------- handle request ----------------

    private static void handleRequest(KGRequest request) {
        // Dispatch compares exact strings, so the request's content type must match one of these
        // values character for character, including any charset suffix.
        if ("POST".equals(request.requestMethod)) {
            String contentType = request.requestBody.contentType;

            // Only this exact form type with the UTF-8 suffix is handled; plain
            // "application/x-www-form-urlencoded" matches no branch.
            if ("application/x-www-form-urlencoded; charset=UTF-8".equals(contentType)) {
                doRequestKeyAndValue(request);
            }
            else if ("multipart/form-data".equals(contentType)) {
                doPostKeyValueAndFiles(request);
            }
            else if ("application/json".equals(contentType) || "application/json; charset=UTF-8".equals(contentType)) {
                doRequestJson(request);
            }
        }
        else if ("GET".equals(request.requestMethod)) {
            doGet(request.build());
        }
    }

    /**
     * Posts params as a urlencoded form body. params is a flat list of alternating keys and
     * values, so it must have even length; an odd length throws inside the loop and the request
     * ends with code -2.
     */
    private static void doRequestKeyAndValue(KGRequest request) {
        KGResponse response = new KGResponse();
        response.setRequest(request);

        HttpURLConnection connection = null;
        OutputStream os = null;
        DataOutputStream dos = null;

        try {
            URL url = new URL(request.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(request.timeout);
            connection.setConnectTimeout(request.timeout);
            connection.setRequestMethod(request.requestMethod);
            connection.setRequestProperty("Charset", KGHttp.UTF_8);
            connection.setRequestProperty("accept-encoding", "gzip");
            connection.setRequestProperty("connection", "keep-alive");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", request.requestBody.contentType);

            connection.setInstanceFollowRedirects(true);

            // addHeaders runs after the defaults, so a caller header with the same name, such as
            // Content-Type, replaces the value set above.
            addHeaders(connection, request.headers);

            // getOutputStream opens the connection, and request properties can no longer be set
            // after that, so all of them are set above.
            os = connection.getOutputStream();
            dos = new DataOutputStream(os);

            ArrayList<String> params = request.requestBody.params;

            if (params != null && !params.isEmpty()) {
                StringBuilder paramStringBuilder = new StringBuilder(512);
                StringBuilder logParam = new StringBuilder(512);
                logParam.append("[KGHttp|doRequestKeyAndValue]==> url:\n");
                logParam.append(request.url);
                logParam.append("\nparams:\n");
                // Steps two entries at a time; for ["a","1","b","2"] the builder holds "a=1&b=2&"
                // before the trailing '&' is cut.
                for (int i = 0; i < params.size(); i += 2) {
                    String key = params.get(i);
                    // Only values are percent-encoded and keys go out as given; a value "a b&c"
                    // becomes "a+b%26c", so the '&' cannot split the pair.
                    String value = URLEncoder.encode(params.get(i + 1), KGHttp.UTF_8);

                    paramStringBuilder.append(key);
                    paramStringBuilder.append('=');
                    paramStringBuilder.append(value);
                    paramStringBuilder.append('&');

                    logParam.append(key);
                    logParam.append('=');
                    logParam.append(value);
                    logParam.append('\n');
                }
                // 最后删除最后一个 &
                paramStringBuilder.setLength(paramStringBuilder.length() - 1);
                KGLog.d(KGHttp._TAG, logParam.toString());

                // writeBytes keeps only the low byte of each char; encoded values are ASCII, so
                // the body is exact as long as the keys are ASCII too.
                dos.writeBytes(paramStringBuilder.toString());
                dos.flush();
            }
            else {
                KGLog.d(KGHttp._TAG, "[KGHttp|doRequestKeyAndValue]==> params is null & url:\n" + request.url);
            }

            // Reading the status waits for the server's reply; on success the connection is handed
            // to the response without being disconnected here.
            response.setCode(connection.getResponseCode());
            response.setMessage(connection.getResponseMessage());
            response.setConnection(connection);
        }
        catch (Exception e) {
            KGLog.w(KGHttp._TAG,"KGHttp.doRequestKeyAndValue Exception", e);
            // Code -2 marks any local failure, such as a bad url, an I/O error, a timeout or
            // odd-length params, and the exception text takes the place of the HTTP message.
            response.setCode(-2);
            response.setMessage(e.toString());
        }
        finally {
            // Runs whether or not the request failed; response.finish comes last so it sees the
            // final code and message.
            KGTools.closeIO(dos, os);
            response.finish();
        }
    }

    /**
     * post key-value、file
     *
     * @param request
     */
    private static void doPostKeyValueAndFiles(KGRequest request) {
        // A fresh random UUID serves as the part delimiter for this request; it must not occur
        // inside any part body, and a random value makes that unlikely.
        String BOUNDARY = UUID.randomUUID().toString();
        String PREFIX = "--";
        String LINE_END = "\r\n";

        byte[] lineEndBytes = LINE_END.getBytes();

        KGResponse response = new KGResponse();
        response.setRequest(request);

        HttpURLConnection connection = null;
        OutputStream os = null;
        DataOutputStream dos = null;

        try {
            URL url = new URL(request.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(request.timeout);
            connection.setConnectTimeout(request.timeout);
            connection.setRequestMethod(request.requestMethod);
            connection.setRequestProperty("Charset", KGHttp.UTF_8);
            connection.setRequestProperty("connection", "keep-alive");
            // The boundary is declared in the Content-Type header; a caller header named
            // Content-Type would replace this value, because addHeaders runs afterwards.
            connection.setRequestProperty("Content-Type", request.requestBody.contentType + ";boundary=" + BOUNDARY);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("accept-encoding", "gzip");
            // Chunked streaming sends the body in 50 KiB chunks without needing its total length
            // first, so large files are not buffered whole in memory.
            connection.setChunkedStreamingMode(50 * 1024);

            connection.setInstanceFollowRedirects(true);

            addHeaders(connection, request.headers);

            os = connection.getOutputStream();
            dos = new DataOutputStream(os);

            // A leading CRLF before the first delimiter forms an empty preamble, which multipart
            // parsers ignore.
            dos.write(lineEndBytes);

            StringBuilder paramStringBuilder = new StringBuilder(1024);
            ArrayList<String> params = request.requestBody.params;
            if (params != null && !params.isEmpty()) {
                int size = params.size();
                StringBuilder logParam = new StringBuilder(1024);
                logParam.append("[KGHttp|doPostKeyValueAndFiles]==> url:\n");
                logParam.append(request.url);
                logParam.append("\nparams:\n");

                paramStringBuilder.setLength(0);

                // For each text pair, appends "--<boundary>", the Content-Disposition,
                // Content-Type and transfer-encoding lines, a blank line, the raw value and CRLF;
                // values are not encoded, and all text parts are written in one write after the
                // loop.
                for (int i = 0; i < size; i += 2) {
                    String key = params.get(i);
                    String value = params.get(i + 1);

                    paramStringBuilder.append(PREFIX)
                                      .append(BOUNDARY)
                                      .append(LINE_END)
                                      .append("Content-Disposition: form-data; name=\"")
                                      .append(key)
                                      .append('"')
                                      .append(LINE_END)
                                      .append("Content-Type: text/plain; charset=")
                                      .append(KGHttp.UTF_8)
                                      .append(LINE_END)
                                      .append("Content-Transfer-Encoding: 8bit")
                                      .append(LINE_END)
                                      .append(LINE_END)
                                      .append(value)
                                      .append(LINE_END);

                    logParam.append(key);
                    logParam.append('=');
                    logParam.append(value);
                    logParam.append('\n');
                }

                // getBytes() uses the platform default charset, which on Android is UTF-8 and
                // matches the charset declared in the part headers.
                dos.write(paramStringBuilder.toString().getBytes());
                KGLog.d(KGHttp._TAG, logParam.toString());
            }
            else {
                KGLog.i(KGHttp._TAG, "[KGHttp|doPostKeyValueAndFiles] params is null & url:\n", request.url);
            }

            // fileParams alternate a String field name with a File or Uri; a value of any other
            // type is skipped without writing a part, and a non-String name throws
            // ClassCastException, ending the request with code -2.
            ArrayList<Object> fileParams = request.requestBody.fileParams;
            if (fileParams != null && !fileParams.isEmpty()) {
                int size = fileParams.size();
                for (int i = 0; i < size; i += 2) {
                    String key = (String) fileParams.get(i);

                    Object fileObj = fileParams.get(i + 1);
                    if (fileObj instanceof File) {
                        File file = (File) fileObj;

                        // Reuses the builder for this part's header only, since the text parts
                        // were already written.
                        paramStringBuilder.setLength(0);
                        paramStringBuilder.append(PREFIX)
                                          .append(BOUNDARY)
                                          .append(LINE_END)
                                          .append("Content-Disposition: form-data; name=\"")
                                          .append(key)
                                          .append("\"; filename=\"")
                                          .append(file.getName())
                                          .append('"')
                                          .append(LINE_END)
                                          .append("Content-Type: application/octet-stream; charset=")
                                          .append(KGHttp.UTF_8)
                                          .append(LINE_END)
                                          .append(LINE_END);

                        dos.write(paramStringBuilder.toString().getBytes());

                        // Copies the file through a 1 KiB buffer straight into the chunked stream,
                        // then ends the part with CRLF; the filename sent is file.getName().
                        FileInputStream fis = new FileInputStream(file);
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = fis.read(buffer)) != -1) {
                            // 从输出流中，写入数据到服务端
                            dos.write(buffer, 0, length);
                        }

                        dos.write(lineEndBytes);
                        KGTools.closeIO(fis);
                        KGLog.v(KGHttp._TAG, "[KGHttp|doPostKeyValueAndFiles] read file end: ", file);
                    }
                    else if (fileObj instanceof Uri) {
                        Uri fileUri = (Uri) fileObj;

                        paramStringBuilder.setLength(0);
                        // The filename is the Uri's last path segment; if that is null, append
                        // writes the text "null".
                        paramStringBuilder.append(PREFIX)
                                          .append(BOUNDARY)
                                          .append(LINE_END)
                                          .append("Content-Disposition: form-data; name=\"")
                                          .append(key)
                                          .append("\"; filename=\"")
                                          .append(fileUri.getLastPathSegment())
                                          .append('"')
                                          .append(LINE_END)
                                          .append("Content-Type: application/octet-stream; charset=")
                                          .append(KGHttp.UTF_8)
                                          .append(LINE_END)
                                          .append(LINE_END);

                        dos.write(paramStringBuilder.toString().getBytes());

                        // The Uri is opened read-only through the app's ContentResolver;
                        // openFileDescriptor throws FileNotFoundException when it cannot be
                        // opened, which ends the request with code -2.
                        ParcelFileDescriptor parcelFileDescriptor = KGTools.getAppContext()
                                .getContentResolver().openFileDescriptor(fileUri, "r");
                        FileInputStream fis = new FileInputStream(parcelFileDescriptor.getFileDescriptor());

                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = fis.read(buffer)) != -1) {
                            // 从输出流中，写入数据到服务端
                            dos.write(buffer, 0, length);
                        }

                        dos.write(lineEndBytes);
                        // Closes both the descriptor and the stream reading from it once the
                        // part's closing CRLF is written.
                        KGTools.closeIO(parcelFileDescriptor, fis);
                        KGLog.v(KGHttp._TAG, "[KGHttp|doPostKeyValueAndFiles] read file end: ", fileUri);
                    }
                }
            }
            else {
                KGLog.d(KGHttp._TAG, "[KGHttp|doPostKeyValueAndFiles] fileParams is null");
            }

            // The final "--<boundary>--" line closes the multipart body; without it the body is
            // not a complete multipart message.
            dos.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
            dos.flush();

            // Reading the status waits for the server's reply to the whole body.
            response.setCode(connection.getResponseCode());
            response.setMessage(connection.getResponseMessage());
            response.setConnection(connection);
        }
        catch (Exception e) {
            KGLog.w(KGHttp._TAG,"KGHttp.doPostKeyValueAndFiles Exception", e);
            response.setCode(-2);
            response.setMessage(e.toString());
        }
        finally {
            KGTools.closeIO(dos, os);
            response.finish();
        }
    }

    private static void doRequestJson(KGRequest request) {
        // The URL and full JSON body are logged before any connection is made, so they appear in
        // the log even when the request fails.
        KGLog.d(KGHttp._TAG, new StringBuilder(64 + StrUtil.length(request.url) + StrUtil.length(request.requestBody.json))
                .append("[KGHttp|doRequestJson]==> ")
                .append("url:").append('\n')
                .append(request.url).append('\n')
                .append("params:").append('\n')
                .append(request.requestBody.json)
                .toString());

        KGResponse response = new KGResponse();
        response.setRequest(request);

        HttpURLConnection connection;
        OutputStream os = null;

        try {
            URL url = new URL(request.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(request.timeout);
            connection.setConnectTimeout(request.timeout);
            connection.setRequestMethod(request.requestMethod);
            connection.setRequestProperty("Charset", KGHttp.UTF_8);
            connection.setRequestProperty("accept-encoding", "gzip");
            connection.setRequestProperty("connection", "keep-alive");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", request.requestBody.contentType);

            connection.setInstanceFollowRedirects(true);

            addHeaders(connection, request.headers);

            os = connection.getOutputStream();
            // json.getBytes() uses the platform default charset; a null or empty json still sends
            // the request with a zero-length body.
            String json = request.requestBody.json;
            if (!TextUtils.isEmpty(json)) {
                os.write(json.getBytes());
            }
            else {
                KGLog.d(KGHttp._TAG, "[KGHttp|doRequestKeyAndValue]==> json is null & url:\n" + request.url);
                os.write(new byte[0]);
            }
            os.flush();

            response.setCode(connection.getResponseCode());
            response.setMessage(connection.getResponseMessage());
            response.setConnection(connection);
        }
        catch (Exception e) {
            KGLog.w(KGHttp._TAG, "KGHttp.doRequestJson Exception", e);
            response.setCode(-2);
            response.setMessage(e.toString());
        }
        finally {
            // Only the output stream is closed here; on success the connection was handed to the
            // response.
            KGTools.closeIO(os);
            response.finish();
        }
    }

    /**
     * Puts params into the query string instead of a body; no output stream is opened.
     */
    private static void doGet(KGRequest request) {
        KGResponse response = new KGResponse();
        response.setRequest(request);

        try {
            StringBuilder paramSb = new StringBuilder(request.url);
            ArrayList<String> params = request.requestBody.params;
            if (params != null && !params.isEmpty()) {
                // '?' is appended unconditionally, so the base url must not already carry a query.
                paramSb.append('?');
                for (int i = 0; i < params.size(); i += 2) {
                    if (request.isUseEncode) {
                        paramSb.append(params.get(i))
                               .append('=')
                               .append(URLEncoder.encode(params.get(i + 1), KGHttp.UTF_8))
                               .append('&');
                    }
                    else {
                        paramSb.append(params.get(i))
                               .append('=')
                               .append(params.get(i + 1))
                               .append('&');
                    }
                }
                // Drops the trailing '&' left by the loop.
                paramSb.setLength(paramSb.length() - 1);
            }

            String targetUrl = paramSb.toString();

            KGLog.d("[sdk-log-http|KGHttp|doGet]", targetUrl);

            URL url = new URL(targetUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(request.requestMethod);
            connection.setConnectTimeout(request.timeout);
            connection.setReadTimeout(request.timeout);
            connection.setRequestProperty("Charset", KGHttp.UTF_8);
            connection.setUseCaches(false);
            connection.setRequestProperty("accept-encoding", "gzip");

            connection.setInstanceFollowRedirects(true);

            addHeaders(connection, request.headers);

            // A GET sends no body; getResponseCode connects, sends the request line and headers,
            // and waits for the status.
            response.setCode(connection.getResponseCode());
            response.setMessage(connection.getResponseMessage());
            response.setConnection(connection);
        }
        catch (Exception e) {
            KGLog.w("[sdk-log]", "KGHttp.doRequestJson Exception", e);
            response.setCode(-2);
            response.setMessage(e.toString());
        }
        finally {
            response.finish();
        }
    }

    // endregion

    // region ---------------- stream utils ----------------

    static InputStream unzipInputStream(HttpURLConnection connection) {
        InputStream mIS;
        try {
            mIS = connection.getInputStream();
        } catch (Exception e) {
            KGLog.d(_TAG, "[KGHttp | unzipInputStream] ==> get input stream failed:", e);
            return null;
        }

        String contentEncoding = connection.getContentEncoding();

        // The match ignores case, so "GZIP" also triggers unwrapping; a missing Content-Encoding
        // leaves the stream as it is.
        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            KGLog.v(_TAG, "[KGHttp | unzipInputStream] ==> need unzip InputStream");
            try {
                // GZIPInputStream reads the gzip header in its constructor, so a malformed header
                // fails here, and the stream that was already obtained is returned instead.
                mIS = new GZIPInputStream(mIS);
            }
            catch (Exception e) {
                KGLog.d(_TAG, "[KGHttp | unzipInputStream] ==> unzip input stream failed:", e);
            }
        }

        return mIS;
    }

    // endregion

    private static void addHeaders(HttpURLConnection connection, ArrayList<String> headers) {
        // headers alternate name and value, so an odd-length list throws on the last get.
        // setRequestProperty replaces any earlier value for the same name instead of adding a
        // second one.
        if (headers != null && !headers.isEmpty()) {
            for (int i = 0; i < headers.size(); i += 2) {
                connection.setRequestProperty(headers.get(i), headers.get(i + 1));
            }
        }
    }
}
