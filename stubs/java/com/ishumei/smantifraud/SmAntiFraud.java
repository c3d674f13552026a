// Stand-in for the device-risk SDK (com.ishumei.smantifraud.SmAntiFraud, a vendor AAR no registry serves).
// create() sends this device's profile to the profile URL set in the options and hands the device token the
// server answers to the registered server-id callback; without a URL there is no server and the callback gets
// an error. getDeviceId answers the last token, or an id computed on the device before the server answered.
// track() prints the events it is given on standard output.
package com.ishumei.smantifraud;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

/**
 * Sends a short JSON profile as plain text. The public key and configuration URL are never read,
 * whereas the vendor SDK encrypts what it collects with the given public key.
 */
public final class SmAntiFraud {

    /** Server answer code for a profile that was accepted. */
    public static final int CODE_OK = 1100;
    /** Error code when the profile could not be sent or the answer could not be read. */
    public static final int ERROR_NETWORK = -1;

    public interface IServerSmidCallback {
        void onSuccess(String deviceToken);

        void onError(int code);
    }

    public interface IDeviceIdCallback {
        void onResult(String deviceId);
    }

    public static final class SmOption {
        private String organization;
        private String appId;
        private String publicKey;
        private String url;
        private String confUrl;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setConfUrl(String confUrl) {
            this.confUrl = confUrl;
        }
    }

    private static IServerSmidCallback serverIdCallback;
    private static volatile String deviceId;
    private static Context appContext;

    private SmAntiFraud() {
    }

    public static void registerServerIdCallback(IServerSmidCallback callback) {
        serverIdCallback = callback;
    }

    public static void create(Context context, SmOption smOption) {
        appContext = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int code;
            String token = null;
            try {
                JSONObject reply = postProfile(smOption);
                code = reply.optInt("code", ERROR_NETWORK);
                token = reply.optString("deviceId", null);
            } catch (Exception e) {
                code = ERROR_NETWORK;
            }
            final int result = code;
            final String answer = token;
            main.post(() -> {
                if (result == CODE_OK && answer != null) {
                    deviceId = answer;
                    if (serverIdCallback != null) serverIdCallback.onSuccess(answer);
                } else if (serverIdCallback != null) {
                    serverIdCallback.onError(result);
                }
            });
        }, "sm-profile").start();
    }

    public static void getDeviceId(IDeviceIdCallback callback) {
        String id = deviceId;
        if (id == null) {
            id = "L" + sha256(profile(appContext).toString()).substring(0, 40);
        }
        callback.onResult(id);
    }

    public static void track(String eventId, String viewId, Map<String, Object> params) {
        System.out.println("[SmAntiFraud] track " + eventId + " " + viewId + " " + (params == null ? "{}" : new JSONObject(params)));
    }

    private static JSONObject postProfile(SmOption smOption) throws Exception {
        if (smOption.url == null || smOption.url.isEmpty()) {
            throw new IllegalStateException("no profile url");
        }
        JSONObject body = new JSONObject();
        body.put("organization", smOption.organization);
        body.put("appId", smOption.appId);
        body.put("os", "android");
        body.put("data", profile(appContext));
        HttpURLConnection con = (HttpURLConnection) new URL(smOption.url).openConnection();
        con.setRequestMethod("POST");
        con.setConnectTimeout(7000);
        con.setReadTimeout(7000);
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream os = con.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IllegalStateException("http " + con.getResponseCode());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = con.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            con.disconnect();
        }
        return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    /** What this stand-in knows of the device. */
    private static JSONObject profile(Context context) {
        JSONObject data = new JSONObject();
        try {
            data.put("androidId", context == null ? "" : String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
            data.put("pkg", context == null ? "" : context.getPackageName());
            data.put("brand", Build.BRAND);
            data.put("model", Build.MODEL);
            data.put("sdk", Build.VERSION.SDK_INT);
        } catch (Exception ignore) {
        }
        return data;
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
