/*
 * Opens a live room and drives the game box and tip pushes through LiveDialogsTest.push, then
 * checks the views they create in the layout. js calls into a page's bridge by reflection, in the
 * way the page's script would. The H5 test follows one flow: a row button, a page error and the
 * page closing itself, a positioned draw button and its request, then a tip page. The
 * mini-streamer test sets StubBackend.STORE keys before the host starts and inits, because the
 * init's check and the room join read them. It removes those keys in a finally block, so later
 * tests get the defaults even when an assertion fails.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.CreekHost;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.FrameGameBoxView;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The game box the service pushes into the live room, its H5 dialogs and tip; the mini streamer and join warning. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.agora")
public class GameBoxTest {

    /** A game box push (type 52) with its buttons, newer than the last one. */
    static void box(JSONObject... buttons) throws Exception {
        // createTime is taken from the current clock, so each push carries a later time than the
        // one before it.
        LiveDialogsTest.push(52, new JSONObject().put("createTime", System.currentTimeMillis())
                .put("buttons", new JSONArray(buttons)).toString());
    }

    static JSONObject button(String title, String action) throws Exception {
        // The title serves as both the button's id and its English local title. Callers add the
        // fields that the action needs, such as htmlUrl or params.
        return new JSONObject().put("id", title).put("action", action).put("local_title", new JSONObject().put("en", title));
    }

    /** What a page calls on the bridge the SDK gives it. */
    static void js(View page, String module, String function, JSONObject params) throws Exception {
        // Gets the object registered on the web view under javascriptInter from the shadow, then
        // calls its callNativeWithCallback by name with module, function, params as JSON text and
        // a callback named cb_ plus the function.
        Object bridge = shadowOf((GSSWebView) page).getJavascriptInterface("javascriptInter");
        bridge.getClass().getMethod("callNativeWithCallback", String.class, String.class, String.class, String.class)
                .invoke(bridge, module, function, params.toString(), "cb_" + function);
        // Gives the bridge's posted reply time to run before the caller reads the evaluated
        // JavaScript.
        HostSupport.settle(300);
    }

    @Test
    public void gameBoxButtonsH5DialogAndTip() throws Exception {
        CreekUiHost.start();
        CreekHost.enterLive();

        // a row button opens its page in the H5 box; the page gets the URL's parameters, then closes itself
        String game = StubBackend.baseUrl() + "/h5/game";
        // The query round=3 is what the page's addEventListener reply later carries back as the
        // string "3".
        box(button("Mini game", "html5").put("htmlUrl", game + "?round=3"));
        ViewGroup row = CreekHost.find(R.id.lv_game_box_view);
        // A button with no position goes into the row, which then holds exactly this one child.
        assertEquals(1, row.getChildCount());
        row.getChildAt(0).findViewById(R.id.iv_lottery_image).performClick();
        HostSupport.settle(300);
        View h5 = CreekHost.find(R.id.fl_top_web_view_layout);
        assertNotNull(h5);
        View page = CreekHost.find(h5, R.id.rank_page);
        assertEquals(game + "?round=3", shadowOf((GSSWebView) page).getLastLoadedUrl());
        js(page, "Event", "addEventListener", new JSONObject().put("type", "minigame_show"));
        String sent = shadowOf((GSSWebView) page).getLastEvaluatedJavascript();
        // The reply is evaluated as a function named from module, function and event type, with 0
        // as its first argument, and it carries the URL's parameters.
        assertTrue(sent, sent.startsWith("javascript:Event_addEventListener_minigame_show(0,") && sent.contains("\"round\":\"3\""));
        // the page fails to load, as the browser tells it: the error view takes its place
        WebViewClient client = shadowOf((GSSWebView) page).getWebViewClient();
        // Reports a main-frame connection error and then the page's finish, as a browser would.
        // After both, the box shows error_page in place of rank_page.
        client.onReceivedError((GSSWebView) page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(game); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        client.onPageFinished((GSSWebView) page, game);
        assertNotNull(CreekHost.find(h5, R.id.error_page));
        assertNull(CreekHost.find(h5, R.id.rank_page));
        // The page reference still points at the removed web view, and its bridge's webClose
        // closes the whole H5 box.
        js(page, "Common", "webClose", new JSONObject());
        assertNull(CreekHost.find(R.id.fl_top_web_view_layout));

        // buttons placed by the service: a request button draws; on success it shows its switched title and locks
        JSONObject draw = button("Draw", "httpRequest").put("params", new JSONObject().put("lotteryID", "gb-1").put("channelID", 11))
                .put("switch_local_title", new JSONObject().put("en", "Joined"))
                .put("position", new JSONObject().put("x", 0.5).put("y", 0.5))
                .put("size", new JSONObject().put("w", 0.1).put("h", 0.1).put("scale", "x"));
        box(draw);
        // A box whose button has a position empties the row, because the earlier row button is not
        // part of the new push.
        assertEquals(0, row.getChildCount());
        FrameGameBoxView frame = null;
        ViewGroup group = CreekHost.find(R.id.game_button_layout);
        for (int i = 0; i < group.getChildCount(); i++) {
            // frame ends as the last FrameGameBoxView found among the layout's children.
            frame = group.getChildAt(i) instanceof FrameGameBoxView ? (FrameGameBoxView) group.getChildAt(i) : frame;
        }
        assertEquals(1, frame.getChildCount());
        View image = frame.getChildAt(0).findViewById(R.id.iv_lottery_image);
        // The fractional size gives the image a nonzero laid-out width.
        assertTrue(image.getLayoutParams().width > 0);
        HostSupport.mark();
        image.performClick();
        HostSupport.waitFor("/lego/draw -> 200", 10000);
        HostSupport.settle(300);
        // The draw request's body carries the lotteryID taken from the button's params.
        assertEquals("gb-1", LiveDialogsTest.last("/lego/draw").getString("lotteryID"));
        assertEquals("Joined", ((TextView) frame.getChildAt(0).findViewById(R.id.tv_lottery_context)).getText().toString());
        // After a successful draw the title switches to switch_local_title and the image no longer
        // takes clicks.
        assertFalse(image.isEnabled());

        // a tip page the service places over the game; it closes itself
        String tip = StubBackend.baseUrl() + "/h5/tip";
        // The tip's position is given in fractions, while its size is given as 120 by 60.
        JSONArray tips = new JSONArray().put(new JSONObject().put("htmlUrl", tip)
                .put("position", new JSONObject().put("x", 0.2).put("y", 0.8)).put("size", new JSONObject().put("w", 120).put("h", 60)));
        // A type-57 push with subtype 3 whose m field holds the tips array as JSON text.
        LiveDialogsTest.push(57, new JSONObject().put("subtype", 3).put("channelId", 11).put("m", tips.toString()).toString());
        View tipBox = CreekHost.find(R.id.web_game_info_tip_layout);
        assertNotNull(tipBox);
        View tipPage = CreekHost.find(tipBox, R.id.rank_page);
        assertEquals(tip, shadowOf((GSSWebView) tipPage).getLastLoadedUrl());
        js(tipPage, "Common", "webClose", new JSONObject());
        assertNull(CreekHost.find(R.id.web_game_info_tip_layout));
    }

    @Test
    public void miniStreamerDialogAndJoinWarning() throws Exception {
        // Set before start, because the init's /sdk/check answer is what turns the mini streamer
        // on.
        StubBackend.STORE.put("creek.check", new JSONObject().put("miniStreamerFunctionOnoff", true));
        // While this key is present, joining the live room returns the warning instead of opening
        // the room.
        StubBackend.STORE.put("creek.joinWarning", new JSONObject().put("content", "Your account is limited").put("button", "Leave"));
        try {
            CreekUiHost.start();
            // the room is refused with a warning; its button closes the streaming view
            CreekHost.enterLive();
            String tree = HostSupport.run("tree");
            assertTrue(tree, tree.contains("#tv_text_describe \"Your account is limited\"") && tree.contains("\"Leave\""));
            HostSupport.mark();
            HostSupport.run("click fl_commit_layout");
            // Status 2005 reaches the game once the warning's button has closed the streaming
            // view.
            HostSupport.waitFor("\"status\":\"2005\"", 10000);

            // where the service turns the mini streamer on, the menu opens its page with the viewer's session
            StubBackend.STORE.remove("creek.joinWarning");
            // With the warning removed, the second enterLive opens the room normally.
            CreekHost.enterLive();
            LiveDialogsTest.menu("gss_res_Mini_streamer");
            CompatWebView mini = CreekHost.findAny(R.id.gss_id_ministreamer_web);
            assertNotNull(mini);
            // The page URL is the H5 base URL with the ministreamer path and the viewer's access
            // token.
            assertEquals(GSSLib.H5_BASE_URL + "/gameLive/ministreamer?token=" + GSSLib.getAccessToken(),
                    shadowOf(mini.getWebView()).getLastLoadedUrl());
            // a tap beside the panel closes it
            HostSupport.settle(900);
            ((ViewGroup) mini.getRootView().findViewById(android.R.id.content)).getChildAt(0).performClick();
            HostSupport.settle(300);
            // The tap on the content root's first child, outside the panel, removed the
            // mini-streamer web view.
            assertNull(CreekHost.findAny(R.id.gss_id_ministreamer_web));
        } finally {
            // Runs even when an assertion fails, so both keys are cleared for later tests.
            StubBackend.STORE.remove("creek.check");
            StubBackend.STORE.remove("creek.joinWarning");
        }
    }
}
