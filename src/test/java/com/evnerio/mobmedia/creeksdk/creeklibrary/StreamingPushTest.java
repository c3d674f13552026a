package com.evnerio.mobmedia.creeksdk.creeklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.widget.ViewAnimator;

import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.solrilor.RTMServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What the streaming service pushes into the live room through the RTM service, as the room shows it. */
@RunWith(RobolectricTestRunner.class)
public class StreamingPushTest {

    /** A service message (type 99) of a subtype, with its body. */
    static void push(int subtype, JSONObject m) throws Exception {
        // The body goes into "m" as a JSON string, not as a nested object.
        RTMServer.pushRoomMessage(11, 0, 99, "", new JSONObject().put("subtype", subtype).put("m", m.toString()).toString());
        // This gives the main thread time to show the message before the caller reads the tree.
        HostSupport.settle(600);
    }

    static String tree() throws InterruptedException {
        return HostSupport.run("tree");
    }

    @Test
    public void serverPushesShow() throws Exception {
        CreekHost.enterRoom();
        // banner, toast and dialog
        push(2, new JSONObject().put("content", "Season pass on sale").put("duration", 5));
        assertTrue(tree().contains("#tv_banner_text \"Season pass on sale\""));
        push(72, new JSONObject().put("content", "Double gold tonight").put("ttl", 3));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.durec_toast_msg);
        assertEquals("Double gold tonight", toast.getText().toString());
        push(71, new JSONObject().put("content", "The final starts at 20:00").put("btnText", "Got it"));
        String tree = tree();
        assertTrue(tree, tree.contains("#not_available \"The final starts at 20:00\"") && tree.contains("\"Got it\""));
        HostSupport.run("click confirm_button");

        // a game box with one button
        JSONObject button = new JSONObject().put("id", "b1").put("title", "Mini game").put("action", "html5")
                .put("htmlUrl", StubBackend.baseUrl() + "/h5/game").put("local_title", new JSONObject().put("en", "Mini game"));
        RTMServer.pushRoomMessage(11, 0, 52, "", new JSONObject().put("createTime", System.currentTimeMillis())
                .put("buttons", new JSONArray().put(button)).toString());
        // This push is sent without push(), so it needs its own settle.
        HostSupport.settle(600);
        assertTrue(tree().contains("\"Mini game\""));

        // the viewer follows the streamer before maintenance
        HostSupport.run("click follow_tv");
        // The follow must be stored before maintenance, so the rejoin after it can be checked to
        // keep it.
        HostSupport.waitFor("/sdk/subscribe -> 200", 10000);

        // maintenance on: the room is torn down with the service's notice
        StubBackend.STORE.put("creek.maintenance", "Back at 12:00 UTC");
        push(42, new JSONObject().put("status", "ON"));
        HostSupport.settle(600);
        tree = tree();
        assertTrue(tree, tree.contains("#intro_content \"Back at 12:00 UTC\""));
        // off: the notice closes, the channel is joined again with the follow kept, and the gift entrance opens
        StubBackend.STORE.remove("creek.maintenance");
        int joins = StubBackend.received("/sdk/joinChannel").size();
        push(42, new JSONObject().put("status", "OFF"));
        HostSupport.settle(600);
        // Leaving maintenance must rejoin exactly once.
        assertEquals(joins + 1, StubBackend.received("/sdk/joinChannel").size());
        assertFalse(tree().contains("#intro_content"));
        // This is checked after the rejoin, so the displayed child must survive it.
        assertEquals(2, CreekHost.<ViewAnimator>find(R.id.va_subscribe_layout).getDisplayedChild());
        HostSupport.run("click right_part_gift");
        HostSupport.waitFor("/sdk/getGiftList -> 200", 10000);

        // closing the notice while under maintenance closes the live
        StubBackend.STORE.put("creek.maintenance", "Back at 13:00 UTC");
        push(42, new JSONObject().put("status", "ON"));
        HostSupport.settle(600);
        // The mark limits the wait below to output after the click.
        HostSupport.mark();
        HostSupport.run("click operate_btn");
        HostSupport.waitFor("\"status\":\"2005\"", 10000);
    }
}
