package com.evnerio.mobmedia.creeksdk.creeklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live room's H5 tabs and user centre, the game's warning, and the room's audio-only mode. */
@RunWith(RobolectricTestRunner.class)
public class StreamingRoomTest {

    /** The page the web view under a view last loaded. */
    static String page(View view) {
        // This searches depth first and returns the first WebView's last URL. It returns null when
        // the subtree has no WebView.
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadedUrl();
        }
        String url = null;
        // The loop stops at the first child that yields a URL.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount() && url == null; i++) {
            url = page(((ViewGroup) view).getChildAt(i));
        }
        return url;
    }

    @Test
    public void tabsUserCentreWarningAndAudio() throws Exception {
        CreekHost.enterRoom();
        String h5 = StubBackend.baseUrl() + "/gameLive/";
        ViewPager tabs = (ViewPager) CreekHost.find(R.id.live_extra_panel);
        HostSupport.run("click ranking_tab_btn");
        assertEquals(2, tabs.getCurrentItem());
        // Pager child 2 is read because the tab's current item is 2; the check relies on children
        // being in item order here.
        assertEquals(h5 + "ranklist", page(tabs.getChildAt(2)));
        HostSupport.run("click schedule_tab_btn");
        assertEquals(1, tabs.getCurrentItem());
        assertEquals(h5 + "schedule", page(tabs.getChildAt(1)));

        // the menu's profile: the user centre with the viewer's session
        HostSupport.run("click report_btn");
        CreekHost.clickText(LanguageUtils.getInstance().getString("gss_res_profile"));
        assertEquals(h5 + "userCenter?token=" + GSSLib.getAccessToken(), page(CreekHost.find(R.id.web_user_centre_layout)));
        HostSupport.run("click iv_user_back_btn");
        assertNull(CreekHost.find(R.id.rl_user_centre_layout));

        // the game's warning blinks over the room; its button leaves for the game's page, the room plays audio only
        CreekHost.call("warning", new JSONObject().put("path", "castle"));
        // The warning needs time to show before its button can be clicked.
        HostSupport.settle(300);
        String out = HostSupport.run("click iv_game_warning_button");
        assertTrue(out, out.contains("\"type\":\"onNavigate\"") && out.contains("castle") && out.contains("\"status\":\"2004\""));

        // opened again the room plays video; before the game restarts it goes audio only
        CreekHost.open();
        HostSupport.waitFor("\"status\":\"2003\"", 10000);
        CreekHost.call("willReboot", new JSONObject());
        HostSupport.waitFor("\"status\":\"2004\"", 10000);
    }
}
