/*
 * Drives the live room end to end in one test, whose steps depend on the state the earlier ones
 * leave: the entered room and the stub backend's stored settings. Menu dialogs are opened by
 * visible text, and service notices arrive through the stub RTM server via push. Each step then
 * checks two things: the screen, through findAny or the "tree" dump, and the newest request the
 * stub backend received. The helpers resolve localized labels, fetch the last request body, open a
 * menu entry and build the nested push payloads.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.CreekHost;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.solrilor.RTMServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** The live room's dialogs: those of the settings menu, the server's notices and the H5 ones. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.agora")
public class LiveDialogsTest {

    /**
     * Looks the key up in LanguageUtils' current language, so assertions compare against the same
     * strings the views were given.
     */
    static String text(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    /**
     * Returns the body of the newest request on the path; with none received, get(-1) throws, so
     * callers wait for the request first.
     */
    static JSONObject last(String path) throws Exception {
        List<StubBackend.Request> got = StubBackend.received(path);
        return got.get(got.size() - 1).json();
    }

    /**
     * Opens the room menu, then clicks the entry whose text equals the localized key, so the key
     * must be a label the menu actually shows.
     */
    static void menu(String key) throws Exception {
        HostSupport.run("click report_btn");
        CreekHost.clickText(text(key));
    }

    @Test
    public void menuDialogsServerNoticesLotteryAndH5Dialogs() throws Exception {
        // The room must be entered before anything else, since every dialog below belongs to the
        // live room.
        CreekUiHost.start();
        CreekHost.enterLive();

        // report: a reason, words and an address go to the service
        menu("gss_res_report_label");
        View report = CreekHost.findAny(R.id.report_dialog_content);
        assertNotNull(report);
        CreekHost.clickText(text("gss_res_report_item_payment_issues"));
        CreekHost.<EditText>find(report, R.id.input_view).setText("price shown twice");
        CreekHost.<EditText>find(report, R.id.et_email_input_view).setText("ada@example.org");
        // mark is called before each action whose request is awaited next.
        HostSupport.mark();
        CreekHost.find(report, R.id.confirm).performClick();
        // Runs main-looper tasks due within 200 ms so the click's posted work starts before the
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        HostSupport.waitFor("/sdk/feedback -> 200", 10000);
        JSONObject sent = last("/sdk/feedback");
        assertEquals("LIVE", sent.getString("obType"));
        assertEquals(text("gss_res_report_item_payment_issues"), sent.getString("reason"));
        assertEquals("ada@example.org", sent.getString("email"));
        // The stub keeps the submitted report under this store key.
        assertNotNull(StubBackend.STORE.get("creek.reports"));
        HostSupport.settle(300);

        // settings: the switches show the stored notifications; a tap on one stores the change
        HostSupport.mark();
        menu("gss_res_live_setting_title");
        HostSupport.waitFor("/sdk/getNotifySettings -> 200", 10000);
        HostSupport.settle(300);
        Switch live = CreekHost.findAny(R.id.anchor_go_live_notify_switch_btn);
        Switch video = CreekHost.findAny(R.id.anchor_video_update_notify_switch_btn);
        // The stub's stored settings have go-live notices on and video notices off, so a tap on
        // the video switch must turn it on in both the request and the store.
        assertTrue(live.isChecked());
        assertFalse(video.isChecked());
        HostSupport.mark();
        CreekUiHost.tap(video);
        HostSupport.waitFor("/sdk/updateNotifySettings -> 200", 10000);
        assertTrue(last("/sdk/updateNotifySettings").getBoolean("video"));
        assertTrue(((JSONObject) StubBackend.STORE.get("creek.notify")).getBoolean("video"));
        HostSupport.run("back");

        // perk settings: turning entry effects on shows the viewer's effects; another one is made the active one
        HostSupport.mark();
        menu("gss_res_perk_settings_string");
        HostSupport.waitFor("/sdk/vip/getPrivilegeSettings -> 200", 10000);
        HostSupport.settle(300);
        // The perk dialog's switch has the same id as the go-live notification switch.
        Switch perks = CreekHost.findAny(R.id.anchor_go_live_notify_switch_btn);
        assertFalse(perks.isChecked());
        HostSupport.mark();
        CreekUiHost.tap(perks);
        HostSupport.waitFor("/sdk/vip/updatePrivilegeSettings -> 200", 10000);
        HostSupport.settle(300);
        assertTrue(CreekHost.findAny(R.id.cl_effects_content_layout) != null);
        RecyclerView effects = CreekHost.findAny(R.id.rlv_effect_list);
        // Once effects are on, the viewer has two effects; position 1 is the second, and it is
        // only found after the settle has laid the list out.
        assertEquals(2, effects.getAdapter().getItemCount());
        View second = effects.getLayoutManager().findViewByPosition(1);
        second.performClick();
        HostSupport.settle(300);
        HostSupport.mark();
        // Selecting the row is not enough: its use button sends the update, naming this row's
        // effect as the active one.
        CreekHost.find(second, R.id.tv_use_warning_text).performClick();
        HostSupport.waitFor("/sdk/vip/updatePrivilegeSettings -> 200", 10000);
        assertEquals("fire-ring", last("/sdk/vip/updatePrivilegeSettings").getJSONObject("settings").getString("activeEntryEffectsID"));
        HostSupport.run("back");

        // a notice pushed by the service
        push(99, complex(71, new JSONObject().put("content", "Servers restart at noon").put("btnText", "OK")));
        // The pushed notice is type 99 with subtype 71; its content shows until confirm_button
        // closes it.
        assertTrue(HostSupport.run("tree").contains("Servers restart at noon"));
        HostSupport.run("click confirm_button");
        assertFalse(HostSupport.run("tree").contains("Servers restart at noon"));

        // a lottery: the viewer joins it, then its page opens in the side H5 dialog
        String result = StubBackend.baseUrl() + "/h5/lottery/result";
        // A type-88 push carries the lottery fields directly, without the complex wrapper.
        push(88, new JSONObject().put("id", "lot-1").put("type", 1).put("eventID", "ev-1").put("flowID", "fl-1")
                .put("resultUrl", result).put("over", 60).put("delay", 0).put("joined", false).toString());
        View lottery = CreekHost.find(R.id.fl_lottery_layout);
        assertNotNull(lottery);
        HostSupport.mark();
        lottery.performClick();
        HostSupport.waitFor("/lego/draw -> 200", 10000);
        HostSupport.settle(500);
        // Clicking the lottery layout sends a draw naming the pushed lottery id, and the side page
        // then loads the pushed result URL.
        assertEquals("lot-1", last("/lego/draw").getString("lotteryID"));
        GSSWebView page = CreekHost.findAny(R.id.rank_page);
        assertEquals(result, shadowOf(page).getLastLoadedUrl());

        // the page asks for a notice with two buttons: the web notice dialog
        Object bridge = shadowOf(page).getJavascriptInterface("javascriptInter");
        // The bridge is only typed as Object here, so reflection calls it the way the page's
        // script would: module, action, JSON arguments and a callback id.
        bridge.getClass().getMethod("callNativeWithCallback", String.class, String.class, String.class, String.class)
                .invoke(bridge, "Common", "modalShow", new JSONObject().put("title", "Draw").put("text", "You won a rose")
                        .put("cancelText", "Later").put("okText", "Claim").toString(), "cb1");
        HostSupport.settle(300);
        assertTrue(HostSupport.run("tree").contains("You won a rose"));
        HostSupport.run("click confirm_button");
        assertFalse(HostSupport.run("tree").contains("You won a rose"));

        // the game reports a failed payment: the pay error dialog
        CreekHost.call("bill", new JSONObject().put("code", "3").put("msg", "card declined").put("productId", "gold_60"));
        HostSupport.settle(300);
        assertTrue(HostSupport.run("tree").contains("card declined(3)"));
        HostSupport.run("click view_close_btn");
        assertFalse(HostSupport.run("tree").contains("card declined(3)"));

        // the service turns every function off for all regions: the exit notice, whose button leaves the room
        push(99, complex(40, new JSONObject().put("gameID", Long.parseLong(GSSLib.getGameId())).put("regionID", "ALL_REGIONS")
                .put("allFunctionOnoff", false).put("chatFunctionOnoff", true).put("tipsFunctionOnoff", true)));
        // Subtype 40 with this game's id, ALL_REGIONS and allFunctionOnoff false brings up the
        // exit notice; its exit button sends leaveChannel and the notice goes away.
        assertTrue(HostSupport.run("tree").contains(text("gss_res_exit_dialog_not_available")));
        HostSupport.mark();
        HostSupport.run("click exit");
        HostSupport.waitFor("/sdk/leaveChannel -> 200", 10000);
        assertFalse(HostSupport.run("tree").contains(text("gss_res_exit_dialog_not_available")));
    }

    /** A push of the live service to the viewer's room (the channel), once the viewer is in it. */
    static void push(int mtype, String attrs) throws Exception {
        // Waits, up to 100 settles of 50 ms, for channel 11 to have a member, so pushes sent
        // before the viewer joins are not lost; after that it pushes anyway.
        for (int i = 0; i < 100 && RTMServer.members(11).isEmpty(); i++) {
            HostSupport.settle(50);
        }
        HostSupport.mark();
        RTMServer.pushRoomMessage(11, 1, mtype, "", attrs);
        // Twenty more 50 ms settles give the room time to show what the push caused before the
        // caller checks the screen.
        for (int i = 0; i < 20; i++) {
            HostSupport.settle(50);
        }
    }

    /**
     * The payload goes in as a string, not a nested object: complex(71, {"content":"x"}) gives
     * {"subtype":71,"m":"{\"content\":\"x\"}"}.
     */
    static String complex(int subtype, JSONObject m) throws Exception {
        return new JSONObject().put("subtype", subtype).put("m", m.toString()).toString();
    }
}
