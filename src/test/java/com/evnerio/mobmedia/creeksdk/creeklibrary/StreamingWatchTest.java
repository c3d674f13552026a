package com.evnerio.mobmedia.creeksdk.creeklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.lorlabex.game_streaming.unity.UnityBridge;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.agora.rtc.Constants;

import java.util.List;

/** Choosing a live channel on the home page joins it and opens the live room. */
@RunWith(RobolectricTestRunner.class)
// Agora's engine runs instrumented: its native library is not loaded and its native calls do nothing.
@Config(instrumentedPackages = "io.agora")
public class StreamingWatchTest {

    @Test
    public void joinOpensTheLiveRoom() throws Exception {
        CreekHost.start();
        // a German player
        JSONObject init = new JSONObject(CreekHost.initConfig("demo-app-key"));
        // Parameters is a JSON string, so it is parsed, changed and written back as a string.
        init.put("parameters", new JSONObject(init.getString("parameters")).put("language", "de").toString());
        UnityBridge.initWithConfig(init.toString());
        HostSupport.waitFor("\"status\":\"1001\"", 10000);
        CreekHost.open();
        HostSupport.waitFor("/sdk/getChannel ", 10000);
        HostSupport.settle(500);
        HostSupport.run("click ll_go_live_layout");
        HostSupport.waitFor("/sdk/joinChannel", 10000);
        HostSupport.settle(1500);
        List<StubBackend.Request> joins = StubBackend.received("/sdk/joinChannel");
        // The last join recorded is the one this click made.
        assertEquals(11, joins.get(joins.size() - 1).json().getLong("channelID"));
        // the room shows the joined channel's comment tip in its chat input, with its controls
        String tree = HostSupport.run("tree");
        assertTrue(tree, tree.contains("GSSLiveView #glv_live_layout"));
        assertTrue(tree, tree.contains("GSSPlayerControlLayout #pcl_player_control_layout"));
        assertTrue(tree, tree.contains("TextView #right_part_input_view \"Say hello\""));
        // the sticker packs of the player's language tag
        HostSupport.run("click gif_enty");
        // The player's language "de" appears in the sticker file name as the tag de_DE.
        HostSupport.waitFor("/creek-data/stickers_1001_de_DE.json -> 200", 10000);
        HostSupport.settle(300);
        assertEquals(2, CreekHost.<ViewPager>find(R.id.emoji_viewpager).getAdapter().getCount());
        // a tap on a pack's tab shows its stickers (material's tab indicator animates with androidx.interpolator)
        HostSupport.run("click tab_icon_img#2");
        assertEquals(1, CreekHost.<ViewPager>find(R.id.emoji_viewpager).getCurrentItem());
        assertTrue(HostSupport.run("tree").contains("#emoji_title_label \"Dogs\""));
        HostSupport.run("click tab_icon_img#1");
        assertTrue(HostSupport.run("tree").contains("#emoji_title_label \"Cats\""));
    }

    @Test
    public void channelUnderMaintenanceShowsItsNotice() throws Exception {
        CreekHost.start();
        CreekHost.initOk();
        CreekHost.open();
        HostSupport.waitFor("/sdk/getChannel ", 10000);
        HostSupport.settle(500);
        // The counts are taken before the click, so get(gets) is the request the click made, and
        // the join count can be compared later.
        int gets = StubBackend.received("/sdk/getChannel").size();
        int joins = StubBackend.received("/sdk/joinChannel").size();
        HostSupport.mark();
        CreekHost.row(CreekHost.activity.getWindow().getDecorView(), "Dragon hunt").performClick();
        HostSupport.waitFor("/sdk/getChannel ", 10000);
        HostSupport.settle(500);
        assertEquals(12, StubBackend.received("/sdk/getChannel").get(gets).json().getLong("channelID"));
        String tree = HostSupport.run("tree");
        assertTrue(tree, tree.contains("#intro_content \"Streaming is under maintenance until 12:00 UTC\""));

        // the home page goes no further: going live joins nothing, and closing the notice closes the view
        HostSupport.run("click ll_go_live_layout");
        // An unchanged count shows that going live sent no join.
        assertEquals(joins, StubBackend.received("/sdk/joinChannel").size());
        HostSupport.run("click operate_btn");
        HostSupport.waitFor("\"status\":\"2005\"", 10000);
    }

    @Test
    public void resumeRefreshKeepsTheAgoraToken() throws Exception {
        CreekHost.start();
        CreekHost.initOk();
        CreekHost.enterLive();
        // the stream plays; the player leaves the game and the engine reports the muted stream stopped (reason 3)
        CreekHost.videoState(0, Constants.REMOTE_VIDEO_STATE_DECODING, 0);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(CreekHost.activity);
        CreekHost.videoState(0, Constants.REMOTE_VIDEO_STATE_STOPPED, 3);
        // back in the game, the live channel is refreshed
        HostSupport.mark();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(CreekHost.activity);
        HostSupport.waitFor("/sdk/getChannel -> 200", 10000);
        HostSupport.settle(500);
        // the channel keeps the Agora token the refresh answered, not its channel name
        ChannelInfo channel = RequestUtils.getLiveViewModel().getChannelInfoMutableLiveData().getValue();
        assertEquals("channel-11", channel.getAgoraChannelName());
        assertEquals(StubBackend.STORE.get("creek.agoraToken"), channel.getAgoraToken());
    }
}
