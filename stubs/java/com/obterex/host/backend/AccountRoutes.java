// Stand-in for the account servers: the passport client API (client_api.php: accounts by device,
// email and social id, sessions by auth token, request signature "FP <game>:<hmac>" checked with the
// game key), the user-centre API under /fpuc (AES-CBC bodies with the api key and iv, AUTH header =
// HMAC of the JSON with the app secret, keys from stubs/data/account/user_center.json) whose
// verification codes are printed, and the KG account server (login pages, /loading result links,
// role list). Answers are computed from the request and from the accounts and sessions stored, which the
// start keeps in a file between starts (keep).
package com.obterex.host.backend;

import com.obterex.host.StubBackend;
import com.obterex.host.StubBackend.Reply;
import com.obterex.host.StubBackend.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AccountRoutes {

    // passport error codes (ObterexError int values)
    static final int LOGIN_FAILED = 10, INVALID_AUTH_TOKEN = 12, EMAIL_NOT_FOUND = 16, FAILED_CHANGE_PASSWORD = 17,
            ACCOUNT_BOUND_TO_OTHER = 19, REPEAT_BIND = 20, BAD_REQUEST = 0;

    /** A passport account: fpid, its email and password, its social ids and the devices it plays on. */
    static final class Account {
        final String fpid;
        String email;
        String password;
        final Map<String, String> socials = new ConcurrentHashMap<>(); // platform_id -> name
        Account(String fpid) {
            this.fpid = fpid;
        }
    }

    static final AtomicLong NEXT_FPID = new AtomicLong(100001);
    static final Map<String, Account> ACCOUNTS = store("account.accounts");       // fpid -> account
    static final Map<String, String> DEVICES = store("account.devices");          // device -> fpid
    static final Map<String, String> TOKENS = store("account.tokens");            // auth_token -> fpid

    @SuppressWarnings("unchecked")
    private static <K, V> Map<K, V> store(String key) {
        return (Map<K, V>) StubBackend.STORE.computeIfAbsent(key, k -> new ConcurrentHashMap<K, V>());
    }

    public static void register() {
        StubBackend.route("/client_api.php", req -> kept(passport(req)));
        StubBackend.route("/fpuc/*", req -> kept(userCenter(req)));
        StubBackend.route("/login_client", AccountRoutes::kgPage);
        StubBackend.route("/client/*", AccountRoutes::kgPage);
        StubBackend.route("/api/rolelist", AccountRoutes::kgRoleList);
    }

    /** Where the accounts, sessions and bindings are kept between starts; null: not kept. */
    private static Path keptIn;

    /** Keeps the passport's and user centre's data in file: what it holds now, and after each of their requests. */
    public static synchronized void keep(Path file) throws Exception {
        keptIn = file;
        if (!Files.exists(file)) return;
        JSONObject kept = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        NEXT_FPID.set(kept.getLong("next_fpid"));
        JSONArray accounts = kept.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            Account account = new Account(a.getString("fpid"));
            account.email = a.optString("email", null);
            account.password = a.optString("password", null);
            for (String id : names(a.getJSONObject("socials"))) account.socials.put(id, a.getJSONObject("socials").getString(id));
            ACCOUNTS.put(account.fpid, account);
        }
        for (String k : names(kept.getJSONObject("devices"))) DEVICES.put(k, kept.getJSONObject("devices").getString(k));
        for (String k : names(kept.getJSONObject("tokens"))) TOKENS.put(k, kept.getJSONObject("tokens").getString(k));
        NEXT_FP_UID.set(kept.getLong("next_fp_uid"));
        JSONArray users = kept.getJSONArray("fp_users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            FpUser user = new FpUser(u.getLong("uid"));
            user.password = u.optString("password", null);
            for (String k : names(u.getJSONObject("binds"))) user.binds.put(Integer.parseInt(k), u.getJSONObject("binds").getString(k));
            FP_USERS.put(user.uid, user);
        }
        for (String k : names(kept.getJSONObject("fp_sessions"))) FP_SESSIONS.put(k, kept.getJSONObject("fp_sessions").getLong(k));
    }

    private static Iterable<String> names(JSONObject json) {
        return json::keys;
    }

    /** The reply, after the data is written where it is kept. */
    private static synchronized Reply kept(Reply reply) throws Exception {
        if (keptIn == null) return reply;
        JSONArray accounts = new JSONArray();
        for (Account a : ACCOUNTS.values()) {
            accounts.put(new JSONObject().put("fpid", a.fpid).put("email", a.email).put("password", a.password)
                    .put("socials", new JSONObject(a.socials)));
        }
        JSONArray users = new JSONArray();
        for (FpUser u : FP_USERS.values()) {
            JSONObject binds = new JSONObject();
            for (Map.Entry<Integer, String> b : u.binds.entrySet()) binds.put(String.valueOf(b.getKey()), b.getValue());
            users.put(new JSONObject().put("uid", u.uid).put("password", u.password).put("binds", binds));
        }
        JSONObject kept = new JSONObject().put("next_fpid", NEXT_FPID.get()).put("accounts", accounts)
                .put("devices", new JSONObject(DEVICES)).put("tokens", new JSONObject(TOKENS))
                .put("next_fp_uid", NEXT_FP_UID.get()).put("fp_users", users).put("fp_sessions", new JSONObject(FP_SESSIONS));
        Files.write(keptIn, kept.toString().getBytes(StandardCharsets.UTF_8));
        return reply;
    }

    // ------------------------------------------------------------------ passport

    static Reply passport(Request req) throws Exception {
        Map<String, String> p = req.params();
        String gameId = p.get("game_id");
        String key = new JSONObject(StubBackend.data("games.json")).optString(gameId, null);
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(e.getKey()).append('=').append(e.getValue());
        }
        // The signed string is the params in the order they arrived, with decoded values, so a
        // client that signs another order or encoding gets 403.
        String expected = key == null ? null : "FP " + gameId + ":" + signature(query.toString(), key);
        if (expected == null || !expected.equals(req.headers.get("authorization"))) {
            return Reply.status(403, "bad signature");
        }
        String method = p.getOrDefault("method", "");
        switch (method) {
            case "device_login":
            case "express_signin":
            case "signin":
                return deviceLogin(p);
            case "new_account": {
                Account a = newAccount();
                DEVICES.put(device(p), a.fpid);
                return ok(session(a, true));
            }
            case "signup":
                return signup(p);
            case "social_login":
            case "login_with_sns":
                return socialLogin(p);
            case "token_login": {
                Account a = byToken(p);
                return a == null ? error(INVALID_AUTH_TOKEN) : ok(session(a, false));
            }
            case "bind":
                return bind(p);
            case "unbind":
                return unbind(p);
            case "change_password": {
                Account a = ACCOUNTS.get(String.valueOf(p.get("fpid")));
                if (a == null || a.password == null || !a.password.equals(p.get("old_password"))) {
                    return error(FAILED_CHANGE_PASSWORD);
                }
                a.password = p.get("new_password");
                return ok(new JSONObject().put("fpid", a.fpid));
            }
            case "reset_password": {
                Account a = byEmail(p.get("email"));
                if (a == null) return error(EMAIL_NOT_FOUND);
                System.out.println("[backend] password reset mail for " + a.email + " (fpid " + a.fpid + ")");
                return ok(new JSONObject().put("fpid", a.fpid));
            }
            case "retrieve_signin_methods":
                return ok(new JSONObject().put("signin_methods", new JSONArray()
                        .put("express").put("email").put("facebook").put("googleplus").put("kg")));
            case "get_social_info": {
                Account a = byToken(p);
                if (a == null) return error(INVALID_AUTH_TOKEN);
                JSONArray infos = new JSONArray();
                for (String platformId : a.socials.keySet()) {
                    int i = platformId.indexOf(':');
                    infos.put(new JSONObject().put("social_type", platformId.substring(0, i))
                            .put("social_id", platformId.substring(i + 1)));
                }
                return ok(new JSONObject().put("social_infos", infos));
            }
            default:
                return error(BAD_REQUEST);
        }
    }

    /** With an email: that account if the password matches; without: the device's guest account. */
    private static Reply deviceLogin(Map<String, String> p) throws Exception {
        String email = p.get("email");
        if (email != null) {
            Account a = byEmail(email);
            if (a == null) return error(EMAIL_NOT_FOUND);
            if (!a.password.equals(p.get("password"))) return error(LOGIN_FAILED);
            return ok(session(a, false));
        }
        String device = device(p);
        Account a = ACCOUNTS.get(String.valueOf(DEVICES.get(device)));
        boolean isNew = a == null;
        if (isNew) {
            a = newAccount();
            DEVICES.put(device, a.fpid);
        }
        return ok(session(a, isNew));
    }

    /** A new email account, or (with fpid and a valid session) the email bound to that player. */
    private static Reply signup(Map<String, String> p) throws Exception {
        String email = p.get("email");
        if (email == null || email.isEmpty() || p.get("password") == null || p.get("password").isEmpty()) {
            return error(BAD_REQUEST);
        }
        if (byEmail(email) != null) return error(REPEAT_BIND);
        Account a;
        if (p.containsKey("fpid")) {
            a = ACCOUNTS.get(p.get("fpid"));
            if (a == null) return error(INVALID_AUTH_TOKEN);
            if (a.email != null) return error(REPEAT_BIND);
        } else {
            a = newAccount();
        }
        a.email = email;
        a.password = p.get("password");
        return ok(session(a, !p.containsKey("fpid")));
    }

    private static Reply socialLogin(Map<String, String> p) throws Exception {
        String platformId = p.get("platform_id");
        if (platformId == null || !platformId.contains(":") || empty(p.get("access_token"))) return error(LOGIN_FAILED);
        Account a = bySocial(platformId);
        boolean isNew = false;
        if (a == null) {
            // a KG login may name the role (fpid) it picked; otherwise a new player
            a = p.containsKey("fpid") ? ACCOUNTS.get(p.get("fpid")) : null;
            if (a == null) {
                a = newAccount();
                isNew = true;
            }
            a.socials.put(platformId, String.valueOf(p.getOrDefault("platform_name", "")));
        }
        return ok(session(a, isNew));
    }

    private static Reply bind(Map<String, String> p) throws Exception {
        Account a = byToken(p);
        if (a == null) return error(INVALID_AUTH_TOKEN);
        String platformId = p.get("platform_id");
        Account owner = bySocial(platformId);
        if (owner != null) return error(REPEAT_BIND);
        for (String bound : a.socials.keySet()) {
            if (bound.startsWith(platformId.substring(0, platformId.indexOf(':') + 1))) return error(ACCOUNT_BOUND_TO_OTHER);
        }
        a.socials.put(platformId, String.valueOf(p.getOrDefault("platform_name", "")));
        return ok(session(a, false));
    }

    private static Reply unbind(Map<String, String> p) throws Exception {
        Account a = byToken(p);
        if (a == null) return error(INVALID_AUTH_TOKEN);
        if (p.containsKey("platform_id")) {
            if (a.socials.remove(p.get("platform_id")) == null) return error(BAD_REQUEST);
        } else if (p.get("email") != null && p.get("email").equals(a.email)) {
            a.email = null;
            a.password = null;
        } else {
            return error(EMAIL_NOT_FOUND);
        }
        return ok(session(a, false));
    }

    private static Account newAccount() {
        Account a = new Account(String.valueOf(NEXT_FPID.getAndIncrement()));
        ACCOUNTS.put(a.fpid, a);
        return a;
    }

    /** A fresh auth token for the account; tokens issued before stay valid. */
    private static JSONObject session(Account a, boolean isNew) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, a.fpid);
        // Nothing in this class ever removes a token, though the reply reports session_expire_in
        // of 86400 seconds.
        return new JSONObject().put("fpid", a.fpid).put("auth_token", token).put("session_key", token)
                .put("session_expire_in", 86400).put("is_new", isNew).put("server_time", System.currentTimeMillis() / 1000)
                .put("created_ts", isNew ? String.valueOf(System.currentTimeMillis() / 1000) : "0");
    }

    private static Account byToken(Map<String, String> p) {
        String fpid = p.get("auth_token") == null ? null : TOKENS.get(p.get("auth_token"));
        return fpid == null ? null : ACCOUNTS.get(fpid);
    }

    private static Account byEmail(String email) {
        for (Account a : ACCOUNTS.values()) {
            if (email != null && email.equalsIgnoreCase(a.email)) return a;
        }
        return null;
    }

    private static Account bySocial(String platformId) {
        for (Account a : ACCOUNTS.values()) {
            if (a.socials.containsKey(platformId)) return a;
        }
        return null;
    }

    private static String device(Map<String, String> p) {
        return String.valueOf(p.getOrDefault("device_id", p.get("android_id")));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Reply ok(JSONObject data) throws Exception {
        return Reply.json(new JSONObject().put("status", 1).put("data", data));
    }

    private static Reply error(int code) throws Exception {
        return Reply.json(new JSONObject().put("status", 0).put("error", code));
    }

    /** Base64 of the hex HMAC-SHA256, as the client's DeviceUtils.encryptHmacSha256 makes it. */
    static String signature(String message, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ user centre (/fpuc)

    /** A user-centre account: fp_uid, bindings (101 phone "csc-mobile", 102 email, 114 username) and password. */
    static final class FpUser {
        final long uid;
        final Map<Integer, String> binds = new ConcurrentHashMap<>();
        String password;
        FpUser(long uid) {
            this.uid = uid;
        }
    }

    static final AtomicLong NEXT_FP_UID = new AtomicLong(900001);
    static final Map<Long, FpUser> FP_USERS = store("account.fp_users");
    static final Map<String, Long> FP_SESSIONS = store("account.fp_sessions");   // session_key -> uid
    static final Map<String, String> FP_CODES = store("account.fp_codes");       // account -> code
    static final Random RANDOM = new Random();

    static Reply userCenter(Request req) throws Exception {
        JSONObject keys = new JSONObject(StubBackend.data("account/user_center.json"));
        String apiKey = keys.getString("api_key");
        byte[] iv = keys.getString("api_iv").getBytes(StandardCharsets.UTF_8);
        String json = new String(aes(Cipher.DECRYPT_MODE, apiKey, iv, Base64.getDecoder().decode(req.text().trim())), StandardCharsets.UTF_8);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(keys.getString("app_secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String auth = Base64.getEncoder().encodeToString(mac.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        if (!auth.equals(req.headers.get("auth")) || !keys.getString("app_id").equals(new JSONObject(json).optString("app_id"))) {
            return Reply.status(403, "bad auth");
        }
        JSONObject answer = fpAnswer(req.path.substring("/fpuc".length()), new JSONObject(json), keys);
        byte[] enc = aes(Cipher.ENCRYPT_MODE, apiKey, iv, answer.toString().getBytes(StandardCharsets.UTF_8));
        return Reply.text(Base64.getEncoder().encodeToString(enc));
    }

    private static JSONObject fpAnswer(String path, JSONObject d, JSONObject keys) throws Exception {
        switch (path) {
            case "/api/get_config":
                return fpOk(keys.getJSONObject("config"));
            case "/api/send_code":
            case "/api/send_code_session":
            case "/api/send_code_fpuid": {
                String account;
                if (path.endsWith("_session")) {
                    FpUser u = fpBySession(d);
                    if (u == null) return fpErr(110002, "session invalid");
                    account = u.binds.get(d.optInt("bind_type"));
                } else if (path.endsWith("_fpuid")) {
                    FpUser u = FP_USERS.get(d.optLong("fp_uid"));
                    account = u == null ? null : u.binds.get(d.optInt("bind_type"));
                } else {
                    account = fpAccount(d);
                }
                if (account == null || account.isEmpty()) return fpErr(110001, "no such account");
                // A new code replaces the account's earlier one, so only the latest code printed
                // works.
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                FP_CODES.put(account, code);
                System.out.println("[backend] verification code for " + account + ": " + code);
                return fpOk(new JSONObject());
            }
            case "/api/login": {
                String account = fpAccount(d);
                if (!checkCode(account, d.optString("code"))) return fpErr(110003, "wrong verification code");
                FpUser u = fpByBind(d.optInt("bind_type"), account);
                if (u == null) {
                    u = new FpUser(NEXT_FP_UID.getAndIncrement());
                    u.binds.put(d.optInt("bind_type"), account);
                    FP_USERS.put(u.uid, u);
                }
                return fpOk(fpUser(u));
            }
            case "/api/password_login": {
                FpUser u = fpByBind(114, d.optString("username"));
                // accounts with a username are made on the web site: the data file lists them
                String known = keys.getJSONObject("users").optString(d.optString("username"), null);
                if (u == null && known != null) {
                    u = new FpUser(NEXT_FP_UID.getAndIncrement());
                    u.binds.put(114, d.optString("username"));
                    u.password = known;
                    FP_USERS.put(u.uid, u);
                }
                if (u == null || u.password == null || !u.password.equals(d.optString("password"))) {
                    return fpErr(110004, "wrong username or password");
                }
                return fpOk(fpUser(u));
            }
            case "/api/fpuid_login": {
                FpUser u = FP_USERS.get(d.optLong("fp_uid"));
                if (u == null) return fpErr(110001, "no such account");
                boolean good = d.has("password") ? d.optString("password").equals(u.password)
                        : checkCode(u.binds.get(d.optInt("bind_type")), d.optString("code"));
                return good ? fpOk(fpUser(u)) : fpErr(110003, "wrong verification code");
            }
            case "/api/session_login": {
                FpUser u = fpBySession(d);
                return u == null ? fpErr(110002, "session invalid") : fpOk(fpUser(u));
            }
            case "/api/get_login_info": {
                FpUser u = FP_USERS.get(d.optLong("fp_uid"));
                if (u == null) return fpErr(110001, "no such account");
                JSONObject info = new JSONObject().put("bind_infos", bindInfos(u));
                info.put("default_bind_type", u.binds.isEmpty() ? 102 : u.binds.keySet().iterator().next());
                return fpOk(info);
            }
            case "/api/bind":
            case "/api/switch_bind": {
                FpUser u = fpBySession(d);
                if (u == null) return fpErr(110002, "session invalid");
                String account = fpAccount(d);
                if (!checkCode(account, d.optString("code"))) return fpErr(110003, "wrong verification code");
                if (fpByBind(d.optInt("bind_type"), account) != null) return fpErr(110005, "already bound to another account");
                u.binds.put(d.optInt("bind_type"), account);
                return fpOk(fpUser(u));
            }
            case "/api/switch_check": {
                FpUser u = fpBySession(d);
                if (u == null) return fpErr(110002, "session invalid");
                return checkCode(u.binds.get(d.optInt("bind_type")), d.optString("code"))
                        ? fpOk(new JSONObject()) : fpErr(110003, "wrong verification code");
            }
            case "/api/behavior_verify":
                return d.optJSONObject("verify_data") != null && d.getJSONObject("verify_data").optString("rid").startsWith("sm-")
                        ? fpOk(new JSONObject()) : fpErr(110012, "captcha not passed");
            case "/rolesapi/get_fp_game_list": {
                FpUser u = fpBySession(d);
                if (u == null) return fpErr(110002, "session invalid");
                JSONArray games = new JSONArray();
                JSONArray roles = rolesOf(u);
                if (roles.length() > 0) {
                    games.put(new JSONObject().put("app_id", keys.getString("app_id")).put("name", "Demo game")
                            .put("icon", "").put("role_count", roles.length()));
                }
                return fpOk(new JSONObject().put("games", games));
            }
            case "/rolesapi/get_dw_bind_list": {
                FpUser u = fpBySession(d);
                if (u == null) return fpErr(110002, "session invalid");
                JSONArray roles = rolesOf(u);
                for (int i = 0; i < roles.length(); i++) {
                    roles.getJSONObject(i).put("last_login", roles.getJSONObject(i).getLong("lastlogin"));
                }
                return fpOk(new JSONObject().put("roles", roles));
            }
            case "/rolesapi/get_fp_game_role_list": {
                FpUser u = fpBySession(d);
                if (u == null) return fpErr(110002, "session invalid");
                return fpOk(new JSONObject().put("roles", rolesOf(u)));
            }
            default:
                return fpErr(404, "no such api");
        }
    }

    /** The passport players whose KG binding is this user-centre account. */
    private static JSONArray rolesOf(FpUser u) throws Exception {
        JSONArray roles = new JSONArray();
        for (Account a : ACCOUNTS.values()) {
            if (a.socials.containsKey("kg:" + u.uid)) {
                // Server, name and level are fixed, and lastlogin is always the time of this
                // request.
                roles.put(new JSONObject().put("fpid", a.fpid).put("server_name", "S1").put("role_name", "Player " + a.fpid)
                        .put("level", "1").put("lastlogin", System.currentTimeMillis() / 1000).put("avatar", "").put("icon", ""));
            }
        }
        return roles;
    }

    private static boolean checkCode(String account, String code) {
        // A code works once: remove succeeds only while the stored code matches, and then deletes
        // it.
        return account != null && code != null && !code.isEmpty() && FP_CODES.remove(account, code);
    }

    private static String fpAccount(JSONObject d) {
        return d.optInt("bind_type") == 101 ? d.optString("csc") + "-" + d.optString("mobile") : d.optString("email");
    }

    private static FpUser fpByBind(int bindType, String account) {
        for (FpUser u : FP_USERS.values()) {
            if (account != null && account.equalsIgnoreCase(u.binds.get(bindType))) return u;
        }
        return null;
    }

    private static FpUser fpBySession(JSONObject d) {
        Long uid = FP_SESSIONS.get(d.optString("session_key"));
        return uid == null ? null : FP_USERS.get(uid);
    }

    private static JSONObject fpUser(FpUser u) throws Exception {
        String session = UUID.randomUUID().toString().replace("-", "");
        FP_SESSIONS.put(session, u.uid);
        String display = u.binds.isEmpty() ? String.valueOf(u.uid) : u.binds.values().iterator().next();
        // No session key is ever removed, whatever session_key_timeout says.
        return new JSONObject().put("fp_uid", u.uid).put("session_key", session).put("session_key_timeout", 86400)
                .put("is_new", false).put("ctime", System.currentTimeMillis() / 1000)
                .put("bind_display_name", display).put("user_display_name", display).put("bind_infos", bindInfos(u));
    }

    private static JSONArray bindInfos(FpUser u) throws Exception {
        JSONArray arr = new JSONArray();
        for (Map.Entry<Integer, String> e : u.binds.entrySet()) {
            arr.put(new JSONObject().put("bind_type", e.getKey()).put("bind_display_name", e.getValue())
                    .put("bind_info", new JSONObject().put("id", e.getValue()).put("name", e.getValue())
                            .put("email", e.getKey() == 102 ? e.getValue() : "")));
        }
        return arr;
    }

    private static JSONObject fpOk(JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    private static JSONObject fpErr(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static byte[] aes(int mode, String key, byte[] iv, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(input);
    }

    // ------------------------------------------------------------------ KG account server

    /**
     * The KG login, bind, verify and register pages: a small form whose result link is
     * /loading?type=...&method=confirm with the KG user (uid = sha of the name) and a token.
     */
    static Reply kgPage(Request req) throws Exception {
        String type = req.param("type") == null ? "login" : req.param("type");
        String name = req.param("name");
        if (name == null) {
            return Reply.bytes("text/html; charset=utf-8", ("<html><body><form method='get'>"
                    + "<input type='hidden' name='type' value='" + type + "'/><input name='name'/>"
                    + "<button type='submit'>OK</button></form>"
                    + "<a href='/loading?type=" + type + "&method=cancel'>Cancel</a></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        String uid = kgUid(name);
        String token = UUID.randomUUID().toString().replace("-", "");
        AccountRoutes.<String, String>store("account.kg_tokens").put(token, uid);
        String link = StubBackend.baseUrl() + "/loading?type=" + type + "&method=confirm&uid=" + uid + "&token=" + token
                + "&nickname=" + name + "&level=1&region=global&avatar=/avatar/" + uid + ".png"
                + (req.param("fpid") != null ? "&fpid=" + req.param("fpid") : "");
        return Reply.text(link);
    }

    static String kgUid(String name) throws Exception {
        byte[] h = MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8));
        // Takes 31 bits from the first four digest bytes, so the uid is 0 to 2147483647 and the
        // same name always gives the same uid.
        return String.valueOf(Math.abs(((long) (h[0] & 0x7f) << 24) | ((h[1] & 0xff) << 16) | ((h[2] & 0xff) << 8) | (h[3] & 0xff)));
    }

    /** The roles (passport players) bound to a KG account; the Bearer token must be that account's. */
    static Reply kgRoleList(Request req) throws Exception {
        String uid = req.param("account_id");
        String auth = req.headers.get("authorization");
        Object owner = auth == null ? null : AccountRoutes.<String, String>store("account.kg_tokens").get(auth.replace("Bearer ", ""));
        if (uid == null || !uid.equals(owner)) {
            return Reply.json(new JSONObject().put("errCode", 401).put("errMsg", "token invalid"));
        }
        JSONArray list = new JSONArray();
        for (Account a : ACCOUNTS.values()) {
            if (a.socials.containsKey("kg:" + uid)) {
                // every kept role but the asking player's own can be switched to
                boolean now = a.fpid.equals(req.param("fpid"));
                list.put(new JSONObject().put("kingdom", "1").put("city_level", "1").put("fpid", a.fpid)
                        .put("player_name", "Player " + a.fpid).put("game_icon", "")
                        .put("is_now", now ? 1 : 0).put("is_select", now ? 0 : 1));
            }
        }
        return Reply.json(new JSONObject().put("errCode", 0).put("data", new JSONObject().put("account_id", uid)
                .put("roleNum", String.valueOf(list.length())).put("rolelist", list)));
    }
}
