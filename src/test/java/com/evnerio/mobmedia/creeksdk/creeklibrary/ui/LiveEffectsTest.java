package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.CreekHost;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The live room's chat input with its barrage settings, and what the service's pushes show over the room. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.agora")
public class LiveEffectsTest {

    /**
     * uid is given both as a string and as the number suid, with the same value. vip sets
     * igsVipLevel, which gates barrage options and privileges.
     */
    static JSONObject viewer(String name, int vip) throws Exception {
        return new JSONObject().put("uid", "200001").put("suid", 200001).put("nickname", name).put("igsVipLevel", vip);
    }

    @Test
    public void chatInputGiftBannerGreetingPopupBannerGrabAndPrivilege() throws Exception {
        CreekUiHost.start();
        CreekHost.enterLive();
        // the chat opens once the viewer is in the room (the push waits for that)
        LiveDialogsTest.push(99, LiveDialogsTest.complex(1, new JSONObject().put("userInfo", viewer("viewer", 0))));

        HostSupport.run("click right_part_input_view");
        // the box's lists fill on the frame after it opens
        HostSupport.settle(300);
        View box = CreekHost.findAny(R.id.ll_content_layout);
        assertNotNull(box);
        assertNotNull(CreekHost.findAny(R.id.view_barrage_prerogative_setting_btn));
        // the default and the service's colours and bubbles; the viewer's level (0) unlocks only some
        RecyclerView colours = CreekHost.findAny(R.id.rv_barrage_color_setting_list);
        // The default colour plus two from the service.
        assertEquals(3, colours.getAdapter().getItemCount());
        RecyclerView bubbles = CreekHost.findAny(R.id.rv_barrage_bubble_setting_list);
        assertEquals(2, bubbles.getAdapter().getItemCount());
        // full screen is open to all; the top row needs level 1, so it stays on full screen
        CreekHost.findAny(R.id.bpv_position_full_view).performClick();
        // At level 0 this tap is refused, so the sent style must still say FULL.
        CreekHost.findAny(R.id.bpv_position_top_view).performClick();
        // Colour position 1 is expected as #FF4040 in the style.
        colours.getLayoutManager().findViewByPosition(1).performClick();

        CreekHost.<EditText>findAny(R.id.input_view).setText("hello room");
        HostSupport.mark();
        CreekHost.findAny(R.id.send).performClick();
        HostSupport.waitFor("/sdk/sendRoomMessage", 10000);
        List<StubBackend.Request> sent = StubBackend.received("/sdk/sendRoomMessage");
        // The last request is used, since earlier room messages may already be logged.
        JSONObject body = sent.get(sent.size() - 1).json();
        assertEquals("hello room", body.getString("message"));
        // attrs is a JSON string inside the body, so it is parsed a second time.
        JSONObject style = new JSONObject(body.getString("attrs")).getJSONObject("style");
        assertTrue(style.toString(), style.toString().contains("#FF4040") && style.toString().contains("FULL"));

        // another viewer comes in: the greeting
        LiveDialogsTest.push(99, LiveDialogsTest.complex(1, new JSONObject().put("userInfo", viewer("Bertha", 0))));
        // it waits until the label before it has faded out
        for (int i = 0; i < 100 && !HostSupport.run("tree").contains("Bertha"); i++) {
            HostSupport.settle(50);
        }
        assertTrue(HostSupport.run("tree").contains("Bertha"));

        // the viewer's gift comes back from the room: its banner and chat line, named from the catalogue
        JSONObject self = viewer("viewer", 0).put("uid", GSSLib.getUserInfo().getUid());
        String gift = new JSONObject().put("userInfo", self).put("gift", new JSONObject().put("id", "rose").put("combo", 3)
                .put("stage", 1).put("animation", true).put("record", true)).toString();
        // Waits until the catalogue has been fetched, so the id "rose" can resolve to the name
        // "Rose".
        for (int i = 0; i < 100 && StubBackend.received("/sdk/getGiftList").isEmpty(); i++) {
            HostSupport.settle(50);
        }
        LiveDialogsTest.push(73, gift);
        String chat = CreekHost.texts(CreekHost.find(R.id.chat_list));
        // A combo of 3 shows as "x3" in the chat line.
        assertTrue(chat, chat.contains("x3"));
        String banner = CreekHost.texts(CreekHost.find(R.id.gift_banner_container));
        assertTrue(banner, banner.contains("Rose") && banner.contains("viewer"));

        // a banner pushed by the service
        LiveDialogsTest.push(99, LiveDialogsTest.complex(2, new JSONObject().put("content", "Double gold tonight")
                .put("icon", "").put("url", "").put("duration", 5)));
        assertTrue(HostSupport.run("tree").contains("Double gold tonight"));

        // a treasure box to grab: claiming it opens the treasure page
        LiveDialogsTest.push(99, LiveDialogsTest.complex(20, new JSONObject().put("rewardID", "box-1").put("rewardIcon", "")
                .put("delay", 0).put("validTime", 60)));
        View treasure = CreekHost.find(R.id.gss_res_gift_animation_box_id);
        assertNotNull(treasure);
        CreekHost.find(treasure, R.id.gift_bag).performClick();
        HostSupport.settle(300);
        GSSWebView page = CreekHost.findAny(R.id.treasure_result_page);
        String url = shadowOf(page).getLastLoadedUrl();
        // The treasure page must load from the backend's base URL.
        assertTrue(url, url.startsWith(StubBackend.baseUrl()));
        // Closes the treasure page before the privilege push.
        HostSupport.run("back");

        // the viewer unlocks a privilege: the privilege dialog names it
        LiveDialogsTest.push(99, LiveDialogsTest.complex(80, new JSONObject().put("userInfo", viewer("viewer", 3))
                .put("unlockList", new org.json.JSONArray().put(1))));
        HostSupport.settle(500);
        String tree = HostSupport.run("tree");
        assertTrue(tree, tree.contains("Golden name"));
    }
}
