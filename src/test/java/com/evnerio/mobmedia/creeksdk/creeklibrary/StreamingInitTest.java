package com.evnerio.mobmedia.creeksdk.creeklibrary;

import static org.junit.Assert.assertEquals;

import com.lorlabex.game_streaming.unity.UnityBridge;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.obterex.host.backend.StreamingRoutes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's init of the streaming SDK through the game_streaming bridge, against the stand-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingInitTest {

    @Before
    public void setUp() throws Exception {
        HostSupport.start();
        StreamingRoutes.register();
        UnityBridge.setGameObjectName("GSS");
        UnityBridge.initGSSVideo();
    }

    private static String initConfig(String appKey) throws Exception {
        JSONObject liveData = new JSONObject().put("env", "test").put("BASE_URL", StubBackend.baseUrl())
                .put("DATA_URL", StubBackend.baseUrl() + "/data").put("LOGAN_URL", StubBackend.baseUrl())
                .put("H5_BASE_URL", StubBackend.baseUrl()).put("PUBKEY", "");
        JSONObject env = new JSONObject().put("live_data", liveData.toString());
        JSONObject params = new JSONObject().put("appKey", appKey).put("gameToken", "game-token")
                .put("gameEnv", env.toString()).put("regionID", "1").put("abFactor", "0")
                .put("language", "en").put("pkgChannel", "google");
        return new JSONObject().put("method", "init").put("parameters", params.toString()).toString();
    }

    @Test
    public void initPassesTheCheckAndTellsTheGame() throws Exception {
        HostSupport.mark();
        UnityBridge.initWithConfig(initConfig("demo-app-key"));
        HostSupport.waitFor("\"status\":\"1001\"", 10000);
    }

    @Test
    public void badAppKeyAnswersFailure() throws Exception {
        HostSupport.mark();
        UnityBridge.initWithConfig(initConfig("wrong-key"));
        HostSupport.waitFor("\"status\":\"1002\"", 10000);
        assertEquals(1, StubBackend.received("/sdk/check").size());
    }
}
