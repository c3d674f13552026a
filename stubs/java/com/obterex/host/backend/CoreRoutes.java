// Stand-in for the BI and RUM log servers: each upload carries tag, timestamp, num and signature =
// md5(tag:timestamp:key) in its query, with the app key from stubs/data/host/config.json (bi.bi_app_key,
// rum.rum_app_key). A good upload is kept (StubBackend.STORE "core.logs", one entry per line, with its tag)
// and printed; a bad signature gets 403.
package com.obterex.host.backend;

import com.obterex.host.StubBackend;
import com.obterex.host.StubBackend.Reply;
import com.obterex.host.StubBackend.Request;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CoreRoutes {

    public static void register() {
        StubBackend.route("/bi/log", req -> log(req, "bi", "bi_app_key"));
        StubBackend.route("/rum/log", req -> log(req, "rum", "rum_app_key"));
    }

    /** Every line received so far, as "path tag line". */
    @SuppressWarnings("unchecked")
    public static List<String> logs() {
        return (List<String>) StubBackend.STORE.computeIfAbsent("core.logs", k -> Collections.synchronizedList(new ArrayList<String>()));
    }

    static Reply log(Request req, String module, String keyName) throws Exception {
        String key = new JSONObject(StubBackend.data("host/config.json")).getJSONObject(module).optString(keyName);
        String tag = req.param("tag");
        String timestamp = req.param("timestamp");
        String signature = md5(tag + ":" + timestamp + ":" + key);
        if (tag == null || timestamp == null || !signature.equals(req.param("signature"))) {
            System.out.println("[" + module + "-log] refused tag=" + tag + ": bad signature");
            return Reply.status(403, "bad signature");
        }
        String[] lines = req.text().split("\n");
        for (String line : lines) {
            logs().add(req.path + " " + tag + " " + line);
            System.out.println("[" + module + "-log] tag=" + tag + " num=" + req.param("num") + " " + line);
        }
        JSONObject reply = new JSONObject();
        reply.put("status", 1);
        reply.put("received", lines.length);
        return Reply.json(reply);
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
