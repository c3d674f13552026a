package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.evnerio.mobmedia.creeksdk.creeklibrary.CreekHost;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CreekUiHost;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.obterex.host.backend.StreamingUiRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

// Agora's engine runs instrumented: its native library is not loaded and its native calls do nothing.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.agora")
public class LivePageTest {
    private static final String REFUSED = "{\"code\":20002,\"message\":\"refused\"}";

    @Test
    public void titleBarFollowFloatAndAudio() throws Exception {
        CreekUiHost.start();
        JSONObject first = new JSONObject(StubBackend.data("creek/streaming.json")).getJSONArray("channels").getJSONObject(0);
        CreekHost.open();
        HostSupport.waitFor("/sdk/getChannel -> 200", 10000);
        HostSupport.mark();
        HostSupport.run("click ll_go_live_layout");
        HostSupport.waitFor("/sdk/joinChannel -> 200", 10000);
        HostSupport.settle(500);
        assertEquals(first.getString("channelName"), CreekHost.<TextView>find(R.id.tv_live_title).getText().toString());
        assertEquals(first.getString("streamerName"), CreekHost.<TextView>find(R.id.iv_live_user_name).getText().toString());

        // a live channel: the player shows its loading child, neither the pause nor the offline view
        View player = CreekHost.find(R.id.video_player_view);
        assertEquals(0, player.<ViewAnimator>findViewById(R.id.va_root_layout).getDisplayedChild());
        assertFalse(player.findViewById(R.id.error_view).isShown());
        assertFalse(player.findViewById(R.id.pausing_view).isShown());

        // follow: a finger's tap reaches the button (the game warning lies hidden, not over the page); the button turns
        // into the followed mark; a first follow shows the schedule notice
        ViewAnimator subscribe = CreekHost.find(R.id.va_subscribe_layout);
        assertEquals(1, subscribe.getDisplayedChild());
        // the service refuses a first try: only the failure is told, and the follow button comes back
        StubBackend.route("/sdk/subscribe", req -> StubBackend.Reply.json(REFUSED));
        ShadowToast.reset();
        HostSupport.run("click follow_tv");
        HostSupport.waitFor("/sdk/subscribe -> 200", 10000);
        HostSupport.settle(300);
        assertEquals(List.of(LanguageUtils.getInstance().getString("gss_res_toast_schedule_fail")), toasts());
        assertEquals(1, subscribe.getDisplayedChild());
        StreamingUiRoutes.register();
        assertFalse(HostSupport.run("click follow_tv").contains("onNavigate"));
        HostSupport.waitFor("/sdk/subscribe -> 200", 10000);
        HostSupport.settle(300);
        assertEquals(2, subscribe.getDisplayedChild());
        assertTrue(StubBackend.received("/sdk/subscribe").get(0).text().contains("\"src\":1"));
        assertTrue(HostSupport.run("tree").contains("#tv_schedule_text"));
        HostSupport.run("click stv_verify_btn");
        assertFalse(HostSupport.run("tree").contains("#tv_schedule_text"));

        // the service refuses the unfollow: only the failure is told, and the follow is kept
        StubBackend.route("/sdk/unsubscribe", req -> StubBackend.Reply.json(REFUSED));
        ShadowToast.reset();
        HostSupport.run("click view_subscribe_btn");
        HostSupport.run("click confirm_button");
        HostSupport.waitFor("/sdk/unsubscribe -> 200", 10000);
        HostSupport.settle(300);
        assertEquals(List.of(LanguageUtils.getInstance().getString("gss_res_toast_un_schedule_fail")), toasts());
        assertEquals(2, subscribe.getDisplayedChild());
        StreamingUiRoutes.register();

        // float: the button shows only where the service turns picture-in-picture on
        boolean pip = new JSONObject(StubBackend.data("creek/streaming.json")).getJSONObject("check")
                .optBoolean("pipLiveFunctionOnoff");
        assertEquals(pip, CreekHost.find(R.id.iv_float_btn_image) != null);

        // audio only: the game hears the stream status change
        String out = HostSupport.run("click audio_only_btn");
        assertTrue(out, out.contains("streamStatus"));
    }

    @Test
    public void floatWindowDragsAndReturns() throws Exception {
        CreekUiHost.start();
        CreekHost.enterLive();
        JSONObject first = new JSONObject(StubBackend.data("creek/streaming.json")).getJSONArray("channels").getJSONObject(0);
        ViewAnimator root = (ViewAnimator) CreekHost.activity.findViewById(R.id.lfv_live_float_view).getParent();
        GSSLib.StreamingStatus before = GSSLib.getCurrentStreamingStatus();

        // until the engine reports the streamer's camera video, the stream cannot float
        HostSupport.run("click iv_float_btn_image");
        TextView warning = CreekHost.find(R.id.tv_float_warning_text);
        assertEquals(LanguageUtils.getInstance().getString("gss_res_float_live_error_text"), warning.getText().toString());
        assertEquals(0, root.getDisplayedChild());

        // the engine reports the streamer's camera video decoding
        CreekHost.videoState(first.getInt("streamerCameraUid"), 2, 0);

        String out = HostSupport.run("click iv_float_btn_image");
        assertEquals(1, root.getDisplayedChild());
        // the room's title bar goes with the room: none stays over the game
        assertEquals(null, CreekHost.find(R.id.iv_back));
        assertEquals(GSSLib.StreamingStatus.GSS_StreamingStatus_Float, GSSLib.getCurrentStreamingStatus());
        assertTrue(out, out.contains("\"status\":\"2006\""));
        ViewGroup player = root.getChildAt(1).findViewById(R.id.gvp_video_play_view);
        assertEquals(1, player.getChildCount());

        // drag it left and far below the screen: it moves and stops at the bottom edge
        View drag = CreekHost.find(R.id.dv_float_drag_view);
        View parent = (View) drag.getParent();
        int left = drag.getLeft();
        touch(drag, MotionEvent.ACTION_DOWN, 20, 20);
        touch(drag, MotionEvent.ACTION_MOVE, -80, 20 + 5000);
        touch(drag, MotionEvent.ACTION_UP, -80, 20 + 5000);
        HostSupport.settle(300);
        assertEquals(left - 100, drag.getLeft());
        assertEquals(parent.getHeight(), drag.getBottom());
        assertEquals(1, root.getDisplayedChild());

        // a double tap returns to the room and its old status
        HostSupport.mark();
        for (int i = 0; i < 2; i++) {
            touch(drag, MotionEvent.ACTION_DOWN, 20, 20);
            touch(drag, MotionEvent.ACTION_UP, 20, 20);
        }
        HostSupport.settle(300);
        assertEquals(0, root.getDisplayedChild());
        assertNotEquals(GSSLib.StreamingStatus.GSS_StreamingStatus_Float, before);
        assertEquals(before, GSSLib.getCurrentStreamingStatus());
        assertTrue(HostSupport.since().contains("streamStatus"));
        assertEquals(0, player.getChildCount());
    }

    /** The texts of the toasts shown since the last reset. */
    private static List<String> toasts() {
        List<String> out = new ArrayList<>();
        for (Toast t : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            out.add(t.getView().<TextView>findViewById(R.id.durec_toast_msg).getText().toString());
        }
        return out;
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }
}

