/*
 * Drives the video player that a game opens through UnityBridge and checks its two ways of
 * closing: the viewer's jump button and a URL that fails to load. playVideo builds the playVideo
 * message and marks the output, so that each answer the test reads belongs to that play. The test
 * checks three things: the requests StubBackend received, the view tree returned by
 * HostSupport.run("tree"), and the output since the last mark.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CreekUiHost;
import com.lorlabex.game_streaming.unity.UnityBridge;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerWithJumpViewTest {

    /**
     * The url gets StubBackend.baseUrl() as its prefix, so the player fetches from the local
     * backend, and the outer message carries "parameters" as a serialized JSON string, not as a
     * nested object.
     */
    static void playVideo(String url, int closeEnable, int autoClose) throws Exception {
        JSONObject params = new JSONObject().put("url", StubBackend.baseUrl() + url).put("closeEnable", closeEnable)
                .put("autoClose", autoClose).put("videoName", "intro");
        HostSupport.mark();
        UnityBridge.sendMessage(new JSONObject().put("method", "playVideo").put("parameters", params.toString()).toString());
    }

    @Test
    public void playsTheGamesUrlThenJumpAndErrorClose() throws Exception {
        CreekUiHost.start();
        // the player fetches the URL; the viewer skips it
        playVideo("/creek-video/intro.mp4", 1, 0);
        HostSupport.settle(300);
        // The fetch can lag behind the settle: this polls up to 100 times at 50 ms, about 5 s, and
        // stops as soon as a request for the file is recorded.
        for (int i = 0; i < 100 && StubBackend.received("/creek-video/intro.mp4").isEmpty(); i++) {
            HostSupport.settle(50);
        }
        assertFalse(StubBackend.received("/creek-video/intro.mp4").isEmpty());
        assertTrue(HostSupport.run("tree").contains("SinglePlayerWithJumpView"));
        String out = HostSupport.run("click btn_jump");
        assertTrue(out, out.contains("\"type\":\"videoPlayOnClose\""));
        // The close output has text around its JSON, so the slice from the first '{' to the last
        // '}' keeps only the object for parsing; the jump expects reason 1.
        assertEquals(1, new JSONObject(out.substring(out.indexOf('{'), out.lastIndexOf('}') + 1))
                .getJSONObject("parameters").getInt("reason"));
        assertFalse(HostSupport.run("tree").contains("SinglePlayerWithJumpView"));

        // a URL that does not play closes by itself with reason 2 and the error
        playVideo("/creek-video/missing.mp4", 0, 1);
        // the player retries a failed load after a delay: let the clock run
        for (int i = 0; i < 60 && !HostSupport.since().contains("videoPlayOnClose"); i++) {
            // idleFor moves the main looper's clock ahead by 500 ms so the delayed retry can fire,
            // and the real sleep lets other threads run; 60 rounds give up to 30 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        out = HostSupport.since();
        assertTrue(out, out.contains("\"reason\":2") && out.contains("\"error\""));
        assertFalse(HostSupport.run("tree").contains("SinglePlayerWithJumpView"));
    }
}
