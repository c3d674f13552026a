// Stand-in for the live-streaming service: checks each call's X-Content-Security signature as the SDK makes it
// (HMAC-SHA256 over time, verb, path and body hash, keyed by the JWT secret from the setting creek.jwt.secret),
// answers the init check from the MD5 of the app keys in stubs/data/creek/streaming.json, the live status of a
// region, and logs viewers in with a session and RTM credentials for the loopback RTM service; it renews Agora tokens,
// counts followers from the follows kept, and keeps the RTM round trips and Logan log files reported.
package com.obterex.host.backend;

import android.util.Base64;

import com.obterex.host.StubBackend;
import com.obterex.host.StubBackend.Reply;
import com.obterex.host.StubBackend.Request;
import com.solrilor.RTMServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StreamingRoutes {
    /** RTM tokens issued at login, by uid. */
    static final Map<Long, String> RTM_TOKENS = new ConcurrentHashMap<>();

    public static void register() {
        RTMServer.start();
        RTMServer.setTokenChecker((pid, uid, token) -> token != null && token.equals(RTM_TOKENS.get(uid)));
        StubBackend.route("/sdk/check", req -> signed(req, StreamingRoutes::check));
        StubBackend.route("/sdk/isLive", req -> signed(req, StreamingRoutes::isLive));
        StubBackend.route("/sdk/login", req -> signed(req, StreamingRoutes::login));
        StubBackend.route("/sdk/getChannelList/v2", req -> signed(req, StreamingRoutes::channelList));
        StubBackend.route("/sdk/getChannel", req -> signed(req, (r, b) -> channel(b, false)));
        StubBackend.route("/sdk/joinChannel", req -> signed(req, (r, b) -> channel(b, true)));
        StubBackend.route("/sdk/leaveChannel", req -> signed(req, (r, b) -> Reply.json(model(0, "ok", new JSONObject()))));
        StubBackend.route("/sdk/tickChannel", req -> signed(req, (r, b) -> Reply.json(model(0, "ok", null))));
        StubBackend.route("/sdk/getSubs", req -> signed(req, (r, b) -> Reply.json(model(0, "ok", new JSONObject()))));
        StubBackend.route("/sdk/sendRoomMessage", req -> signed(req, StreamingRoutes::roomMessage));
        StubBackend.route("/sdk/rtt", req -> signed(req, (r, b) -> kept("creek.rtt", b)));
        StubBackend.route("/sdk/refreshAgoraToken", req -> signed(req, (r, b) -> agoraToken(b)));
        StubBackend.route("/sdk/getFollowers", req -> signed(req, (r, b) -> followers(b)));
        StubBackend.route("/logan/logan/upload.json", req -> kept("creek.logan", new JSONObject().put("fileDate",
                req.headers.get("filedate")).put("deviceId", req.headers.get("deviceid")).put("log", req.text())));
    }

    /** Keeps what a client reports (RTM round trips, Logan's log files) under a STORE key, oldest first. */
    @SuppressWarnings("unchecked")
    static Reply kept(String key, JSONObject report) throws Exception {
        ((java.util.List<JSONObject>) StubBackend.STORE.computeIfAbsent(key,
                k -> new java.util.concurrent.CopyOnWriteArrayList<JSONObject>())).add(report);
        return Reply.json(model(0, "ok", new JSONObject()));
    }

    /** A fresh Agora token for a channel of streaming.json, by its Agora channel name. */
    static Reply agoraToken(JSONObject body) throws Exception {
        JSONArray all = channels();
        for (int i = 0; i < all.length(); i++) {
            if (("channel-" + all.getJSONObject(i).getLong("channelID")).equals(body.optString("agoraChannelName"))) {
                return Reply.json(model(0, "ok", new JSONObject().put("agoraChannelName", body.optString("agoraChannelName"))
                        .put("agoraToken", UUID.randomUUID().toString())));
            }
        }
        return Reply.json(model(20001, "channel not found", null));
    }

    /** The follower count of each streamer asked for, from the follows kept. */
    static Reply followers(JSONObject body) throws Exception {
        JSONArray ids = body.optJSONArray("streamers");
        JSONObject counts = new JSONObject();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            counts.put(String.valueOf(ids.getLong(i)), String.valueOf(StreamingUiRoutes.subs().containsKey(ids.getLong(i)) ? 1 : 0));
        }
        return Reply.json(model(0, "ok", counts));
    }

    /** The viewer a call comes from, by the session its Authorization header names (0 when none). */
    static long viewer(Request req) {
        Object uid = StubBackend.STORE.get("creek.session." + req.headers.get("authorization"));
        return uid == null ? 0 : (Long) uid;
    }

    /**
     * A chat line or sticker for a room: relayed by the RTM service to the room's other members, and answered with the
     * text as the room shows it; a viewer the test banned (STORE "creek.chatBan") gets 20014.
     */
    static Reply roomMessage(Request req, JSONObject body) throws Exception {
        long uid = viewer(req);
        Object ban = StubBackend.STORE.get("creek.chatBan");
        if (ban != null) {
            return Reply.json(model(20014, ban.toString(), null));
        }
        String text = body.optString("message");
        RTMServer.pushRoomMessage(body.optLong("roomID"), uid, body.optInt("mtype"), text, body.optString("attrs", null));
        return Reply.json(model(0, "ok", new JSONObject().put("message", text)));
    }

    interface Body {
        Reply answer(Request req, JSONObject body) throws Exception;
    }

    static String secret() {
        return System.getProperty("creek.jwt.secret", "YOUR_JWT_SECRET");
    }

    /** Refuses (HTTP 401) a call whose signature does not check out with the configured secret. */
    static Reply signed(Request req, Body body) throws Exception {
        String security = req.headers.get("x-content-security");
        if (security == null) {
            return Reply.status(401, "unsigned");
        }
        Map<String, String> parts = new ConcurrentHashMap<>();
        for (String part : security.split("; ")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                parts.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        String secretText = new String(Base64.decode(parts.getOrDefault("secret", ""), Base64.NO_WRAP), StandardCharsets.UTF_8);
        String time = null;
        String key = null;
        for (String p : secretText.split("; ")) {
            if (p.startsWith("time=")) {
                time = p.substring(5);
            } else if (p.startsWith("key=")) {
                key = new String(Base64.decode(p.substring(4), Base64.NO_WRAP), StandardCharsets.UTF_8);
            }
        }
        String text = req.text();
        String meta = time + "\n" + req.method + "\n" + req.path + "\n\n" + hex("SHA-256", text.getBytes(StandardCharsets.UTF_8));
        if (!secret().equals(key) || !hmac(meta).equals(parts.get("signature"))) {
            return Reply.status(401, "bad signature");
        }
        return body.answer(req, text.isEmpty() ? new JSONObject() : new JSONObject(text));
    }

    static Reply check(Request req, JSONObject body) throws Exception {
        JSONObject data = new JSONObject(StubBackend.data("creek/streaming.json"));
        JSONObject apps = data.getJSONObject("apps");
        for (Iterator<String> it = apps.keys(); it.hasNext(); ) {
            String appKey = it.next();
            if (hex("MD5", appKey.getBytes(StandardCharsets.UTF_8)).equals(body.optString("secret"))) {
                JSONObject check = data.getJSONObject("check");
                check.put("gameID", apps.getJSONObject(appKey).getInt("gameID"));
                // a test may turn switches on or off: STORE "creek.check" holds them
                JSONObject set = (JSONObject) StubBackend.STORE.get("creek.check");
                for (Iterator<String> k = set == null ? null : set.keys(); k != null && k.hasNext(); ) {
                    String name = k.next();
                    check.put(name, set.get(name));
                }
                return Reply.json(model(0, "ok", check));
            }
        }
        return Reply.json(model(20001, "app key not valid", null));
    }

    static Reply isLive(Request req, JSONObject body) throws Exception {
        JSONObject s = streamers().optJSONObject(body.optString("regionID"));
        return Reply.json(model(0, "ok", s == null ? new JSONObject().put("isLive", false).put("red", false) : s));
    }

    static Reply login(Request req, JSONObject body) throws Exception {
        long uid = 100000 + RTM_TOKENS.size() + 1;
        String token = rtmToken(uid);
        String endpoint = RTMServer.start();
        JSONObject user = new JSONObject().put("uid", String.valueOf(uid)).put("suid", uid)
                .put("nickname", "viewer" + uid).put("avatar", "").put("igsVipLevel", 0);
        JSONObject data = new JSONObject().put("accessToken", UUID.randomUUID().toString())
                .put("spid", 80000095).put("suid", uid).put("stoken", token).put("saddr2", endpoint)
                .put("uid", String.valueOf(uid)).put("nickname", "viewer" + uid).put("regionID", body.optString("regionID"))
                .put("agoraAppID", "demo-agora").put("userInfo", user);
        StubBackend.STORE.put("creek.session." + data.getString("accessToken"), uid);
        return Reply.json(model(0, "ok", data));
    }

    /** Issues the RTM service's login token of a user: for a viewer at login, or for another member a test logs in. */
    public static String rtmToken(long uid) {
        String token = UUID.randomUUID().toString();
        RTM_TOKENS.put(uid, token);
        return token;
    }

    /** The live status of each region: a test may replace it in StubBackend.STORE under "creek.streamers". */
    static JSONObject streamers() throws Exception {
        Object changed = StubBackend.STORE.get("creek.streamers");
        return changed != null ? new JSONObject(changed.toString())
                : new JSONObject(StubBackend.data("creek/streaming.json")).getJSONObject("streamers");
    }

    static JSONArray channels() throws Exception {
        return new JSONObject(StubBackend.data("creek/streaming.json")).getJSONArray("channels");
    }

    /** The home lists: channels of the asked type ("ALL" or none = every channel) and the types there are. */
    static Reply channelList(Request req, JSONObject body) throws Exception {
        String type = body.optString("type", "ALL");
        JSONArray all = channels();
        JSONArray list = new JSONArray();
        JSONArray types = new JSONArray().put(new JSONObject().put("type", "ALL").put("name", "All"));
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (type.isEmpty() || "ALL".equals(type) || type.equals(c.optString("type"))) {
                list.put(c);
            }
            if (types.toString().indexOf("\"" + c.optString("type") + "\"") < 0) {
                types.put(new JSONObject().put("type", c.optString("type")).put("name", c.optString("type")));
            }
        }
        return Reply.json(model(0, "ok", new JSONObject().put("channels", list).put("channelTypes", types)));
    }

    /**
     * One channel with the player's credentials; joining a channel under maintenance (or any while the test has put the
     * whole service under maintenance, STORE "creek.maintenance") answers 20022 with its notice,
     * an unknown channel 20001 (getChannel: 20013, not in a channel).
     */
    static Reply channel(JSONObject body, boolean join) throws Exception {
        long id = body.optLong("channelID");
        JSONArray all = channels();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getLong("channelID") == id) {
                Object down = StubBackend.STORE.get("creek.maintenance");
                if (c.has("maintenance") || down != null) {
                    return Reply.json(model(20022, down != null ? down.toString() : c.getString("maintenance"), null));
                }
                // a warning the test has put before the room is joined (STORE "creek.joinWarning": content, button)
                Object warning = join ? StubBackend.STORE.get("creek.joinWarning") : null;
                if (warning != null) {
                    return Reply.json(model(20023, warning.toString(), null));
                }
                // the Agora token issued last is kept under STORE "creek.agoraToken"
                String token = UUID.randomUUID().toString();
                StubBackend.STORE.put("creek.agoraToken", token);
                c.put("isLive", c.optBoolean("streaming")).put("streamState", c.optBoolean("streaming") ? "ON" : "OFF")
                        .put("agoraChannelName", "channel-" + id)
                        .put("agoraToken", token).put("agoraUid", String.valueOf(10000 + id))
                        .put("subscribed", StreamingUiRoutes.subs().containsKey(c.optLong("streamID")));
                if (join) {
                    StubBackend.STORE.put("creek.joined", id);
                }
                return Reply.json(model(0, "ok", c));
            }
        }
        return Reply.json(model(join ? 20001 : 20013, "channel not found", null));
    }

    static JSONObject model(int code, String message, Object data) throws Exception {
        JSONObject o = new JSONObject().put("code", code).put("message", message);
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    static String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    static String hex(String algorithm, byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
