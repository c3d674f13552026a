// Stand-in for the servers behind the tools and sharing parts: the community server (init, the v2 init with
// the entrance data, the signed picture upload; its base URLs in the community config point under
// /community and /community-v2), and Twitter's OAuth 1.0a token endpoints under /twitter/oauth (request
// token, the authorize page that sends the player back to the callback url, access token), each request's
// HMAC-SHA1 signature checked against the consumer secret and the token secret issued earlier.
package com.obterex.host.backend;

import com.obterex.host.StubBackend;
import com.obterex.host.StubBackend.Reply;
import com.obterex.host.StubBackend.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ToolsRoutes {

    public static void register() {
        StubBackend.route("/community/api/init", req -> communityInit(req, "init"));
        StubBackend.route("/community-v2/api/init", req -> communityInit(req, "init_v2"));
        StubBackend.route("/community-v2/api/v2/init", ToolsRoutes::communityEntrance);
        StubBackend.route("/community/api/community/vertical/dynamic/batchUpload", ToolsRoutes::communityUpload);
        StubBackend.route("/community-v2/api/community/vertical/dynamic/batchUpload", ToolsRoutes::communityUpload);
        StubBackend.route("/twitter/oauth/request_token", ToolsRoutes::twitterRequestToken);
        StubBackend.route("/twitter/oauth/authorize", ToolsRoutes::twitterAuthorize);
        StubBackend.route("/twitter/oauth/access_token", ToolsRoutes::twitterAccessToken);
    }

    private static JSONObject community() throws Exception {
        return new JSONObject(StubBackend.data("tools/community.json"));
    }

    private static Reply codeReply(int code, String msg, Object data) throws Exception {
        JSONObject json = new JSONObject().put("code", code).put("msg", msg);
        if (data != null) json.put("data", data);
        return Reply.json(json);
    }

    /** A player must name the game, the user and carry a game token. */
    private static String missing(Request req) {
        for (String key : new String[]{"gameid", "uid", "fpid", "game_token"}) {
            String v = req.param(key);
            if (v == null || v.isEmpty()) return key;
        }
        return null;
    }

    static Reply communityInit(Request req, String which) throws Exception {
        String missing = missing(req);
        if (missing != null) return codeReply(400, "missing " + missing, null);
        return codeReply(200, "ok", community().getJSONObject(which));
    }

    static Reply communityEntrance(Request req) throws Exception {
        String missing = missing(req);
        if (missing != null) return codeReply(400, "missing " + missing, null);
        JSONObject entrance = new JSONObject(community().getJSONObject("entrance").toString());
        entrance.put("lang", req.param("lang"));
        return codeReply(200, "ok", entrance);
    }

    /** The sign is HMAC-SHA256 (Base64) over the sorted header fields joined as keyvalue, with the api secret. */
    static Reply communityUpload(Request req) throws Exception {
        JSONObject cfg = community();
        if (!cfg.getString("api_key").equals(req.headers.get("api_key"))) return codeReply(401, "bad api key", null);
        TreeMap<String, String> fields = new TreeMap<>();
        for (String key : new String[]{"channel", "fpid", "game_token", "gameid", "lang", "os", "sdk_version", "sid", "ts", "uid"}) {
            String v = req.headers.get(key);
            fields.put(key, v == null ? "" : v);
        }
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) plain.append(e.getKey()).append(e.getValue());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(cfg.getString("api_secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String sign = Base64.getEncoder().encodeToString(mac.doFinal(plain.toString().getBytes(StandardCharsets.UTF_8)));
        if (!sign.equals(req.headers.get("sign"))) return codeReply(403, "bad sign", null);
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        JSONArray urls = new JSONArray();
        for (int i = body.indexOf("name=\"files[]\""); i >= 0; i = body.indexOf("name=\"files[]\"", i + 1)) {
            urls.put(StubBackend.baseUrl() + "/community/img/" + UUID.randomUUID() + ".jpg");
        }
        if (urls.length() == 0) return codeReply(400, "no files", null);
        return codeReply(200, "ok", urls.toString());
    }

    private static JSONObject twitter() throws Exception {
        return new JSONObject(StubBackend.data("tools/twitter.json"));
    }

    /**
     * URLEncoder gives form encoding: a space becomes "+", "*" stays as it is and "~" becomes %7E.
     * OAuth 1.0a signatures use RFC 3986 percent-encoding, so a value containing any of these
     * characters gives a different base string here than it would at Twitter.
     */
    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /** Checks the OAuth 1.0a HMAC-SHA1 signature of a GET to this path, signed with consumer secret & token secret. */
    private static boolean signed(Request req, String tokenSecret) throws Exception {
        JSONObject cfg = twitter();
        if (!cfg.getString("consumer_key").equals(req.param("oauth_consumer_key"))) return false;
        TreeMap<String, String> params = new TreeMap<>();
        for (Map.Entry<String, String> e : req.params().entrySet()) {
            if (e.getKey().startsWith("oauth_") && !e.getKey().equals("oauth_signature")) params.put(e.getKey(), e.getValue());
        }
        StringBuilder ps = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (ps.length() > 0) ps.append('&');
            ps.append(enc(e.getKey())).append('=').append(enc(e.getValue()));
        }
        // The base string always names GET, so this stub accepts only signatures made for a GET.
        // Twitter's request_token and access_token endpoints take POST, and the base string of
        // those signatures begins with POST.
        String base = enc("GET") + '&' + enc(StubBackend.baseUrl() + req.path) + '&' + enc(ps.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((cfg.getString("consumer_secret") + '&' + tokenSecret).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        return expected.equals(req.param("oauth_signature"));
    }

    static Reply twitterRequestToken(Request req) throws Exception {
        if (!signed(req, "")) return Reply.status(401, "Could not authenticate you.");
        String token = "rt-" + UUID.randomUUID();
        String secret = UUID.randomUUID().toString();
        StubBackend.STORE.put("twitter.request." + token, secret);
        return Reply.text("oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
    }

    /** The page the player sees: it names the app and links back to the callback url with a verifier. */
    static Reply twitterAuthorize(Request req) throws Exception {
        String token = req.param("oauth_token");
        Object secret = token == null ? null : StubBackend.STORE.get("twitter.request." + token);
        // This stub rejects an authorize request unless it carries a valid signature made with the
        // request token secret. Twitter's authorize page is opened in the browser with just
        // oauth_token and checks no signature.
        if (secret == null || !signed(req, (String) secret)) return Reply.status(401, "Invalid request token.");
        String callback = twitter().getString("callback_url");
        String verifier = UUID.randomUUID().toString().replace("-", "");
        StubBackend.STORE.put("twitter.verifier." + token, verifier);
        String allow = callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier;
        String deny = callback + "?denied=" + token;
        return Reply.bytes("text/html; charset=utf-8", ("<html><body><p>Authorize the game to use your account?</p>"
                + "<a id=\"allow\" href=\"" + allow + "\">Authorize app</a> <a id=\"deny\" href=\"" + deny + "\">Cancel</a>"
                + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static Reply twitterAccessToken(Request req) throws Exception {
        String token = req.param("oauth_token");
        Object secret = token == null ? null : StubBackend.STORE.get("twitter.request." + token);
        Object verifier = token == null ? null : StubBackend.STORE.remove("twitter.verifier." + token);
        if (secret == null || verifier == null || !verifier.equals(req.param("oauth_verifier")) || !signed(req, (String) secret)) {
            return Reply.status(401, "Invalid or expired token.");
        }
        StubBackend.STORE.remove("twitter.request." + token);
        JSONObject user = twitter().getJSONObject("users").getJSONObject("default");
        return Reply.text("oauth_token=" + user.getString("user_id") + "-" + UUID.randomUUID().toString().replace("-", "")
                + "&oauth_token_secret=" + UUID.randomUUID().toString().replace("-", "")
                + "&user_id=" + user.getString("user_id") + "&screen_name=" + user.getString("screen_name"));
    }
}
