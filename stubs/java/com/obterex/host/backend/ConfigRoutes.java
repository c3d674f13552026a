// Stand-in for the SDK's config server: checks the request's "FP <gameId>:md5" signature with the game's key
// (stubs/data/games.json) and answers {status, ts, config_set} from stubs/data/host/config.json, listing only
// the modules whose classes are in the build; for config versions 3.0 and 4.0 config_set is AES-encrypted
// with MD5(game key), hex-encoded, as the SDK decrypts it.
package com.obterex.host.backend;

import com.obterex.host.StubBackend;
import com.obterex.host.StubBackend.Reply;
import com.obterex.host.StubBackend.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ConfigRoutes {

    private static final String[] SIGNED = {"game_id", "version", "environment", "game_version", "android_id", "device", "domain"};

    public static void register() {
        StubBackend.route("/api/config", ConfigRoutes::config);
    }

    static Reply config(Request req) throws Exception {
        String gameId = req.param("game_id");
        String gameKey = new JSONObject(StubBackend.data("games.json")).optString(gameId, null);
        JSONObject reply = new JSONObject();
        if (gameKey == null || !signature(req, gameId, gameKey).equals(req.headers.get("authorization"))) {
            reply.put("status", 0);
            reply.put("message", "bad game id or signature");
            return Reply.json(reply);
        }
        JSONObject config = new JSONObject(StubBackend.data("host/config.json"));
        JSONArray modules = new JSONArray();
        JSONArray listed = config.getJSONArray("modules");
        for (int i = 0; i < listed.length(); i++) {
            String name = listed.getString(i);
            try {
                Class.forName("com.obterex.sdk." + name + ".Obterex" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
                modules.put(name);
            } catch (ClassNotFoundException e) {
                // that module is not in the build
            }
        }
        config.put("modules", modules);
        reply.put("status", 1);
        reply.put("ts", System.currentTimeMillis());
        String version = req.param("version");
        if ("4.0".equals(version) || "3.0".equals(version)) {
            reply.put("config_set", encrypt(config.toString(), gameKey));
        } else {
            reply.put("config_set", config);
        }
        return Reply.json(reply);
    }

    /** The values in key order, each followed by '#', then the game key; "FP id:" and their MD5. */
    static String signature(Request req, String gameId, String gameKey) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String key : SIGNED) sorted.put(key, String.valueOf(req.param(key)));
        StringBuilder token = new StringBuilder();
        for (String value : sorted.values()) token.append(value).append('#');
        token.append(gameKey);
        return "FP " + gameId + ":" + hex(MessageDigest.getInstance("MD5").digest(token.toString().getBytes(StandardCharsets.UTF_8)));
    }

    static String encrypt(String text, String gameKey) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(gameKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return hex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String hex(byte[] bytes) {
        return String.format("%0" + (bytes.length * 2) + "x", new BigInteger(1, bytes));
    }
}
