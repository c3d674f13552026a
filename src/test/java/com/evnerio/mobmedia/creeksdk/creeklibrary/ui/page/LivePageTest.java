package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.widget.ViewAnimator;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CreekUiHost;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Agora's engine runs instrumented: its native library is not loaded and its native calls do nothing.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.agora")
public class LivePageTest {

    @Test
    public void titleBarFollowFloatAndAudio() throws Exception {
        CreekUiHost.start();
        JSONObject first = new JSONObject(StubBackend.data("creek/streaming.json")).getJSONArray("channels").getJSONObject(0);
        CreekUiHost.open();
        HostSupport.waitFor("/sdk/getChannel -> 200", 10000);
        HostSupport.mark();
        HostSupport.run("click ll_go_live_layout");
        HostSupport.waitFor("/sdk/joinChannel -> 200", 10000);
        HostSupport.settle(500);
        assertEquals(first.getString("channelName"), CreekUiHost.<TextView>find(R.id.tv_live_title).getText().toString());
        assertEquals(first.getString("streamerName"), CreekUiHost.<TextView>find(R.id.iv_live_user_name).getText().toString());

        // follow: the button turns into the followed mark; a first follow shows the schedule notice
        ViewAnimator subscribe = CreekUiHost.find(R.id.va_subscribe_layout);
        assertEquals(1, subscribe.getDisplayedChild());
        HostSupport.run("click follow_tv");
        HostSupport.waitFor("/sdk/subscribe -> 200", 10000);
        HostSupport.settle(300);
        assertEquals(2, subscribe.getDisplayedChild());
        assertTrue(StubBackend.received("/sdk/subscribe").get(0).text().contains("\"src\":1"));
        assertTrue(HostSupport.run("tree").contains("#tv_schedule_text"));
        HostSupport.run("click stv_verify_btn");
        assertFalse(HostSupport.run("tree").contains("#tv_schedule_text"));

        // float: the button shows only where the service turns picture-in-picture on
        boolean pip = new JSONObject(StubBackend.data("creek/streaming.json")).getJSONObject("check")
                .optBoolean("pipLiveFunctionOnoff");
        assertEquals(pip, CreekUiHost.find(R.id.iv_float_btn_image) != null);

        // audio only: the game hears the stream status change
        String out = HostSupport.run("click audio_only_btn");
        assertTrue(out, out.contains("streamStatus"));
    }
}
