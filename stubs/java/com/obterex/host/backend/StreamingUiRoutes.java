// Stand-in for the live-streaming service's endpoints behind its pages and dialogs: follow and unfollow a streamer,
// the gift catalogue, the viewer's bag and balance (kept in StubBackend.STORE and charged by each gift sent or
// silver exchanged), recharge packages and payment orders, and the sticker packs on the data host. Answers come from
// stubs/data/creek/ui.json and from what earlier calls stored, after the same signature check as StreamingRoutes.
package com.obterex.host.backend;

import com.obterex.host.StubBackend;
import com.obterex.host.StubBackend.Reply;
import com.obterex.host.StubBackend.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StreamingUiRoutes {

    public static void register() {
        StubBackend.route("/sdk/subscribe", req -> StreamingRoutes.signed(req, (r, b) -> follow(b, true)));
        StubBackend.route("/sdk/unsubscribe", req -> StreamingRoutes.signed(req, (r, b) -> follow(b, false)));
        StubBackend.route("/sdk/getGiftList", req -> StreamingRoutes.signed(req,
                (r, b) -> Reply.json(StreamingRoutes.model(0, "ok", ui().getJSONObject("gifts")))));
        StubBackend.route("/sdk/getPropertiesInBag", req -> StreamingRoutes.signed(req,
                (r, b) -> Reply.json(StreamingRoutes.model(0, "ok", new JSONObject().put("properties", bag())))));
        StubBackend.route("/sdk/getBalance", req -> StreamingRoutes.signed(req,
                (r, b) -> Reply.json(StreamingRoutes.model(0, "ok", balance()))));
        StubBackend.route("/sdk/sendGift", req -> StreamingRoutes.signed(req, (r, b) -> sendGift(b, false)));
        StubBackend.route("/sdk/sendGiftInBag", req -> StreamingRoutes.signed(req, (r, b) -> sendGift(b, true)));
        StubBackend.route("/sdk/exchangeSilver", req -> StreamingRoutes.signed(req, (r, b) -> exchange(b)));
        StubBackend.route("/sdk/getRechargeList", req -> StreamingRoutes.signed(req, (r, b) -> Reply.json(
                StreamingRoutes.model(0, "ok", new JSONObject().put("rechargeList", ui().getJSONArray("recharge"))))));
        StubBackend.route("/sdk/createPayment", req -> StreamingRoutes.signed(req, (r, b) -> createPayment(b)));
        StubBackend.route("/sdk/paymentCallback", req -> StreamingRoutes.signed(req, (r, b) -> paymentCallback(b)));
        StubBackend.route("/creek-data/*", StreamingUiRoutes::dataFile);
    }

    static JSONObject ui() throws Exception {
        return new JSONObject(StubBackend.data("creek/ui.json"));
    }

    /** The streamers followed, by id; "first" tells a viewer's first follow ever. */
    @SuppressWarnings("unchecked")
    static Reply follow(JSONObject body, boolean on) throws Exception {
        long streamer = body.optLong("streamerID", -1);
        if (streamer < 0) {
            return Reply.json(StreamingRoutes.model(20001, "streamerID missing", null));
        }
        Map<Long, Boolean> subs = (Map<Long, Boolean>) StubBackend.STORE.computeIfAbsent("creek.subs", k -> new ConcurrentHashMap<Long, Boolean>());
        boolean first = on && subs.isEmpty();
        if (on) {
            subs.put(streamer, true);
        } else {
            subs.remove(streamer);
        }
        return Reply.json(StreamingRoutes.model(0, "ok", new JSONObject().put("first", first)));
    }

    /** The viewer's balance: starts from ui.json, then changes with each gift, exchange and payment. */
    static synchronized JSONObject balance() throws Exception {
        Object b = StubBackend.STORE.get("creek.balance");
        if (b == null) {
            b = ui().getJSONObject("balance");
            StubBackend.STORE.put("creek.balance", b);
        }
        return (JSONObject) b;
    }

    static synchronized JSONArray bag() throws Exception {
        Object b = StubBackend.STORE.get("creek.bag");
        if (b == null) {
            b = ui().getJSONArray("bag");
            StubBackend.STORE.put("creek.bag", b);
        }
        return (JSONArray) b;
    }

    /** Charges num of a gift, silver first where it has a silver price, or takes it from the bag. */
    static synchronized Reply sendGift(JSONObject body, boolean fromBag) throws Exception {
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
        return Reply.json(StreamingRoutes.model(0, "ok", balance));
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

    static synchronized Reply paymentCallback(JSONObject body) throws Exception {
        Object gold = StubBackend.STORE.remove("creek.order." + body.optString("orderID"));
        if (gold == null) {
            return Reply.json(StreamingRoutes.model(20051, "no such order", null));
        }
        boolean paid = "SUCCESS".equals(body.optString("status"));
        if (paid) {
            balance().put("gold", balance().getLong("gold") + (Long) gold);
        }
        return Reply.json(StreamingRoutes.model(0, "ok", new JSONObject().put("orderID", body.optString("orderID"))
                .put("status", paid ? "PAID" : "FAILED")));
    }

    /** Files of the data host (DATA_URL): the sticker packs of a game and language. */
    static Reply dataFile(Request req) throws Exception {
        if (req.path.matches("/creek-data/stickers_\\d+_[A-Za-z-]+\\.json")) {
            return Reply.json(StreamingRoutes.model(0, "ok", new JSONObject().put("stickers", ui().getJSONArray("stickers"))));
        }
        return Reply.status(404, "no file " + req.path);
    }
}
