/*
 * Drives the game_streaming Unity bridge's init under Robolectric and checks what the game is told
 * through the output that HostSupport captures and the requests that StubBackend records. setUp
 * starts the host before each test. Each test reads a request count before it acts, so its
 * assertions check how many requests were added rather than a total. The live-status test moves
 * the main looper forward 30 s per poll and changes the stored streamer record to get a different
 * answer.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The game's init of the streaming SDK through the game_streaming bridge, against the stand-in service, and the
 * live status it then polls.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingInitTest {

    @Before
    public void setUp() throws Exception {
        CreekHost.start();
    }

    @Test
    public void initPassesTheCheckAndTellsTheGame() throws Exception {
        int checks = StubBackend.received("/sdk/check").size();
        String out = HostSupport.run("com.lorlabex.game_streaming.unity.UnityBridge.initWithConfig " + CreekHost.initConfig("demo-app-key"));
        // The output that waitFor returns is appended to the run's output, so the callback check
        // below sees text from both calls.
        out += HostSupport.waitFor("\"status\":\"1001\"", 10000);
        assertTrue(out, out.contains("GSS.nativeGameStreamingCallback {\"type\":\"initStatus\""));
        // One init sends exactly one /sdk/check request.
        assertEquals(checks + 1, StubBackend.received("/sdk/check").size());
    }

    @Test
    public void badAppKeyAnswersFailure() throws Exception {
        int polls = StubBackend.received("/sdk/isLive").size();
        CreekHost.init("wrong-key");
        HostSupport.waitFor("\"status\":\"1002\"", 10000);
        // The short settle gives a late poll time to show up, so the unchanged isLive count shows
        // that a failed init starts no polling.
        HostSupport.settle(300);
        assertEquals(polls, StubBackend.received("/sdk/isLive").size());
    }

    @Test
    public void liveStatusReachesTheGameOnlyOnChange() throws Exception {
        CreekHost.initOk();
        int polls = StubBackend.received("/sdk/isLive").size();
        String out = HostSupport.waitFor("showReddot", 10000);
        assertTrue(out, out.contains("\"isLive\":1") && out.contains("\"needShow\":1"));

        // the next poll (30 s later) finds the same status: the game hears nothing
        HostSupport.mark();
        // Moving the main looper 30 s forward runs the next scheduled isLive poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitForRequests("/sdk/isLive", polls + 1);
        HostSupport.settle(300);
        // since() is compared after mark(), so the check covers only output from this second poll.
        assertFalse(HostSupport.since(), HostSupport.since().contains("isLiving"));

        // the streamer goes offline: only isLiving is told again
        StubBackend.STORE.put("creek.streamers", new JSONObject().put("1", new JSONObject().put("streamerID", 7)
                .put("streamerAvatar", "http://127.0.0.1/a.png").put("isLive", false).put("red", true)).toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        out = HostSupport.waitFor("isLiving", 10000);
        assertTrue(out, out.contains("\"isLive\":0"));
        assertFalse(out, out.contains("showReddot"));
        // Removing the override lets later tests get the default streamers answer.
        StubBackend.STORE.remove("creek.streamers");
    }

    static void waitForRequests(String path, int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (StubBackend.received(path).size() < n && System.currentTimeMillis() < end) {
            // Polls every 50 ms until n requests arrive or 10 s pass.
            HostSupport.settle(50);
        }
        // Uses assertEquals rather than a minimum, so the check fails both on a timeout and when
        // more than n requests arrive.
        assertEquals(n, StubBackend.received(path).size());
    }
}
