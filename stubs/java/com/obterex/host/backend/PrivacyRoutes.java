// Stand-in for the privacy, account-deletion, help-centre, rating and CMS servers (stubs/data/privacy).
// Each service lives under its own prefix, which is the base URL the game passes in its config:
// - /privacy: api/privacy/global answers the agreement of global.json for the player's language (ja:
//   Japanese type 2, ko: Korean tick list, else global) with "allowed" when the player agreed to that
//   version through api/privacy/agree; api/privacy/cn the mainland update of cn.json; account/home the
//   deletion page, whose button posts api/account/unregister (kept with the token) before it goes to
//   /deleteAccountCallback?code=0; api/account/cancelUnregister restores such an account for the same token.
//   docs/* are the policy pages.
// - /help: api/v2/notice checks the "auth" HMAC-SHA256 (Base64) of the other JSON fields, in order, with
//   the app's secret from help.json and answers the unread count of the uid; koa/home, main, history are the
//   FAQ pages (with an attach-photo link), tickets and pc/tickets the ticket pages; upload keeps a posted file.
// - /rating: api/score/initScore answers the event of rating.json, without the pop-up once the player
//   committed; api/score/commit records the commit when the gift id matches the event.
// - /cms: api/cms/initCms (tab dots, gift window, pop-ups not yet read by the uid), api/activity/initEvent,
//   api/prg/init, api/activity/entry from cms.json (code 20001: pages are built when opened), api/cms/popupRead
//   marks a pop-up read; api/share/upload keeps a page's shared picture (share_img) under a new share id and
//   answers where it lies (share/img/ID) and the share page (share/ID); every other path under /cms is a page.
package com.obterex.host.backend;

import com.obterex.host.StubBackend;
import com.obterex.host.StubBackend.Reply;
import com.obterex.host.StubBackend.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class PrivacyRoutes {

    private static final int NOT_PRELOAD = 20001;

    private PrivacyRoutes() {
    }

    public static void register() {
        StubBackend.route("/privacy/api/privacy/global", PrivacyRoutes::globalPrivacy);
        StubBackend.route("/privacy/api/privacy/cn", PrivacyRoutes::cnPrivacy);
        StubBackend.route("/privacy/api/privacy/agree", PrivacyRoutes::agree);
        StubBackend.route("/privacy/api/account/unregister", PrivacyRoutes::unregister);
        StubBackend.route("/privacy/api/account/cancelUnregister", PrivacyRoutes::cancelUnregister);
        StubBackend.route("/privacy/account/home", PrivacyRoutes::deletePage);
        StubBackend.route("/privacy/docs/*", req -> page("Policy", "Policy document " + req.path));
        StubBackend.route("/help/api/v2/notice", PrivacyRoutes::notice);
        StubBackend.route("/help/upload", PrivacyRoutes::upload);
        StubBackend.route("/help/files/*", PrivacyRoutes::uploaded);
        StubBackend.route("/help/koa/home", PrivacyRoutes::faqPage);
        StubBackend.route("/help/main", PrivacyRoutes::faqPage);
        StubBackend.route("/help/history", PrivacyRoutes::faqPage);
        StubBackend.route("/help/tickets", req -> page("Tickets", "Your tickets"));
        StubBackend.route("/help/pc/tickets", req -> page("Tickets", "Your tickets"));
        StubBackend.route("/rating/api/score/initScore", PrivacyRoutes::initScore);
        StubBackend.route("/rating/api/score/commit", PrivacyRoutes::commitScore);
        StubBackend.route("/cms/api/cms/initCms", PrivacyRoutes::initCms);
        StubBackend.route("/cms/api/activity/initEvent", req -> cmsList("activities", "errCode", NOT_PRELOAD));
        StubBackend.route("/cms/api/prg/init", req -> cmsList("prg", "errCode", NOT_PRELOAD));
        StubBackend.route("/cms/api/activity/entry", req -> cmsList("entries", "code", 0));
        StubBackend.route("/cms/api/cms/popupRead", PrivacyRoutes::popupRead);
        StubBackend.route("/cms/api/share/upload", PrivacyRoutes::shareUpload);
        StubBackend.route("/cms/share/img/*", PrivacyRoutes::sharedImage);
        StubBackend.route("/cms/*", req -> page("CMS", "CMS page " + req.path));
    }

    // ---- privacy ----

    private static JSONObject agreement(String lang) throws Exception {
        JSONObject all = new JSONObject(StubBackend.data("privacy/global.json"));
        JSONObject conf = lang == null ? null : all.optJSONObject(lang);
        return conf == null ? all.getJSONObject("default") : conf;
    }

    static Reply globalPrivacy(Request req) throws Exception {
        if (isEmpty(req.param("game_id")) || isEmpty(req.param("fpid"))) {
            return Reply.json(new JSONObject().put("code", 1001).put("msg", "game_id and fpid are required"));
        }
        JSONObject ret = agreement(req.param("lang"));
        Object agreed = StubBackend.STORE.get("privacy.agreed:" + req.param("game_id") + ":" + req.param("fpid"));
        ret.put("allowed", agreed instanceof Long && (Long) agreed >= ret.getLong("version"));
        return Reply.json(new JSONObject().put("code", 0).put("ret", ret));
    }

    static Reply cnPrivacy(Request req) throws Exception {
        if (isEmpty(req.param("game_id"))) {
            return Reply.json(new JSONObject().put("code", 1001).put("msg", "game_id is required"));
        }
        return Reply.json(new JSONObject().put("code", 0).put("ret", new JSONObject(StubBackend.data("privacy/cn.json"))));
    }

    static Reply agree(Request req) throws Exception {
        if (isEmpty(req.param("game_id")) || isEmpty(req.param("fpid"))) {
            return Reply.json(new JSONObject().put("code", 1001).put("msg", "game_id and fpid are required"));
        }
        long version = agreement(req.param("lang")).getLong("version");
        StubBackend.STORE.put("privacy.agreed:" + req.param("game_id") + ":" + req.param("fpid"), version);
        return Reply.json(new JSONObject().put("code", 0).put("msg", "ok"));
    }

    static Reply unregister(Request req) throws Exception {
        if (isEmpty(req.param("game_id")) || isEmpty(req.param("fpid")) || isEmpty(req.param("token"))) {
            return Reply.json(new JSONObject().put("code", 1).put("msg", "game_id, fpid and token are required"));
        }
        StubBackend.STORE.put("account.deletion:" + req.param("game_id") + ":" + req.param("fpid"), req.param("token"));
        return Reply.json(new JSONObject().put("code", 0).put("msg", "account will be deleted"));
    }

    static Reply cancelUnregister(Request req) throws Exception {
        String key = "account.deletion:" + req.param("game_id") + ":" + req.param("fpid");
        Object token = StubBackend.STORE.get(key);
        if (token == null) {
            return Reply.json(new JSONObject().put("code", 2).put("msg", "account is not being deleted"));
        }
        if (!token.equals(req.param("token"))) {
            return Reply.json(new JSONObject().put("code", 1).put("msg", "invalid token"));
        }
        StubBackend.STORE.remove(key);
        return Reply.json(new JSONObject().put("code", 0).put("msg", "account restored"));
    }

    static Reply deletePage(Request req) throws Exception {
        String raw = req.param("params");
        JSONObject params = new JSONObject(new String(Base64.getDecoder().decode(raw == null ? "" : raw), StandardCharsets.UTF_8));
        String form = "game_id=" + enc(params.optString("gameId")) + "&fpid=" + enc(params.optString("fpid"))
                + "&token=" + enc(params.optString("token"));
        return html("Delete account", "<p>Delete the account of " + esc(params.optString("fpid")) + " in "
                + esc(params.optString("game_name")) + "?</p>"
                + "<button onclick=\"fetch('/privacy/api/account/unregister',{method:'POST',headers:{'Content-Type':"
                + "'application/x-www-form-urlencoded'},body:'" + form + "'}).then(function(){location.href="
                + "'/deleteAccountCallback?code=0'})\">Delete</button>");
    }

    // ---- help centre ----

    static Reply notice(Request req) throws Exception {
        JSONObject body = req.json();
        JSONObject help = new JSONObject(StubBackend.data("privacy/help.json"));
        String secret = help.getJSONObject("apps").optString(body.optString("appId"), null);
        if (secret == null) {
            return Reply.json(new JSONObject().put("code", 4003).put("msg", "unknown app"));
        }
        StringBuilder signed = new StringBuilder();
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String key = it.next();
            if ("auth".equals(key)) continue;
            if (signed.length() > 0) signed.append('&');
            signed.append(key).append('=').append(body.opt(key));
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(signed.toString().getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(body.optString("auth"))) {
            return Reply.json(new JSONObject().put("code", 4001).put("msg", "bad auth"));
        }
        int unread = help.getJSONObject("unread").optInt(String.valueOf(body.opt("uid")), 0);
        return Reply.json(new JSONObject().put("code", 0).put("msg", "ok").put("data", new JSONObject().put("unread", unread)));
    }

    @SuppressWarnings("unchecked")
    static Reply upload(Request req) throws Exception {
        String file = req.param("file");
        if (file == null || file.isEmpty()) {
            return Reply.json(new JSONObject().put("code", 1).put("msg", "no file"));
        }
        String name = isEmpty(req.param("file_name")) ? "upload.bin" : req.param("file_name");
        Map<String, String> uploads = (Map<String, String>) StubBackend.STORE.computeIfAbsent("help.uploads", k -> new ConcurrentHashMap<String, String>());
        uploads.put(name, file);
        return Reply.json(new JSONObject().put("code", 0)
                .put("data", new JSONObject().put("url", StubBackend.baseUrl() + "/help/files/" + enc(name))));
    }

    /** A file uploaded before, as it was sent. */
    @SuppressWarnings("unchecked")
    static Reply uploaded(Request req) {
        Map<String, String> uploads = (Map<String, String>) StubBackend.STORE.get("help.uploads");
        String name = java.net.URLDecoder.decode(req.path.substring("/help/files/".length()), StandardCharsets.UTF_8);
        String file = uploads == null ? null : uploads.get(name);
        return file == null ? Reply.status(404, "no file " + name) : Reply.text(file);
    }

    static Reply faqPage(Request req) {
        String upload = enc(StubBackend.baseUrl() + "/help/upload");
        return html("FAQ", "<p>Frequently asked questions</p><a href=\"/openFile?count=1&actionId=a1&albumType=1&storage=help"
                + "&fileUploadUrl=" + upload + "\">Attach a photo</a> <a href=\"/close\">Close</a>");
    }

    // ---- rating ----

    static Reply initScore(Request req) throws Exception {
        JSONObject event = new JSONObject(StubBackend.data("privacy/rating.json")).optJSONObject(String.valueOf(req.param("event_id")));
        if (event == null) {
            return Reply.json(new JSONObject().put("errCode", 1).put("errMsg", "unknown event"));
        }
        if (StubBackend.STORE.containsKey(ratingKey(req.param("gameid"), req.param("uid"), req.param("event_id")))) {
            event.put("is_pop", false);
        }
        return Reply.json(new JSONObject().put("errCode", 0).put("errMsg", "ok").put("data", event));
    }

    static Reply commitScore(Request req) throws Exception {
        JSONObject event = new JSONObject(StubBackend.data("privacy/rating.json")).optJSONObject(String.valueOf(req.param("event_id")));
        if (event == null || !event.optString("gift_id").equals(req.param("gift_id"))) {
            return Reply.json(new JSONObject().put("errCode", 2).put("errMsg", "unknown event or gift"));
        }
        StubBackend.STORE.put(ratingKey(req.param("game_id"), req.param("uid"), req.param("event_id")), req.param("act_id"));
        return Reply.json(new JSONObject().put("errCode", 0).put("errMsg", "ok"));
    }

    private static String ratingKey(String gameId, String uid, String eventId) {
        return "rating.committed:" + gameId + ":" + uid + ":" + eventId;
    }

    // ---- cms ----

    static Reply initCms(Request req) throws Exception {
        JSONObject init = new JSONObject(StubBackend.data("privacy/cms.json")).getJSONObject("init");
        JSONArray popups = new JSONArray();
        JSONArray all = init.getJSONArray("popups");
        for (int i = 0; i < all.length(); i++) {
            if (!StubBackend.STORE.containsKey("cms.popupRead:" + req.param("uid") + ":" + all.getString(i))) {
                popups.put(all.getString(i));
            }
        }
        JSONObject data = new JSONObject()
                .put("list", init.getJSONArray("tabs"))
                .put("share_dot", init.optBoolean("share_dot"))
                .put("window", init.optBoolean("window"))
                .put("window_bg", init.optString("window_bg"))
                .put("window_pop", new JSONObject().put("id_list", popups));
        return Reply.json(new JSONObject().put("errCode", NOT_PRELOAD).put("data", data));
    }

    static Reply cmsList(String name, String codeKey, int code) throws Exception {
        JSONArray list = new JSONObject(StubBackend.data("privacy/cms.json")).getJSONArray(name);
        return Reply.json(new JSONObject().put(codeKey, code).put("data", list));
    }

    static Reply popupRead(Request req) throws Exception {
        StubBackend.STORE.put("cms.popupRead:" + req.param("uid") + ":" + req.param("popup_id"), Boolean.TRUE);
        return Reply.json(new JSONObject().put("errCode", 0));
    }

    @SuppressWarnings("unchecked")
    static Reply shareUpload(Request req) throws Exception {
        byte[] picture = filePart(req, "share_img");
        if (picture == null || picture.length == 0 || isEmpty(req.param("uid"))) {
            return Reply.json(new JSONObject().put("errCode", 1).put("errMsg", "no picture or uid"));
        }
        Map<String, byte[]> shares = (Map<String, byte[]>) StubBackend.STORE.computeIfAbsent("cms.shares", k -> new ConcurrentHashMap<String, byte[]>());
        String shareId = req.param("uid") + "-" + (shares.size() + 1);
        shares.put(shareId, picture);
        String base = StubBackend.baseUrl() + "/cms/share/";
        return Reply.json(new JSONObject().put("errCode", 0).put("data", new JSONObject().put("share_id", shareId)
                .put("title", req.param("uid") + "'s " + req.param("share_type")).put("share_img", base + "img/" + shareId)
                .put("share_url", base + shareId + "?lang=" + enc(String.valueOf(req.param("lang"))))));
    }

    /** A picture shared before, as it was sent. */
    @SuppressWarnings("unchecked")
    static Reply sharedImage(Request req) {
        Map<String, byte[]> shares = (Map<String, byte[]>) StubBackend.STORE.get("cms.shares");
        byte[] picture = shares == null ? null : shares.get(req.path.substring("/cms/share/img/".length()));
        return picture == null ? Reply.status(404, "no share " + req.path) : Reply.bytes("image/png", picture);
    }

    // ---- helpers ----

    /** The bytes of a multipart file part, as sent (Request keeps parts as text). */
    private static byte[] filePart(Request req, String field) {
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        int name = body.indexOf("name=\"" + field + "\"");
        int start = name < 0 ? -1 : body.indexOf("\r\n\r\n", name);
        if (start < 0) return null;
        int end = body.indexOf("\r\n--", start + 4);
        return body.substring(start + 4, end < 0 ? body.length() : end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String enc(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply page(String title, String text) {
        return html(title, "<p>" + esc(text) + "</p>");
    }

    private static Reply html(String title, String body) {
        return Reply.bytes("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
