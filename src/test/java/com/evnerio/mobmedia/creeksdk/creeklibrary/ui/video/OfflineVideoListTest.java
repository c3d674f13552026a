package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.CreekHost;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CreekUiHost;
import com.obterex.host.HostSupport;
import com.solrilor.RTMServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Agora's engine runs instrumented: its native library is not loaded and its native calls do nothing.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.agora")
public class OfflineVideoListTest {

    @Test
    public void streamerOfflineShowsShortVideosThatOpenTheVideoPage() throws Exception {
        CreekUiHost.start();
        // Member count of room 11 before entering; the loop waits until it changes, so the offline
        // message is pushed only after the viewer has joined the room.
        int members = RTMServer.members(11).size();
        CreekHost.enterLive();
        // At most 200 passes of 50 ms each before giving up and going on.
        for (int i = 0; i < 200 && RTMServer.members(11).size() == members; i++) {
            HostSupport.settle(50);
        }

        // the service tells the room its streamer went offline: the offline layout lists the short videos
        HostSupport.mark();
        // The inner "m" object is sent as a string inside the message, not as a nested JSON
        // object.
        RTMServer.pushRoomMessage(11, 0, 99, "", new JSONObject().put("subtype", 4).put("m", new JSONObject()
                .put("channelID", 11).put("isLive", false).put("viewers", "0").put("channelName", "Castle siege").toString()).toString());
        HostSupport.waitFor("/sdk/video/getVideoList -> 200", 10000);
        HostSupport.settle(300);
        assertEquals(3, VideoFeedTest.last("/sdk/video/getVideoList").getInt("type"));
        RecyclerView list = CreekHost.find(R.id.rv_video_list);
        assertNotNull(list);
        assertEquals(2, list.getAdapter().getItemCount());

        // a video of the list, scrolled to, opens the video page on it
        list.scrollToPosition(1);
        // The row at position 1 has a view holder only once the list has laid it out; without this
        // settle findViewHolderForAdapterPosition can return null.
        HostSupport.settle(300);
        HostSupport.mark();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        HostSupport.waitFor("/sdk/video/getVideo -> 200", 10000);
        assertEquals("v2", VideoFeedTest.last("/sdk/video/getVideo").getString("videoID"));
        assertNotNull(CreekHost.find(R.id.layout_video_list));
    }
}
