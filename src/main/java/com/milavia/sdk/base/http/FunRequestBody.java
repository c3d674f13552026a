/*
 * Defines the body contract, which is a length, a content type and writing to an output stream,
 * together with factories for common payloads. The JSON and text bodies encode their string as
 * UTF-8 once and reuse those bytes. The gzip bodies compress their input on each write. The two
 * multipart bodies stream files or IFileInfo items between boundary lines. close does nothing by
 * default, and subclasses may override it.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunChecker;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.MediaFileUtil;
import com.milavia.sdk.base.walle.IFileInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/**
 * Http body 进行网络传输
 */
public abstract class FunRequestBody implements Closeable {
    /**
     * The {0} placeholder takes a label and {1} the body text; both are filled by FunLog.d when a
     * body is logged.
     */
    protected static final String LOG_FORMAT = "{0}: ***************\n----->\n {1} \n<-----";

    /**
     * Json 类型
     * 用于常规的 Json 请求
     *
     * @param json Json 内容
     */
    public static FunRequestBody createJsonBody(final String json) {
        FunChecker.checkNotNull(json, "[FunRequestBody|createJsonBody] json is null");

        // The bytes are encoded lazily by whichever of contentLength or writeTo runs first, and
        // then reused by the other.
        return new FunRequestBody() {
            private byte[] bytes;

            @Override
            public long contentLength() {
                if (bytes == null) {
                    bytes = json.getBytes(FunIOUtil.UTF8_CHARSET);
                }
                return bytes.length;
            }

            @Override
            public void writeTo(OutputStream os) throws IOException {
                FunLog.d(LOG_FORMAT, "[FunRequestBody] Json", json);
                if (bytes == null) {
                    bytes = json.getBytes(FunIOUtil.UTF8_CHARSET);
                }
                os.write(bytes);
                os.flush();
            }

            @Override
            public String toString() {
                return "JsonBody{" +
                        "json=" + json +
                        ", contentType=" + contentType() +
                        '}';
            }

            @Override
            public String contentType() {
                return "application/json; charset=utf-8";
            }
        };
    }

    /**
     * Gzip 类型
     * 将文本内容压缩后传输
     *
     * @param input 文本内容
     */
    public static FunRequestBody createGzipBody(final String input) {
        FunChecker.checkNotNull(input, "[FunRequestBody|createGzipBody] input is null");

        return new FunRequestBody() {
            @Override
            public long contentLength() {
                return 0;
            }

            // The gzip trailer is only written when the stream is finished or closed, so the close
            // step is what completes the compressed data. Closing a GZIPOutputStream also closes
            // the underlying stream os. This body reports length 0 because the compressed size is
            // not computed ahead of writing.
            @Override
            public void writeTo(OutputStream os) throws IOException {
                // 对输入内容进行 Gzip 压缩后传输
                GZIPOutputStream zip = new GZIPOutputStream(os);
                zip.write(input.getBytes(FunIOUtil.UTF8_CHARSET));
                zip.flush();
                FunIOUtil.close(zip);
            }

            @Override
            public String contentType() {
                return "text/plain; charset=UTF-8";
            }
        };
    }

    /**
     * Gzip 类型
     * 将字节内容压缩后传输
     *
     * @param bytes 字节内容
     */
    public static FunRequestBody createGzipBody(final byte[] bytes) {
        // Same as the String variant, but it compresses the given bytes as they are, with no
        // character encoding step.
        FunChecker.checkNotNull(bytes, "[FunRequestBody|createGzipBody] bytes is null");

        return new FunRequestBody() {
            @Override
            public long contentLength() {
                return 0;
            }

            @Override
            public void writeTo(OutputStream os) throws IOException {
                // 对输入内容进行 Gzip 压缩后传输
                GZIPOutputStream zip = new GZIPOutputStream(os);
                zip.write(bytes);
                zip.flush();
                FunIOUtil.close(zip);
            }

            @Override
            public String contentType() {
                return "text/plain; charset=UTF-8";
            }
        };
    }

    /**
     * Text 类型
     * 用于常规的文本请求
     *
     * @param text 文本内容
     */
    public static FunRequestBody createTextBody(final String text) {
        FunChecker.checkNotNull(text, "[FunRequestBody|createTextBody] text is null");

        // Mirrors the JSON body: the UTF-8 bytes are cached on first use and shared by
        // contentLength and writeTo.
        return new FunRequestBody() {
            private byte[] bytes;

            @Override
            public long contentLength() {
                if (bytes == null) {
                    bytes = text.getBytes(FunIOUtil.UTF8_CHARSET);
                }
                return bytes.length;
            }

            @Override
            public void writeTo(OutputStream os) throws IOException {
                FunLog.d(LOG_FORMAT, "[FunRequestBody] text", text);
                if (bytes == null) {
                    bytes = text.getBytes(FunIOUtil.UTF8_CHARSET);
                }
                os.write(bytes);
                os.flush();
            }

            @Override
            public String toString() {
                return "TextBody{" +
                        "text=" + text +
                        ", contentType=" + contentType() +
                        '}';
            }

            @Override
            public String contentType() {
                return "text/plain; charset=utf-8";
            }
        };
    }

    /**
     * FILE 类型
     * 以 multipart 形式上传文件
     *
     * @param files 要上传的文件
     */
    public static FunRequestBody createFileBody(final List<File> files) {
        // One random boundary per body, created when the factory is called, so contentType and
        // writeTo always use the same value.
        final String boundary = UUID.randomUUID().toString();

        FunChecker.checkNotNull(files, "[FunRequestBody|createFileBody] filePath is null");

        return new FunRequestBody() {
            @Override
            public long contentLength() {
                return 0;
            }

            @Override
            public String contentType() {
                return "multipart/form-data;charset=UTF-8;boundary=" + boundary;
            }

            @Override
            public void writeTo(OutputStream os) throws IOException {
                // Each file becomes one part: a "--boundary" line, a Content-Disposition line with
                // field name files[] and the file name, a Content-Type line, a blank line, the raw
                // bytes and then a CRLF. An empty list writes only the closing delimiter.
                byte[] crlf = "\r\n".getBytes();
                StringBuilder sb = new StringBuilder(1024);

                int len = files.size();
                for (int i = 0; i < len; i++) {
                    File file = files.get(i);
                    sb.setLength(0);
                    sb.append("--");
                    sb.append(boundary);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"");
                    sb.append("files[]");
                    sb.append("\"; filename=\"");
                    sb.append(file.getName());
                    sb.append('"').append("\r\n");
                    sb.append("Content-Type: ");
                    // Images and videos get the type from MediaFileUtil.getFileMineType, and
                    // everything else is sent as application/octet-stream; both are followed by ";
                    // charset=UTF-8".
                    if (MediaFileUtil.isImageFileType(file.getPath()) || MediaFileUtil.isVideoFileType(file.getPath())) {
                        sb.append(MediaFileUtil.getFileMineType(file.getPath())).append("; charset=");
                    } else {
                        sb.append("application/octet-stream; charset=");
                    }
                    sb.append("UTF-8").append("\r\n");
                    sb.append("\r\n");

                    FunLog.d("createFileBody", "sb:" + sb.toString());
                    FunLog.d("createFileBody", "file path:" + file.getAbsolutePath());
                    os.write(sb.toString().getBytes());

                    // 开始文件内容
                    FileInputStream fis = new FileInputStream(file);
                    byte[] bytes = new byte[1024];
                    int readCount;
                    // The file is copied in 1024-byte chunks, so it is never loaded into memory
                    // all at once.
                    while ((readCount = fis.read(bytes)) != -1) {
                        os.write(bytes, 0, readCount);
                    }
                    os.write(crlf);
                    FunIOUtil.close(fis);
                }

                // --boundary--\r\n
                os.write(("--" + boundary + "--\r\n").getBytes());
                os.flush();
            }
        };
    }

    /**
     * FILE 类型
     * 以 multipart 形式上传文件
     *
     * @param infoList 要上传的文件信息
     */
    public static FunRequestBody createFileInfoBody(final List<IFileInfo> infoList) {
        // Builds the same multipart layout as createFileBody, but reads from IFileInfo items
        // instead of File objects.
        final String boundary = UUID.randomUUID().toString();

        FunChecker.checkNotNull(infoList, "[FunRequestBody|createFileBody] infoList is null");

        return new FunRequestBody() {
            @Override
            public long contentLength() {
                return 0;
            }

            @Override
            public String contentType() {
                return "multipart/form-data;charset=UTF-8;boundary=" + boundary;
            }

            @Override
            public void writeTo(OutputStream os) throws IOException {
                byte[] crlf = "\r\n".getBytes();
                StringBuilder sb = new StringBuilder(1024);

                infoList.size();
                for (IFileInfo info : infoList) {
                    sb.setLength(0);
                    sb.append("--");
                    sb.append(boundary);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"");
                    sb.append("infoList[]");
                    sb.append("\"; filename=\"");
                    sb.append(info.getName());
                    sb.append('"').append("\r\n");
                    sb.append("Content-Type: ");
                    // The image/video test uses info.getFileType(), while the Content-Type value
                    // comes from info.getMimeType().
                    if (MediaFileUtil.isImageFileType(info.getFileType()) || MediaFileUtil.isVideoFileType(info.getFileType())) {
                        sb.append(info.getMimeType()).append("; charset=");
                    } else {
                        sb.append("application/octet-stream; charset=");
                    }
                    sb.append("UTF-8").append("\r\n");
                    sb.append("\r\n");

                    FunLog.d("createFileBody", "sb:" + sb.toString());
                    FunLog.d("createFileBody", "file path:" + info.getStringPath());
                    os.write(sb.toString().getBytes());

                    // 开始文件内容
                    InputStream is = info.openInputStream();
                    byte[] bytes = new byte[1024];
                    int readCount;
                    while ((readCount = is.read(bytes)) != -1) {
                        os.write(bytes, 0, readCount);
                    }
                    os.write(crlf);
                    FunIOUtil.close(is, info);
                }

                // --boundary--\r\n
                os.write(("--" + boundary + "--\r\n").getBytes());
                os.flush();
            }
        };
    }

    /**
     * Only the JSON, text and form bodies compute a real length; the gzip and multipart bodies
     * return 0.
     */
    public abstract long contentLength();

    public abstract void writeTo(OutputStream os) throws IOException;

    public abstract String contentType();

    /**
     * No-op by default; no factory in this class overrides it.
     */
    @Override
    public void close() {
    }
}
