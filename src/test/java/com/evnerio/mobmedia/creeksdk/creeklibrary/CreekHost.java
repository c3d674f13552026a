package com.evnerio.mobmedia.creeksdk.creeklibrary;

import com.lorlabex.game_streaming.unity.UnityBridge;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.json.JSONObject;

/** Starts the host and inits the streaming SDK the way the game's scripts do, against the stand-in. */
final class CreekHost {

    private CreekHost() {
    }

    static void start() throws Exception {
        HostSupport.start();
        HostSupport.run("com.lorlabex.game_streaming.unity.UnityBridge.setGameObjectName GSS");
        HostSupport.run("com.lorlabex.game_streaming.unity.UnityBridge.initGSSVideo");
    }

    static String call(String method, JSONObject params) throws Exception {
        String msg = new JSONObject().put("method", method).put("parameters", params.toString()).toString();
        HostSupport.mark();
        UnityBridge.sendMessage(msg);
        return msg;
    }

    /** The init message the game sends, with the env pointing every streaming URL at the stand-in. */
    static String initConfig(String appKey) throws Exception {
        JSONObject liveData = new JSONObject().put("env", "test").put("BASE_URL", StubBackend.baseUrl())
                .put("DATA_URL", StubBackend.baseUrl() + "/creek-data").put("LOGAN_URL", StubBackend.baseUrl())
                .put("H5_BASE_URL", StubBackend.baseUrl()).put("PUBKEY", "");
        JSONObject env = new JSONObject().put("live_data", liveData.toString());
        JSONObject params = new JSONObject().put("appKey", appKey).put("gameToken", "game-token")
                .put("gameEnv", env.toString()).put("regionID", "1").put("abFactor", "0")
                .put("language", "en").put("pkgChannel", "google");
        return new JSONObject().put("method", "init").put("parameters", params.toString()).toString();
    }

    static void init(String appKey) throws Exception {
        HostSupport.mark();
        UnityBridge.initWithConfig(initConfig(appKey));
    }

    /** Inits with the stand-in's app key and waits for the game to hear "inited". */
    static void initOk() throws Exception {
        init("demo-app-key");
        HostSupport.waitFor("\"status\":\"1001\"", 10000);
    }

    /** Opens the live view over the game and waits for the home page's channel list. */
    static void open() throws Exception {
        call("open", new JSONObject().put("entryX", 10).put("entryY", 20).put("entryWidth", 100)
                .put("entryHeight", 50).put("path", "store"));
    }
}
