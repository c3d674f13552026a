// Stand-in for the live-streaming service's endpoints behind its pages and dialogs (so far: follow and unfollow
// a streamer): answers from what earlier calls stored, after the same signature check as StreamingRoutes.
package com.obterex.host.backend;

import com.obterex.host.StubBackend;
import com.obterex.host.StubBackend.Reply;
import com.obterex.host.StubBackend.Request;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StreamingUiRoutes {

    public static void register() {
        StubBackend.route("/sdk/subscribe", req -> StreamingRoutes.signed(req, (r, b) -> follow(b, true)));
        StubBackend.route("/sdk/unsubscribe", req -> StreamingRoutes.signed(req, (r, b) -> follow(b, false)));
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
}
