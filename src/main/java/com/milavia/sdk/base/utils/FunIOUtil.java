/*
 * Stream helpers that read an InputStream into memory and close resources, logging IO errors
 * instead of throwing them. readFrom does the reading for both readString and toByteArray. It
 * always closes the input stream it was given, so callers must not reuse that stream afterwards.
 */
package com.milavia.sdk.base.utils;

import com.milavia.sdk.base.log.FunLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * @Description: IO 管理工具类
 * @Function: 管理IO流
 */
public final class FunIOUtil {
    /**
     * UTF-8 charset that the other utility classes use for all text encoding and decoding.
     */
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");


    /**
     * 关闭传进来的资源流
     *
     * @param closeable 资源流
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            FunLog.w("[FunIOUtil|close] close stream failed", e);
        }
    }

    /**
     * 关闭多个流
     *
     * @param closeables 可关闭流
     */
    public static void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        // The try wraps the whole loop, so an IOException from one closeable ends the loop and is
        // logged once.
        try {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            FunLog.w("[FunIOUtil|close] close stream array failed", e);
        }
    }

    /**
     * @param inputStream: 输入数据流
     * @return 输入流全部写入到的流
     * @describe 读取数据流将所有的读到的数据写入到可输出流中
     * 主要是将输入流中全部的数据转换成可输出流中
     */
    public static ByteArrayOutputStream readFrom(InputStream inputStream) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            int readLen;
            byte[] cache = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1 at end of stream. A 10000-byte
            // stream takes three reads: 4096, 4096 and 1808 bytes.
            while ((readLen = inputStream.read(cache)) != -1) {
                result.write(cache, 0, readLen);
            }
            result.flush();
        } catch (Exception e) {
            FunLog.w("[FunIOUtil|readFrom] read failed", e);
        } finally {
            close(inputStream);
        }
        return result;
    }

    /**
     * @param inputStream: 输入可输入流
     * @return 从流中读取到一个字符串
     * @describe 从流中读取到一个字符串并将流关闭
     */
    public static String readString(InputStream inputStream) {
        String result = "";
        ByteArrayOutputStream stream = readFrom(inputStream);
        try {
            // Bytes are decoded as UTF-8. Closing a ByteArrayOutputStream afterwards does not
            // change the returned string.
            result = stream.toString("UTF-8");
        } catch (Exception e) {
            FunLog.w("[FunIOUtil|readString] read string failed:", e);
        } finally {
            close(stream);
        }
        return result;
    }

    /**
     * @param stream: 输入流
     * @describe 从流中读取到一个数组
     */
    public static byte[] toByteArray(InputStream stream) {
        ByteArrayOutputStream outputStream = readFrom(stream);
        byte[] byteArray = outputStream.toByteArray();
        close(outputStream);
        return byteArray;
    }

}
