// Stand-in for the live-streaming service's endpoints behind its pages and dialogs: follow and unfollow a streamer,
// the gift catalogue, the viewer's bag and balance (kept in StubBackend.STORE and charged by each gift sent or
// silver exchanged; gifts sent are relayed to the room and paid orders pushed to the payer over the loopback RTM
// service), recharge packages and payment orders, the sticker packs on the data host and the short videos'
// files (generated silent clips). Answers come from stubs/data/creek/ui.json and from what earlier calls stored, after
// the same signature check as StreamingRoutes.
package com.obterex.host.backend;

import com.obterex.host.StubBackend;
import com.obterex.host.StubBackend.Reply;
import com.obterex.host.StubBackend.Request;
import com.solrilor.RTMServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StreamingUiRoutes {

    public static void register() {
        StubBackend.route("/sdk/subscribe", req -> StreamingRoutes.signed(req, (r, b) -> follow(b, true)));
        StubBackend.route("/sdk/unsubscribe", req -> StreamingRoutes.signed(req, (r, b) -> follow(b, false)));
        // a test may replace the preset quantities: STORE "creek.giftNums" holds them
        StubBackend.route("/sdk/getGiftList", req -> StreamingRoutes.signed(req, (r, b) -> Reply.json(StreamingRoutes.model(0, "ok",
                ui().getJSONObject("gifts").put("nums", StubBackend.STORE.getOrDefault("creek.giftNums", ui().getJSONObject("gifts").get("nums")))))));
        StubBackend.route("/sdk/getPropertiesInBag", req -> StreamingRoutes.signed(req,
                (r, b) -> Reply.json(StreamingRoutes.model(0, "ok", new JSONObject().put("properties", bag())))));
        StubBackend.route("/sdk/getBalance", req -> StreamingRoutes.signed(req,
                (r, b) -> Reply.json(StreamingRoutes.model(0, "ok", balance()))));
        StubBackend.route("/sdk/sendGift", req -> StreamingRoutes.signed(req, (r, b) -> sendGift(r, b, false)));
        StubBackend.route("/sdk/sendGiftInBag", req -> StreamingRoutes.signed(req, (r, b) -> sendGift(r, b, true)));
        StubBackend.route("/sdk/exchangeSilver", req -> StreamingRoutes.signed(req, (r, b) -> exchange(b)));
        StubBackend.route("/sdk/getRechargeList", req -> StreamingRoutes.signed(req, (r, b) -> Reply.json(
                StreamingRoutes.model(0, "ok", new JSONObject().put("rechargeList", ui().getJSONArray("recharge"))))));
        StubBackend.route("/sdk/createPayment", req -> StreamingRoutes.signed(req, (r, b) -> createPayment(b)));
        StubBackend.route("/sdk/paymentCallback", req -> StreamingRoutes.signed(req, (r, b) -> paymentCallback(r, b)));
        StubBackend.route("/creek-data/*", StreamingUiRoutes::dataFile);
        StubBackend.route("/creek-video/*", StreamingUiRoutes::videoFile);
        StubBackend.route("/sdk/feedback", req -> StreamingRoutes.signed(req, (r, b) -> feedback(b)));
        StubBackend.route("/sdk/getNotifySettings", req -> StreamingRoutes.signed(req,
                (r, b) -> Reply.json(StreamingRoutes.model(0, "ok", stored("creek.notify", "notify")))));
        StubBackend.route("/sdk/updateNotifySettings", req -> StreamingRoutes.signed(req, (r, b) -> {
            JSONObject notify = stored("creek.notify", "notify");
            notify.put("stream", b.optBoolean("stream")).put("video", b.optBoolean("video"));
            return Reply.json(StreamingRoutes.model(0, "ok", notify));
        }));
        StubBackend.route("/sdk/vip/getPrivilegeSettings", req -> StreamingRoutes.signed(req,
                (r, b) -> Reply.json(StreamingRoutes.model(0, "ok", stored("creek.perks", "perks")))));
        StubBackend.route("/sdk/video/getVideoList", req -> StreamingRoutes.signed(req, (r, b) -> videoList(b.optInt("streamerID"))));
        StubBackend.route("/sdk/video/getVideo", req -> StreamingRoutes.signed(req, (r, b) -> videoInfo(b.optString("videoID"))));
        StubBackend.route("/sdk/video/createFavorite", req -> StreamingRoutes.signed(req, (r, b) -> favorite(b.optString("videoID"), true)));
        StubBackend.route("/sdk/video/destroyFavorite", req -> StreamingRoutes.signed(req, (r, b) -> favorite(b.optString("videoID"), false)));
        StubBackend.route("/sdk/video/getComments", req -> StreamingRoutes.signed(req, (r, b) -> comments(r, b)));
        StubBackend.route("/sdk/video/createComment", req -> StreamingRoutes.signed(req, (r, b) -> comment(r, b)));
        StubBackend.route("/sdk/video/destroyComment", req -> StreamingRoutes.signed(req, (r, b) -> uncomment(b.optString("commentID"))));
        StubBackend.route("/sdk/getSubscribeList", req -> StreamingRoutes.signed(req, (r, b) -> followedStreamers()));
        StubBackend.route("/sdk/vip/getPrivilegeList", req -> StreamingRoutes.signed(req, (r, b) -> Reply.json(
                StreamingRoutes.model(0, "ok", new JSONObject().put("privileges", ui().getJSONArray("privileges"))))));
        StubBackend.route("/lego/draw", req -> StreamingRoutes.signed(req, (r, b) -> draw(b)));
        StubBackend.route("/sdk/vip/updatePrivilegeSettings", req -> StreamingRoutes.signed(req, (r, b) -> perks(b)));
    }

    static JSONObject ui() throws Exception {
        return new JSONObject(StubBackend.data("creek/ui.json"));
    }

    /** The streamers the viewer follows, by id. */
    @SuppressWarnings("unchecked")
    static Map<Long, Boolean> subs() {
        return (Map<Long, Boolean>) StubBackend.STORE.computeIfAbsent("creek.subs", k -> new ConcurrentHashMap<Long, Boolean>());
    }

    /** The streamers followed, by id; "first" tells a viewer's first follow ever. */
    static Reply follow(JSONObject body, boolean on) throws Exception {
        long streamer = body.optLong("streamerID", -1);
        if (streamer < 0) {
            return Reply.json(StreamingRoutes.model(20001, "streamerID missing", null));
        }
        Map<Long, Boolean> subs = subs();
        boolean first = on && subs.isEmpty();
        if (on) {
            subs.put(streamer, true);
        } else {
            subs.remove(streamer);
        }
        return Reply.json(StreamingRoutes.model(0, "ok", new JSONObject().put("first", first)));
    }

    /** The viewer's balance: starts from ui.json, then changes with each gift, exchange and payment. */
    static JSONObject balance() throws Exception {
        return stored("creek.balance", "balance");
    }

    static JSONArray bag() throws Exception {
        return stored("creek.bag", "bag");
    }

    /** Charges num of a gift, silver first where it has a silver price, or takes it from the bag. */
    static synchronized Reply sendGift(Request req, JSONObject body, boolean fromBag) throws Exception {
        String id = body.optString("giftID");
        long num = body.optLong("num");
        JSONObject balance = balance();
        if (fromBag) {
            JSONArray bag = bag();
            for (int i = 0; i < bag.length(); i++) {
                JSONObject item = bag.getJSONObject(i);
                if (item.getString("giftID").equals(id)) {
                    if (item.getLong("num") < num) {
                        return Reply.json(StreamingRoutes.model(20031, "not enough in the bag", null));
                    }
                    item.put("num", item.getLong("num") - num);
                    relay(req, body);
                    return Reply.json(StreamingRoutes.model(0, "ok", new JSONObject()));
                }
            }
            return Reply.json(StreamingRoutes.model(20031, "not in the bag", null));
        }
        JSONObject gift = ui().getJSONObject("gifts").getJSONObject("gifts").optJSONObject(id);
        if (gift == null) {
            return Reply.json(StreamingRoutes.model(20030, "no such gift", null));
        }
        long silver = gift.optLong("silver") * num;
        long gold = gift.optLong("gold") * num;
        if (silver > 0 && balance.getLong("silver") >= silver) {
            balance.put("silver", balance.getLong("silver") - silver);
        } else if (gold > 0 && balance.getLong("gold") >= gold) {
            balance.put("gold", balance.getLong("gold") - gold);
        } else if (silver > 0 || gold > 0) {
            return Reply.json(StreamingRoutes.model(20032, "balance not enough", null));
        }
        relay(req, body);
        return Reply.json(StreamingRoutes.model(0, "ok", balance));
    }

    /**
     * A gift sent, relayed by the RTM service to everyone in its room, the sender too (a gift push, type 73): its banner
     * and chat line with the combo so far, counted from the first stage; the stage that closes a combo sends none.
     */
    static void relay(Request req, JSONObject body) throws Exception {
        long uid = StreamingRoutes.viewer(req);
        String key = "creek.combo." + uid + "." + body.optString("giftID");
        long combo = (body.optInt("stage") == 1 ? 0 : (Long) StubBackend.STORE.getOrDefault(key, 0L)) + body.optLong("num");
        StubBackend.STORE.put(key, combo);
        if (body.optLong("num") <= 0) {
            return;
        }
        JSONObject user = new JSONObject().put("uid", String.valueOf(uid)).put("suid", uid).put("nickname", "viewer" + uid)
                .put("avatar", "");
        JSONObject gift = new JSONObject().put("id", body.optString("giftID")).put("combo", combo).put("stage", body.optInt("stage"))
                .put("curNum", body.optLong("num")).put("record", true).put("animation", true);
        RTMServer.pushRoomMessage(body.optLong("channelID"), 0, 73, "", new JSONObject().put("userInfo", user).put("gift", gift).toString());
    }

    /** Game currency to silver at the balance's rate: expectConsume must match the amount asked. */
    static synchronized Reply exchange(JSONObject body) throws Exception {
        JSONObject balance = balance();
        long amount = body.optLong("amount");
        long consume = body.optLong("expectConsume");
        long src = balance.getLong("silverExchangeSrc");
        long dest = balance.getLong("silverExchangeDest");
        if (amount <= 0 || amount % dest != 0 || amount / dest * src != consume) {
            return Reply.json(StreamingRoutes.model(20040, "rate changed", null));
        }
        if (consume > balance.getLong("gameBalance")) {
            return Reply.json(StreamingRoutes.model(10000, "not enough game currency", null));
        }
        balance.put("gameBalance", balance.getLong("gameBalance") - consume).put("silver", balance.getLong("silver") + amount);
        return Reply.json(StreamingRoutes.model(0, "ok", balance));
    }

    /** An order for a recharge package; its gold is credited when the payment callback reports SUCCESS. */
    static Reply createPayment(JSONObject body) throws Exception {
        JSONArray packs = ui().getJSONArray("recharge");
        for (int i = 0; i < packs.length(); i++) {
            if (packs.getJSONObject(i).getString("productID").equals(body.optString("productID"))) {
                String order = UUID.randomUUID().toString();
                StubBackend.STORE.put("creek.order." + order, packs.getJSONObject(i).getLong("goldAmount"));
                return Reply.json(StreamingRoutes.model(0, "ok", new JSONObject().put("orderID", order).put("status", "CREATED")));
            }
        }
        return Reply.json(StreamingRoutes.model(20050, "no such product", null));
    }

    /** A paid order credits its gold and tells the payer over the RTM service (an INCOME push), so its panel shows it. */
    static synchronized Reply paymentCallback(Request req, JSONObject body) throws Exception {
        Object gold = StubBackend.STORE.remove("creek.order." + body.optString("orderID"));
        if (gold == null) {
            return Reply.json(StreamingRoutes.model(20051, "no such order", null));
        }
        boolean paid = "SUCCESS".equals(body.optString("status"));
        if (paid) {
            balance().put("gold", balance().getLong("gold") + (Long) gold);
            RTMServer.pushMessage(StreamingRoutes.viewer(req), 0, 99, "", new JSONObject().put("subtype", 73)
                    .put("m", new JSONObject().put("type", "INCOME").toString()).toString());
        }
        return Reply.json(StreamingRoutes.model(0, "ok", new JSONObject().put("orderID", body.optString("orderID"))
                .put("status", paid ? "PAID" : "FAILED")));
    }

    /** A viewer's settings object: starts as the ui.json entry, then keeps what updates stored. */
    @SuppressWarnings("unchecked")
    static synchronized <T> T stored(String key, String entry) throws Exception {
        Object o = StubBackend.STORE.get(key);
        if (o == null) {
            o = ui().get(entry);
            StubBackend.STORE.put(key, o);
        }
        return (T) o;
    }

    /** A report needs the reported object and a reason; it is kept for the moderators. */
    static Reply feedback(JSONObject body) throws Exception {
        if (body.optString("obID").isEmpty() || body.optString("reason").isEmpty()) {
            return Reply.json(StreamingRoutes.model(20060, "reason missing", null));
        }
        return StreamingRoutes.kept("creek.reports", body);
    }

    /** Turns entry effects on or off, or makes one of the viewer's effects the active one. */
    static synchronized Reply perks(JSONObject body) throws Exception {
        JSONObject settings = body.optJSONObject("settings");
        JSONObject perks = stored("creek.perks", "perks");
        if (settings == null) {
            return Reply.json(StreamingRoutes.model(20061, "settings missing", null));
        }
        if (settings.has("showEntryEffects")) {
            perks.put("showEntryEffects", settings.getBoolean("showEntryEffects"));
        }
        if (settings.has("activeEntryEffectsID")) {
            JSONArray list = perks.getJSONArray("entryEffectsList");
            boolean found = false;
            for (int i = 0; i < list.length(); i++) {
                found |= list.getJSONObject(i).getString("entryEffectsID").equals(settings.getString("activeEntryEffectsID"));
            }
            if (!found) {
                return Reply.json(StreamingRoutes.model(20062, "no such effect", null));
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject e = list.getJSONObject(i);
                e.put("active", e.getString("entryEffectsID").equals(settings.getString("activeEntryEffectsID")));
            }
        }
        return Reply.json(StreamingRoutes.model(0, "ok", new JSONObject()));
    }

    /** Joins a viewer to a lottery of a channel once: a second join answers 31003 (joined already). */
    @SuppressWarnings("unchecked")
    static Reply draw(JSONObject body) throws Exception {
        String lottery = body.optString("lotteryID");
        if (lottery.isEmpty() || body.optLong("channelID") <= 0) {
            return Reply.json(StreamingRoutes.model(31001, "no such lottery", null));
        }
        java.util.Set<String> joined = (java.util.Set<String>) StubBackend.STORE.computeIfAbsent("creek.lotteries",
                k -> java.util.concurrent.ConcurrentHashMap.newKeySet());
        if (!joined.add(body.optLong("channelID") + "/" + lottery)) {
            return Reply.json(StreamingRoutes.model(31003, "joined already", null));
        }
        return Reply.json(StreamingRoutes.model(0, "ok", new JSONObject()));
    }

    /** The short videos (of one streamer when streamerID is given) with their streamers. */
    static Reply videoList(int streamer) throws Exception {
        JSONObject ui = ui();
        JSONArray all = ui.getJSONArray("videos");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (streamer <= 0 || all.getJSONObject(i).getInt("streamerID") == streamer) {
                list.put(all.getJSONObject(i));
            }
        }
        return Reply.json(StreamingRoutes.model(0, "ok", new JSONObject().put("videos", list)
                .put("streamers", ui.getJSONObject("videoStreamers"))));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Boolean> liked() {
        return (Map<String, Boolean>) StubBackend.STORE.computeIfAbsent("creek.liked", k -> new ConcurrentHashMap<String, Boolean>());
    }

    /** A video's counts and the viewer's follow and like of it. */
    static Reply videoInfo(String id) throws Exception {
        JSONArray all = ui().getJSONArray("videos");
        for (int i = 0; i < all.length(); i++) {
            JSONObject v = all.getJSONObject(i);
            if (v.getString("videoID").equals(id)) {
                JSONObject streamer = ui().getJSONObject("videoStreamers").getJSONObject(String.valueOf(v.getInt("streamerID")));
                Map<Long, Boolean> subs = subs();
                int likes = liked().containsKey(id) ? 1 : 0;
                return Reply.json(StreamingRoutes.model(0, "ok", new JSONObject().put("videoID", id)
                        .put("streamerID", v.getInt("streamerID")).put("subscribed", subs.containsKey((long) v.getInt("streamerID")))
                        .put("favorited", likes == 1).put("favoritesNumber", likes).put("favorites", String.valueOf(likes))
                        .put("comments", String.valueOf(commentsOf(id).length())).put("followers", "1")
                        .put("nickname", streamer.getString("nickname")).put("avatar", streamer.getString("avatar"))));
            }
        }
        return Reply.json(StreamingRoutes.model(20070, "no such video", null));
    }

    static Reply favorite(String id, boolean on) throws Exception {
        if (on) {
            liked().put(id, true);
        } else {
            liked().remove(id);
        }
        int likes = liked().containsKey(id) ? 1 : 0;
        return Reply.json(StreamingRoutes.model(0, "ok", new JSONObject().put("videoID", id).put("favorited", on)
                .put("favoritesNumber", likes).put("favorites", String.valueOf(likes))));
    }

    /** The comments of a video: those of ui.json, then those the viewer wrote (kept in STORE). */
    static synchronized JSONArray commentsOf(String id) throws Exception {
        Object o = StubBackend.STORE.get("creek.comments." + id);
        if (o == null) {
            JSONArray seed = ui().getJSONObject("comments").optJSONArray(id);
            o = seed == null ? new JSONArray() : seed;
            StubBackend.STORE.put("creek.comments." + id, o);
        }
        return (JSONArray) o;
    }

    /** The viewer of a call, by the session its access token was issued for at login. */
    static String viewer(Request req) {
        String token = req.headers.get("authorization");
        Object uid = token == null ? null : StubBackend.STORE.get("creek.session." + token);
        return uid == null ? "" : uid.toString();
    }

    static JSONObject commentUsers(Request req) throws Exception {
        JSONObject users = ui().getJSONObject("commentUsers");
        users.put(viewer(req), new JSONObject().put("nickname", "viewer" + viewer(req)).put("avatar", ""));
        return users;
    }

    /** The newest comments first, limit at a time, older than offsetID when one is given. */
    static Reply comments(Request req, JSONObject body) throws Exception {
        JSONArray all = commentsOf(body.optString("videoID"));
        JSONArray page = new JSONArray();
        boolean started = body.optString("offsetID", "0").equals("0") || body.optString("offsetID").isEmpty();
        for (int i = all.length() - 1; i >= 0 && page.length() < Math.max(1, body.optInt("limit", 20)); i--) {
            if (started) {
                page.put(all.getJSONObject(i));
            }
            started |= all.getJSONObject(i).getString("commentID").equals(body.optString("offsetID"));
        }
        return Reply.json(StreamingRoutes.model(0, "ok", new JSONObject().put("count", all.length()).put("comments", page)
                .put("users", commentUsers(req))));
    }

    static synchronized Reply comment(Request req, JSONObject body) throws Exception {
        if (viewer(req).isEmpty()) {
            return Reply.json(StreamingRoutes.model(20073, "not logged in", null));
        }
        String content = body.optString("content").trim();
        if (content.isEmpty()) {
            return Reply.json(StreamingRoutes.model(20071, "empty comment", null));
        }
        JSONObject c = new JSONObject().put("commentID", "c" + UUID.randomUUID().toString().substring(0, 8))
                .put("content", content).put("createdAt", now()).put("userID", viewer(req));
        commentsOf(body.optString("videoID")).put(c);
        return Reply.json(StreamingRoutes.model(0, "ok", new JSONObject().put("comment", c).put("users", commentUsers(req))));
    }

    /** The service's time format (UTC). */
    static String now() {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy.MM.dd HH:mm:ss", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date());
    }

    static synchronized Reply uncomment(String id) throws Exception {
        for (Map.Entry<String, Object> e : StubBackend.STORE.entrySet()) {
            if (e.getKey().startsWith("creek.comments.")) {
                JSONArray list = (JSONArray) e.getValue();
                for (int i = 0; i < list.length(); i++) {
                    if (list.getJSONObject(i).getString("commentID").equals(id)) {
                        list.remove(i);
                        return Reply.json(StreamingRoutes.model(0, "ok", new JSONObject()));
                    }
                }
            }
        }
        return Reply.json(StreamingRoutes.model(20072, "no such comment", null));
    }

    static Reply followedStreamers() throws Exception {
        Map<Long, Boolean> subs = subs();
        JSONArray list = new JSONArray();
        JSONObject streamers = ui().getJSONObject("videoStreamers");
        for (Long id : subs.keySet()) {
            if (streamers.has(String.valueOf(id))) {
                list.put(streamers.getJSONObject(String.valueOf(id)));
            }
        }
        return Reply.json(StreamingRoutes.model(0, "ok", new JSONObject().put("streamers", list)));
    }

    /**
     * The file of a short video of ui.json: one second of silent MPEG-1 layer III frames (32 kbit/s, 44.1 kHz, mono,
     * 104 bytes each), generated here; any other file is missing.
     */
    static Reply videoFile(Request req) throws Exception {
        JSONArray all = ui().getJSONArray("videos");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("url").endsWith(req.path)) {
                byte[] clip = new byte[104 * 39];
                for (int f = 0; f < clip.length; f += 104) {
                    clip[f] = (byte) 0xFF;
                    clip[f + 1] = (byte) 0xFB;
                    clip[f + 2] = 0x10;
                    clip[f + 3] = (byte) 0xC0;
                }
                return Reply.bytes("audio/mpeg", clip);
            }
        }
        return Reply.status(404, "no file " + req.path);
    }

    /** Files of the data host (DATA_URL): the sticker packs of a game and language. */
    static Reply dataFile(Request req) throws Exception {
        if (req.path.matches("/creek-data/latestVideos_\\d+_\\w+\\.json")) {
            return videoList(0);
        }
        if (req.path.matches("/creek-data/stickers_\\d+_[A-Za-z_-]+\\.json")) {
            return Reply.json(StreamingRoutes.model(0, "ok", new JSONObject().put("stickers", ui().getJSONArray("stickers"))));
        }
        return Reply.status(404, "no file " + req.path);
    }
}
