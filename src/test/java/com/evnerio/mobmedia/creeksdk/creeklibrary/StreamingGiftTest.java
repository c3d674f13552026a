package com.evnerio.mobmedia.creeksdk.creeklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.solrilor.RTMServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Gifts in the live room: the panel's data, a gift sent and announced in the room, and the game's bill answer. */
@RunWith(RobolectricTestRunner.class)
public class StreamingGiftTest {

    static JSONObject last(String path) throws Exception {
        List<StubBackend.Request> got = StubBackend.received(path);
        return got.get(got.size() - 1).json();
    }

    @Test
    public void giftSentShowsInTheRoomAndBillAnswersReachIt() throws Exception {
        CreekHost.enterRoom();
        HostSupport.run("click right_part_gift");
        HostSupport.waitFor("/sdk/getBalance", 10000);
        HostSupport.settle(500);
        assertFalse(StubBackend.received("/sdk/getGiftList").isEmpty());
        assertFalse(StubBackend.received("/sdk/getPropertiesInBag").isEmpty());

        // the first gift of the list goes to the channel's streamer
        HostSupport.run("click send_gift_btn");
        HostSupport.waitFor("/sdk/sendGift ", 10000);
        JSONObject sent = last("/sdk/sendGift");
        assertEquals("rose", sent.getString("giftID"));
        assertEquals(11, sent.getLong("channelID"));

        // the service's announcement of it in the room (pushed here through the RTM service): a chat line and the banner
        JSONObject me = new JSONObject(GsonUtils.bean2Json(GSSLib.getUserInfo()));
        RTMServer.pushRoomMessage(11, 0, 73, "", new JSONObject().put("userInfo", me).put("gift", new JSONObject()
                .put("id", "rose").put("combo", 3).put("stage", 1).put("curNum", 1).put("record", true)
                .put("animation", true)).toString());
        HostSupport.settle(800);
        String chat = CreekHost.texts(CreekHost.find(R.id.chat_list));
        assertTrue(chat, chat.contains("x3"));
        String banner = CreekHost.texts(CreekHost.find(R.id.gift_banner_container));
        assertTrue(banner, banner.contains("Rose") && banner.contains(me.getString("nickname")));

        // the store button asks the game to bill; a declined bill shows the game's reason over the room
        AuthCheckConfig.getInstance(CreekHost.activity).setGoldChargeMode(2);
        CreekHost.call("productDefault", new JSONObject().put("productInfo", new JSONObject()
                .put("com.game.gold60", new JSONObject().put("formattedPrice", "$0.99"))));
        HostSupport.run("click gold_panel");
        HostSupport.waitFor("/sdk/getRechargeList", 10000);
        HostSupport.settle(300);
        assertTrue(HostSupport.run("tree").contains("#btn_buy_tv \"$0.99\""));
        String out = HostSupport.run("click btn_buy");
        out += HostSupport.waitFor("onBilling", 10000);
        assertTrue(out, out.contains("GSS.nativeGameStreamingCallback {\"type\":\"onBilling\"") && out.contains("gold_60"));
        CreekHost.call("bill", new JSONObject().put("code", "5").put("msg", "Card declined").put("productId", "gold_60"));
        HostSupport.settle(500);
        String tree = HostSupport.run("tree");
        assertTrue(tree, tree.contains("#content \"Card declined(5)\""));
        assertNull(CreekHost.find(R.id.gift_list_dialog));
    }
}
