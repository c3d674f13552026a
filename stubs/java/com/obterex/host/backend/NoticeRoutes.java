// Stand-in for the notice, role-list and device-token servers (stubs/data/notice):
// - /notice/api/announce/is_show: {code, data{open, announce_md5}} for the game project and notice type
//   (1 login, 2 in game) of announce.json; announce_md5 is the MD5 of the notice's title and text.
//   /notice is the notice page itself, /notice/img/<file> the images under img/ (?transfer=chunked: sent
//   chunked, without a Content-Length).
// - /rolesapi/get_dw_bind_list: the body is Base64 AES-CBC text with the app's api_key/api_iv, the AUTH
//   header the Base64 HMAC-SHA256 of the plain text with its app_secret, Sec-Tag "<app_id>-v1" (roles.json
//   "apps"). The session_key names an account ("sessions") whose roles ("roles") are answered, encrypted the
//   same way. Unknown app: 403; bad AUTH: 401.
// - /sm/deviceprofile/v4: the device-risk SDK's profile upload; for an organization of device.json it issues
//   a device token (code 1100) and keeps the profile. /sm/decdevicetoken exchanges a token it issued for
//   fp_device_id, one per device and app.
package com.obterex.host.backend;

import com.obterex.host.StubBackend;
import com.obterex.host.StubBackend.Reply;
import com.obterex.host.StubBackend.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class NoticeRoutes {

    public static void register() {
        // The JDK's HttpURLConnection, standing in for Android's here, drops "Sec-" request headers (the
        // role API's Sec-Tag) unless this is set before its first use: the routes are registered before
        // the SDK's first request.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
        StubBackend.route("/notice/api/announce/is_show", NoticeRoutes::isShow);
        StubBackend.route("/notice", NoticeRoutes::page);
        StubBackend.route("/notice/img/*", NoticeRoutes::image);
        StubBackend.route("/rolesapi/get_dw_bind_list", NoticeRoutes::roles);
        StubBackend.route("/sm/deviceprofile/v4", NoticeRoutes::deviceProfile);
        StubBackend.route("/sm/decdevicetoken", NoticeRoutes::decDeviceToken);
    }

    private static JSONObject announce(Request req) throws Exception {
        JSONObject project = new JSONObject(StubBackend.data("notice/announce.json")).optJSONObject(String.valueOf(req.param("game_project")));
        return project == null ? null : project.optJSONObject(String.valueOf(req.param("type")));
    }

    static Reply isShow(Request req) throws Exception {
        JSONObject reply = new JSONObject();
        if (new JSONObject(StubBackend.data("notice/announce.json")).optJSONObject(String.valueOf(req.param("game_project"))) == null) {
            reply.put("code", 1002);
            reply.put("msg", "unknown game_project");
            return Reply.json(reply);
        }
        JSONObject notice = announce(req);
        JSONObject data = new JSONObject();
        data.put("open", notice != null);
        data.put("announce_md5", notice == null ? "" : md5(notice.optString("title") + "\n" + notice.optString("content")));
        reply.put("code", 0);
        reply.put("data", data);
        return Reply.json(reply);
    }

    static Reply page(Request req) throws Exception {
        JSONObject notice = announce(req);
        String html = notice == null ? "<html><body><p>No notice</p></body></html>"
                : "<html><body><h1>" + notice.optString("title") + "</h1><p>" + notice.optString("content")
                + "</p><a href=\"/fp_commonProtocol?fp_func=close\">Close</a></body></html>";
        return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static Reply image(Request req) throws Exception {
        String name = req.path.substring("/notice/img/".length());
        File file = new File(new File(System.getProperty("host.data.dir", "stubs/data"), "notice/img"), name);
        if (name.contains("/") || name.contains("..") || !file.isFile()) {
            return Reply.status(404, "no image " + name);
        }
        Reply reply = Reply.bytes("image/png", Files.readAllBytes(file.toPath()));
        return "chunked".equals(req.param("transfer")) ? reply.chunked() : reply;
    }

    static Reply roles(Request req) throws Exception {
        JSONObject data = new JSONObject(StubBackend.data("notice/roles.json"));
        String secTag = String.valueOf(req.headers.get("sec-tag"));
        String appId = secTag.endsWith("-v1") ? secTag.substring(0, secTag.length() - 3) : "";
        JSONObject app = data.getJSONObject("apps").optJSONObject(appId);
        if (app == null) {
            return Reply.status(403, "unknown app " + secTag);
        }
        String key = app.getString("api_key");
        byte[] iv = app.getString("api_iv").getBytes(StandardCharsets.UTF_8);
        String plain = new String(aes(Cipher.DECRYPT_MODE, key, iv, Base64.getDecoder().decode(req.text().trim())), StandardCharsets.UTF_8);
        if (!hmac(app.getString("app_secret"), plain).equals(req.headers.get("auth"))) {
            return Reply.status(401, "bad AUTH");
        }
        JSONObject params = new JSONObject(plain);
        JSONObject reply = new JSONObject();
        long account = data.getJSONObject("sessions").optLong(params.optString("session_key"), 0);
        if (account == 0 || !appId.equals(params.optString("app_id"))) {
            reply.put("code", 1002);
            reply.put("msg", "session expired");
        } else {
            JSONArray roles = data.getJSONObject("roles").optJSONArray(String.valueOf(account));
            reply.put("code", 0);
            reply.put("msg", "success");
            reply.put("data", new JSONObject().put("roles", roles == null ? new JSONArray() : roles));
        }
        byte[] encrypted = aes(Cipher.ENCRYPT_MODE, key, iv, reply.toString().getBytes(StandardCharsets.UTF_8));
        return Reply.text(Base64.getEncoder().encodeToString(encrypted));
    }

    /** Profiles by the token issued for them. */
    @SuppressWarnings("unchecked")
    static Map<String, JSONObject> deviceTokens() {
        return (Map<String, JSONObject>) StubBackend.STORE.computeIfAbsent("notice.sm.tokens", k -> new ConcurrentHashMap<String, JSONObject>());
    }

    static Reply deviceProfile(Request req) throws Exception {
        JSONObject body = req.json();
        JSONObject reply = new JSONObject();
        JSONArray organizations = new JSONObject(StubBackend.data("notice/device.json")).getJSONArray("organizations");
        if (!contains(organizations, body.optString("organization"))) {
            reply.put("code", 9100);
            reply.put("message", "unknown organization");
            return Reply.json(reply);
        }
        JSONObject profile = body.optJSONObject("data");
        String token = "B" + md5(body.optString("organization") + "|" + body.optString("appId") + "|" + profile + "|" + System.nanoTime());
        deviceTokens().put(token, profile == null ? new JSONObject() : profile);
        reply.put("code", 1100);
        reply.put("deviceId", token);
        return Reply.json(reply);
    }

    static Reply decDeviceToken(Request req) throws Exception {
        JSONObject body = req.json();
        JSONObject reply = new JSONObject();
        JSONObject profile = deviceTokens().get(body.optString("fp_device_token"));
        JSONArray apps = new JSONObject(StubBackend.data("notice/device.json")).getJSONArray("apps");
        if (profile == null || !"sm".equals(body.optString("device_token_type")) || !contains(apps, body.optString("app_id"))) {
            reply.put("code", 1004);
            reply.put("msg", "unknown device token");
            return Reply.json(reply);
        }
        String device = profile.optString("androidId") + "|" + profile.optString("pkg") + "|" + profile.optString("model");
        reply.put("code", 0);
        reply.put("data", new JSONObject().put("fp_device_id", "fp" + md5(body.optString("app_id") + "|" + device)));
        return Reply.json(reply);
    }

    static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) return true;
        }
        return false;
    }

    static byte[] aes(int mode, String key, byte[] iv, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(input);
    }

    static String hmac(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
