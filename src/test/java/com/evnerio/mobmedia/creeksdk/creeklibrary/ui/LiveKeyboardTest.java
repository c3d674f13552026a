package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evnerio.mobmedia.creeksdk.creeklibrary.CreekHost;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The live room's chat input over the device's soft keyboard, as the start has it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSupport.Keyboard.class)
public class LiveKeyboardTest {

    @Test
    public void theBarrageSettingsOpenInTheKeyboardsPlaceAndTapsChooseColourAndPosition() throws Exception {
        CreekUiHost.start();
        CreekHost.enterLive();
        LiveDialogsTest.push(99, LiveDialogsTest.complex(1, new JSONObject().put("userInfo", LiveEffectsTest.viewer("viewer", 0))));

        // the input opens with the keyboard, which takes the bottom of the screen; the settings panel stays shut
        HostSupport.run("click right_part_input_view");
        HostSupport.settle(300);
        View panel = CreekHost.findAny(R.id.view_setting_layout);
        // While the keyboard is up, the settings panel keeps zero height.
        assertEquals(0, panel.getHeight());
        // the settings button hides the keyboard: the panel takes its height
        HostSupport.run("click view_barrage_prerogative_setting_btn");
        HostSupport.settle(300);
        // More than 100 px means the panel took over the keyboard's space. The message gives the
        // actual height.
        assertTrue(String.valueOf(panel.getHeight()), panel.getHeight() > 100);

        // This colour together with full screen must come back as "#FF4040" and FULL in the sent
        // style.
        HostSupport.run("click barrage_setting_view_id#2");
        HostSupport.run("click bpv_position_full_view");
        HostSupport.run("type input_view 'hello room'");
        HostSupport.mark();
        HostSupport.run("click send");
        HostSupport.waitFor("/sdk/sendRoomMessage", 10000);
        List<StubBackend.Request> sent = StubBackend.received("/sdk/sendRoomMessage");
        JSONObject style = new JSONObject(sent.get(sent.size() - 1).json().getString("attrs")).getJSONObject("style");
        assertTrue(style.toString(), style.toString().contains("#FF4040") && style.toString().contains("FULL"));

        // the viewer reaches level 1; the input opened again: the settings open again, the top row and the bubble fit in it
        LiveDialogsTest.push(99, LiveDialogsTest.complex(80, new JSONObject().put("userInfo", LiveEffectsTest.viewer("viewer", 1))));
        HostSupport.run("click right_part_input_view");
        HostSupport.settle(300);
        HostSupport.run("click view_barrage_prerogative_setting_btn");
        HostSupport.settle(300);
        // The same panel view is reused, so it must again take the keyboard's height on the second
        // opening.
        assertTrue(String.valueOf(panel.getHeight()), panel.getHeight() > 100);
        HostSupport.run("click bpv_position_top_view");
        HostSupport.run("click barrage_setting_view_id#5");
        HostSupport.run("type input_view 'hello again'");
        HostSupport.mark();
        HostSupport.run("click send");
        HostSupport.waitFor("/sdk/sendRoomMessage", 10000);
        sent = StubBackend.received("/sdk/sendRoomMessage");
        style = new JSONObject(sent.get(sent.size() - 1).json().getString("attrs")).getJSONObject("style");
        // The top row, now allowed, and the colour chosen at #5 must both appear in the second
        // message's style.
        assertTrue(style.toString(), style.toString().contains("TOP") && style.toString().contains("#3040FF"));
    }
}
