// Stand-in for the gift store server (stubs/data/giftstore/store.json), under the base URL prefix /giftstore
// that the game passes as "baseUrl". Requests come as the store's client sends them: with encryption on, the
// form field request_data is AES/CBC/PKCS5 (Base64) of the parameters' JSON and the "sign" header the
// Base64 HMAC-SHA256 of the sorted, URL-encoded parameters; both are checked with the keys of the app's
// settings (res/values/giftstore_settings.xml) and the answer is encrypted the same way. With isDecrypt=1
// the parameters come as plain form fields and the answer is plain JSON.
// api/init answers the tabs of store.json with the server time, each package's md5_code (of its items) and
// what this player (gameUid of userInfo) bought or claimed; api/productCheck compares package and md5_code
// (4: off shelf, 3: items changed, 6: none left, 7: the package's coupon is offered, 0: pay); the claim endpoints mark a free package claimed
// (20 when it was already); api/initTriggerPopData answers the triggers, api/resourcePackage no new packs.
package com.obterex.host.backend;

import android.content.Context;

import com.lorlabex.tools.KGTools;
import com.obterex.host.StubBackend;
import com.obterex.host.StubBackend.Reply;
import com.obterex.host.StubBackend.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class GiftStoreRoutes {

    private static final String PREFIX = "/giftstore";

    private GiftStoreRoutes() {
    }

    public static void register() {
        StubBackend.route(PREFIX + "/api/init", req -> handle(req, GiftStoreRoutes::init));
        StubBackend.route(PREFIX + "/api/initTriggerPopData", req -> handle(req, GiftStoreRoutes::triggers));
        StubBackend.route(PREFIX + "/api/resourcePackage", req -> handle(req, p -> ok(new JSONObject()
                .put("cdn_path_zip", StubBackend.baseUrl() + PREFIX + "/zip/")
                .put("cdn_path_image", StubBackend.baseUrl() + PREFIX + "/img/")
                .put("resource_version", new JSONObject()))));
        StubBackend.route(PREFIX + "/api/initIsRefresh", req -> handle(req, p -> ok(new JSONObject().put("is_refresh", true))));
        StubBackend.route(PREFIX + "/api/productCheck", req -> handle(req, GiftStoreRoutes::productCheck));
        StubBackend.route(PREFIX + "/api/checkGrowthFund", req -> handle(req, GiftStoreRoutes::productCheck));
        StubBackend.route(PREFIX + "/api/receiveSupply", req -> handle(req, GiftStoreRoutes::claim));
        StubBackend.route(PREFIX + "/api/receiveGrowthFund", req -> handle(req, GiftStoreRoutes::claim));
        StubBackend.route(PREFIX + "/api/recvFreePackage", req -> handle(req, GiftStoreRoutes::claim));
        StubBackend.route(PREFIX + "/api/recvActivityPackage", req -> handle(req, GiftStoreRoutes::claim));
        StubBackend.route(PREFIX + "/api/activityTaskDone", req -> handle(req, GiftStoreRoutes::taskDone));
        StubBackend.route(PREFIX + "/api/activityEvent", req -> handle(req, GiftStoreRoutes::tasks));
        StubBackend.route(PREFIX + "/api/setIapPackageGroupVisitLog", req -> handle(req, p -> {
            owned(p, "visited").add(p.getString("group_ids"));
            return new JSONObject().put("errCode", 0);
        }));
        StubBackend.route(PREFIX + "/api/black_mystery_shop/read", req -> handle(req, p -> {
            owned(p, "read").add(p.getString("activity_id"));
            return ok(new JSONObject().put("activity_id", p.getString("activity_id")));
        }));
        StubBackend.route(PREFIX + "/img/*", req -> Reply.status(404, "no image"));
    }

    private interface Api {
        JSONObject answer(JSONObject params) throws Exception;
    }

    /** Unpacks the parameters (checking the signature), answers, and packs the answer as the client expects. */
    private static Reply handle(Request req, Api api) {
        try {
            String data = req.param("request_data");
            if (data == null) {
                JSONObject plain = new JSONObject();
                for (Map.Entry<String, String> e : req.params().entrySet()) plain.put(e.getKey(), e.getValue());
                return Reply.text(api.answer(plain).toString());
            }
            JSONObject params = new JSONObject(new String(cipher(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(data)), StandardCharsets.UTF_8));
            TreeMap<String, String> sorted = new TreeMap<>();
            for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                String k = it.next();
                sorted.put(k, params.getString(k));
            }
            String sign = req.headers.get("sign");
            JSONObject answer = sign != null && sign.equals(sign(sorted))
                    ? api.answer(params) : new JSONObject().put("errCode", 401).put("errMsg", "bad sign");
            return Reply.text(Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, answer.toString().getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            return Reply.status(400, String.valueOf(e));
        }
    }

    private static String setting(String name) {
        Context ctx = KGTools.getAppContext();
        return ctx.getString(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()));
    }

    private static byte[] cipher(int mode, byte[] in) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(setting("kg_gift_store__aes_key").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(setting("kg_gift_store__IV").getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(in);
    }

    private static String sign(TreeMap<String, String> params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(setting("kg_gift_store__sign_key").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(query.toString().replace("+", "%20").getBytes(StandardCharsets.UTF_8)));
    }

    private static JSONObject store() throws Exception {
        return new JSONObject(StubBackend.data("giftstore/store.json"));
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("errCode", 0).put("data", data);
    }

    /** The set kept for this player (gameUid of userInfo) under a name. */
    @SuppressWarnings("unchecked")
    private static Set<String> owned(JSONObject params, String name) throws Exception {
        String uid = new JSONObject(params.optString("userInfo", "{}")).optString("gameUid");
        return (Set<String>) StubBackend.STORE.computeIfAbsent("giftstore." + name + "." + uid, k -> ConcurrentHashMap.newKeySet());
    }

    private static String md5(JSONArray items) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(items).getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** A group as the client reads it: end time from now, each package's md5_code, times and buy status for the player. */
    private static JSONObject group(JSONObject group, long now, JSONObject params) throws Exception {
        group.put("end_time", now + group.optLong("end_time_in", 86400));
        Set<String> bought = owned(params, "bought");
        JSONArray gifts = group.getJSONArray("gift_package");
        for (int i = 0; i < gifts.length(); i++) {
            JSONObject gift = gifts.getJSONObject(i);
            String id = gift.getString("package_id");
            int count = 0;
            for (String b : bought) if (b.startsWith(id + "#")) count++;
            gift.put("md5_code", md5(gift.optJSONArray("gift_package_item")));
            gift.put("times", Math.max(0, gift.getInt("times") - count));
            gift.put("buy_status", count > 0);
        }
        return group;
    }

    private static JSONObject init(JSONObject params) throws Exception {
        JSONObject store = store();
        long now = System.currentTimeMillis() / 1000;
        JSONArray pages = store.getJSONArray("pages");
        boolean dot = false;
        for (int i = 0; i < pages.length(); i++) {
            JSONObject page = pages.getJSONObject(i);
            JSONArray groups = page.getJSONArray("group_data");
            for (int j = 0; j < groups.length(); j++) group(groups.getJSONObject(j), now, params);
            // the steps of an activity (activity_task) carry their packages as a group does; a reward is
            // claimable (1) once the step's total_score reaches its target_score, done (2) once claimed
            JSONArray steps = page.optJSONArray("activity_task");
            for (int j = 0; steps != null && j < steps.length(); j++) {
                JSONObject step = group(steps.getJSONObject(j), now, params);
                JSONArray gifts = step.getJSONArray("gift_package");
                for (int k = 0; k < gifts.length(); k++) {
                    JSONObject gift = gifts.getJSONObject(k);
                    gift.put("rec_status", gift.getBoolean("buy_status") ? 2
                            : step.optInt("total_score") >= gift.optInt("target_score", Integer.MAX_VALUE) ? 1 : gift.optInt("rec_status"));
                }
                if (gifts.getJSONObject(0).getBoolean("buy_status")) step.put("rec_status", 2);
            }
            JSONObject info = page.optJSONObject("activity_info");
            if (info != null) info.put("end_time", now + info.optLong("end_time_in", 86400));
            JSONObject discount = info == null ? null : info.optJSONObject("activity_discount");
            if (discount != null) discount.put("is_read", owned(params, "read").contains(info.getString("activity_id")) ? 1 : 0);
            dot |= page.optBoolean("dot");
        }
        return ok(new JSONObject().put("timestamp", now).put("popup", store.getInt("popup"))
                .put("icon_name", store.getString("icon_name")).put("icon_default", store.getString("icon_default"))
                .put("page_title", store.getString("page_title")).put("window_bg_img", store.getString("window_bg_img"))
                .put("basic_img_source", store.getJSONObject("basic_img_source"))
                .put("init", new JSONObject().put("dot", dot).put("status", true))
                .put("page_data", pages));
    }

    private static JSONObject triggers(JSONObject params) throws Exception {
        JSONArray triggers = store().getJSONArray("triggers");
        long now = System.currentTimeMillis() / 1000;
        JSONArray open = new JSONArray();
        for (int i = 0; i < triggers.length(); i++) {
            JSONObject trigger = triggers.getJSONObject(i);
            String wanted = params.optString("trigger_id");
            if (!wanted.isEmpty() && !wanted.equals(trigger.getString("trigger_id"))) continue;
            group(trigger.getJSONObject("group_data"), now, params);
            if (trigger.getJSONObject("group_data").getJSONArray("gift_package").getJSONObject(0).getInt("times") > 0) open.put(trigger);
        }
        return new JSONObject().put("errCode", 0).put("data", open);
    }

    /** The package of the request, as the player now sees it; null when no tab or trigger offers it. */
    private static JSONObject findPackage(JSONObject params) throws Exception {
        JSONObject store = store();
        JSONArray groups = new JSONArray();
        JSONArray pages = store.getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            JSONArray g = pages.getJSONObject(i).getJSONArray("group_data");
            for (int j = 0; j < g.length(); j++) groups.put(g.get(j));
            JSONArray steps = pages.getJSONObject(i).optJSONArray("activity_task");
            for (int j = 0; steps != null && j < steps.length(); j++) groups.put(steps.get(j));
        }
        JSONArray triggers = store.getJSONArray("triggers");
        for (int i = 0; i < triggers.length(); i++) groups.put(triggers.getJSONObject(i).get("group_data"));
        for (int i = 0; i < groups.length(); i++) {
            JSONArray gifts = group(groups.getJSONObject(i), 0, params).getJSONArray("gift_package");
            for (int j = 0; j < gifts.length(); j++) {
                if (gifts.getJSONObject(j).getString("package_id").equals(params.optString("package_id"))) return gifts.getJSONObject(j);
            }
        }
        return null;
    }

    private static JSONObject productCheck(JSONObject params) throws Exception {
        JSONObject gift = findPackage(params);
        if (gift == null) return new JSONObject().put("errCode", 4);
        if (params.has("md5_code") && !gift.getString("md5_code").equals(params.getString("md5_code"))) {
            return new JSONObject().put("errCode", 3).put("data", new JSONObject().put("item_list", gift.getJSONArray("gift_package_item")));
        }
        if (gift.getInt("times") == 0) return new JSONObject().put("errCode", 6);
        // a package with a coupon offers it before paying
        if (gift.has("coupon")) return new JSONObject().put("errCode", 7).put("data", new JSONObject().put("universal_coupon", gift.get("coupon")));
        return new JSONObject().put("errCode", 0);
    }

    private static JSONObject claim(JSONObject params) throws Exception {
        JSONObject gift = findPackage(params);
        if (gift == null) return new JSONObject().put("errCode", 4);
        if (gift.getInt("times") == 0) return new JSONObject().put("errCode", 20);
        owned(params, "bought").add(params.getString("package_id") + "#" + System.nanoTime());
        return new JSONObject().put("errCode", 0);
    }

    /** The task list of an activity for this player: a task claimed is done (2); dot while one can be claimed (1). */
    private static JSONObject tasks(JSONObject params) throws Exception {
        JSONArray pages = store().getJSONArray("pages");
        JSONArray list = new JSONArray();
        for (int i = 0; i < pages.length(); i++) {
            JSONObject info = pages.getJSONObject(i).optJSONObject("activity_info");
            if (info != null && info.getString("activity_id").equals(params.optString("activity_id"))) {
                list = pages.getJSONObject(i).optJSONArray("task_list");
            }
        }
        boolean dot = false;
        Set<String> done = owned(params, "tasks");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject task = list.getJSONObject(i).put("activity_id", params.optString("activity_id"));
            if (done.contains(params.optString("activity_id") + "#" + task.getString("activity_task_id"))) task.put("status", 2);
            dot |= task.getInt("status") == 1;
        }
        return ok(new JSONObject().put("dot", dot).put("task_list", list == null ? new JSONArray() : list));
    }

    /** Claims a finished task's bonus once; answers the bonus (probability_val) it adds. */
    private static JSONObject taskDone(JSONObject params) throws Exception {
        JSONArray list = tasks(params).getJSONObject("data").getJSONArray("task_list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject task = list.getJSONObject(i);
            if (task.getString("activity_task_id").equals(params.optString("activity_task_id")) && task.getInt("status") == 1) {
                owned(params, "tasks").add(params.optString("activity_id") + "#" + task.getString("activity_task_id"));
                return ok(new JSONObject().put("probability_val", task.optString("probability_val", "0")));
            }
        }
        return new JSONObject().put("errCode", 20);
    }

    /** Records a purchase the game completed, as the store server learns of it from the payment; only tests call this. */
    public static void purchased(String gameUid, String packageId) throws Exception {
        owned(new JSONObject().put("userInfo", new JSONObject().put("gameUid", gameUid).toString()), "bought")
                .add(packageId + "#" + System.nanoTime());
    }
}
