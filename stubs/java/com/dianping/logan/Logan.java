// Stand-in for Meituan Logan (not served by any registry): writes one plain log file per day and sends a day's
// file to an HTTP endpoint.
package com.dianping.logan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps entries in a plain in-memory list and writes them as text lines. The cache path, key and
 * IV from LoganConfig are never read, whereas Logan encrypts and compresses its log files.
 */
public class Logan {
    private static LoganConfig sConfig;
    private static final List<String> BUFFER = new ArrayList<>();

    public static void init(LoganConfig config) {
        sConfig = config;
        new File(config.path).mkdirs();
    }

    /** Buffers one entry of the given type; f() writes the buffer to today's file. */
    public static void w(String log, int type) {
        if (sConfig == null) {
            return;
        }
        synchronized (BUFFER) {
            BUFFER.add(System.currentTimeMillis() + "\t" + type + "\t" + log);
        }
    }

    public static void f() {
        if (sConfig == null) {
            return;
        }
        synchronized (BUFFER) {
            if (BUFFER.isEmpty()) {
                return;
            }
            File file = new File(sConfig.path, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
            try (OutputStream out = new FileOutputStream(file, true)) {
                for (String line : BUFFER) {
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                }
                BUFFER.clear();
            } catch (Exception ignored) {
            }
        }
    }

    /** Sends the file of the given day (yyyy-MM-dd) by POST, on a worker thread. */
    public static void s(final String url, final String date, final String appId, final String unionId,
                         final String deviceId, final String buildVersion, final String appVersion,
                         final SendLogCallback callback) {
        if (sConfig == null) {
            return;
        }
        f();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                byte[] body = null;
                try {
                    File file = new File(sConfig.path, date);
                    byte[] data = file.isFile() ? read(new FileInputStream(file)) : new byte[0];
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "binary/octet-stream");
                    conn.setRequestProperty("fileDate", date);
                    conn.setRequestProperty("appId", appId);
                    conn.setRequestProperty("unionId", unionId);
                    conn.setRequestProperty("deviceId", deviceId);
                    conn.setRequestProperty("buildVersion", buildVersion);
                    conn.setRequestProperty("appVersion", appVersion);
                    conn.setRequestProperty("platform", "1");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(data);
                    }
                    code = conn.getResponseCode();
                    body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
                } catch (Exception ignored) {
                }
                if (callback != null) {
                    callback.onLogSendCompleted(code, body);
                }
            }
        }, "logan-send").start();
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return null;
        }
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = i.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
