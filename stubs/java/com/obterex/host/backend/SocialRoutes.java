// Stand-in for the servers behind the social and payment parts: WeChat's OAuth code exchange and user
// info (the helper's apiHost points here), the payment server's Google Play verification callback
// (ObterexSdk.paymentServerEndpoint points here), and the game server's avatar upload that the image
// import activity posts to. Answers are computed from the request and from what earlier requests stored.
package com.obterex.host.backend;

import com.obterex.host.StubBackend;
import com.obterex.host.StubBackend.Reply;
import com.obterex.host.StubBackend.Request;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class SocialRoutes {

    public static void register() {
        StubBackend.route("/sns/oauth2/access_token", SocialRoutes::wechatToken);
        StubBackend.route("/sns/userinfo", SocialRoutes::wechatUserInfo);
        // An unused code stays good here until it is exchanged, while WeChat also lets an unused
        // code expire after five minutes.
        StubBackend.route("/callback/googleplayiap/", SocialRoutes::verifyGooglePlay);
        StubBackend.route("/upload/icon", SocialRoutes::uploadIcon);
    }

    /** WeChat answers text/plain without a charset, so the client reads its UTF-8 bytes as Latin-1. */
    private static Reply wechat(JSONObject json) {
        return Reply.bytes("text/plain", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject wechatError(int code, String msg) throws Exception {
        return new JSONObject().put("errcode", code).put("errmsg", msg);
    }

    /** A code is good once, for the registered app id and secret. */
    static Reply wechatToken(Request req) throws Exception {
        JSONObject app = new JSONObject(StubBackend.data("social/wechat.json"));
        if (!app.getString("app_id").equals(req.param("appid")) || !app.getString("app_secret").equals(req.param("secret"))) {
            return wechat(wechatError(40125, "invalid appsecret"));
        }
        String code = req.param("code");
        JSONObject user = app.getJSONObject("users").optJSONObject(code == null ? "" : code);
        if (user == null || StubBackend.STORE.putIfAbsent("wechat.code." + code, Boolean.TRUE) != null) {
            return wechat(wechatError(40029, "invalid code"));
        }
        String token = UUID.randomUUID().toString();
        // The token is kept in STORE with no expiry, so it stays good after the 7200 seconds
        // stated below, unlike WeChat, whose access tokens run out then.
        StubBackend.STORE.put("wechat.token." + token, user.getString("openid"));
        return wechat(new JSONObject().put("access_token", token).put("expires_in", 7200)
                .put("openid", user.getString("openid")).put("scope", "snsapi_userinfo"));
    }

    static Reply wechatUserInfo(Request req) throws Exception {
        Object openId = StubBackend.STORE.get("wechat.token." + req.param("access_token"));
        if (openId == null || !openId.equals(req.param("openid"))) {
            return wechat(wechatError(40001, "invalid credential, access_token is invalid"));
        }
        JSONObject users = new JSONObject(StubBackend.data("social/wechat.json")).getJSONObject("users");
        for (java.util.Iterator<String> it = users.keys(); it.hasNext(); ) {
            JSONObject user = users.getJSONObject(it.next());
            if (openId.equals(user.getString("openid"))) {
                return wechat(user);
            }
        }
        return wechat(wechatError(46004, "user not found"));
    }

    /**
     * Checks the "FP gameId:md5" signature over all form fields with the game's key, that the store's
     * signed data names the product and token sent, and that the order was not delivered before.
     */
    static Reply verifyGooglePlay(Request req) throws Exception {
        String gameId = req.param("game_id");
        String gameKey = new JSONObject(StubBackend.data("games.json")).optString(gameId == null ? "" : gameId, null);
        if (gameKey == null || !signature(req.params(), gameId, gameKey).equals(req.headers.get("authorization"))) {
            return Reply.json(new JSONObject().put("status", 0).put("message", "bad signature"));
        }
        JSONObject signed = new JSONObject(req.param("signed_data"));
        String token = signed.optString("purchaseToken");
        String product = signed.has("productIds") ? signed.getJSONArray("productIds").optString(0) : signed.optString("productId");
        if (!token.equals(req.param("purchase_token")) || !product.equals(req.param("product_id"))
                || !signed.optString("orderId").equals(req.param("order_id"))) {
            return Reply.json(new JSONObject().put("status", 0).put("message", "purchase does not match"));
        }
        if (StubBackend.STORE.putIfAbsent("payment.order." + req.param("order_id"), req.param("fpid")) != null) {
            return Reply.json(new JSONObject().put("status", 0).put("message", "order already delivered"));
        }
        return Reply.json(new JSONObject().put("status", 1).put("order_id", req.param("order_id")));
    }

    static String signature(Map<String, String> params, String gameId, String gameKey) throws Exception {
        StringBuilder token = new StringBuilder();
        for (String value : new TreeMap<>(params).values()) token.append(value).append('#');
        token.append(gameKey);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(token.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) hex.append(String.format("%02x", b & 0xff));
        return "FP " + gameId + ":" + hex;
    }

    /** The avatar upload: a multipart post with token, class=Callback, method=uploadIcon and the icon. */
    static Reply uploadIcon(Request req) throws Exception {
        String icon = req.param("icon");
        if (req.param("token") == null || !"Callback".equals(req.param("class")) || !"uploadIcon".equals(req.param("method"))
                || icon == null || icon.isEmpty()) {
            return Reply.status(400, "bad upload");
        }
        StubBackend.STORE.put("upload.icon." + req.param("token"), icon.length());
        return Reply.json(new JSONObject().put("status", 1));
    }
}
