package com.evnerio.mobmedia.creeksdk.creeklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Choosing a live channel on the home page joins it and opens the live room. */
@RunWith(RobolectricTestRunner.class)
// Agora's engine runs instrumented: its native library is not loaded and its native calls do nothing.
@Config(instrumentedPackages = "io.agora")
public class StreamingWatchTest {

    @Test
    public void joinOpensTheLiveRoom() throws Exception {
        CreekHost.start();
        CreekHost.initOk();
        CreekHost.open();
        HostSupport.waitFor("/sdk/getChannel ", 10000);
        HostSupport.settle(500);
        HostSupport.run("click ll_go_live_layout");
        HostSupport.waitFor("/sdk/joinChannel", 10000);
        HostSupport.settle(1500);
        assertEquals(11, StubBackend.received("/sdk/joinChannel").get(0).json().getLong("channelID"));
        // the room shows the joined channel's comment tip in its chat input, with its controls
        String tree = HostSupport.run("tree");
        assertTrue(tree, tree.contains("GSSLiveView #glv_live_layout"));
        assertTrue(tree, tree.contains("GSSPlayerControlLayout #pcl_player_control_layout"));
        assertTrue(tree, tree.contains("TextView #right_part_input_view \"Say hello\""));
    }
}
