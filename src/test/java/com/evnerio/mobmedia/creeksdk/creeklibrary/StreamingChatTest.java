package com.evnerio.mobmedia.creeksdk.creeklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.obterex.host.backend.StreamingRoutes;
import com.solrilor.RTMClient;
import com.solrilor.RTMPushProcessor;
import com.solrilor.RTMServer;
import com.solrilor.RTMStruct;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Chat in the live room: lines and stickers go to the room through the RTM service, other members' lines show. */
@RunWith(RobolectricTestRunner.class)
public class StreamingChatTest {

    @Test
    public void chatGoesBothWaysThroughTheRoom() throws Exception {
        // Returns once the viewer is in room 11.
        CreekHost.enterRoom();
        // another member of the room, on its own RTM connection
        LinkedBlockingQueue<RTMStruct.RTMMessage> heard = new LinkedBlockingQueue<>();
        // A second member, uid 555, logs in with a token the stub issues for that uid.
        RTMClient other = new RTMClient(RTMServer.endpoint(), 80000095, 555, new RTMPushProcessor() {
            @Override
            public void pushRoomMessage(RTMStruct.RTMMessage message) {
                heard.add(message);
            }
        }, CreekHost.activity);
        assertEquals(0, other.login(StreamingRoutes.rtmToken(555)).errorCode);
        assertEquals(0, other.enterRoom(11).errorCode);

        say("Hello room");
        RTMStruct.RTMMessage got = heard.poll(10, TimeUnit.SECONDS);
        assertEquals("Hello room", got.stringMessage);
        // Text lines arrive as message type 66; stickers, checked below, arrive as 67.
        assertEquals(66, got.messageType);
        assertTrue(got.attrs, got.attrs.contains("\"nickname\":\"viewer"));
        HostSupport.settle(500);
        String chat = CreekHost.texts(CreekHost.find(R.id.chat_list));
        assertTrue(chat, chat.contains("Hello room"));

        // the other member's line arrives and shows
        other.sendRoomMessage(11, (byte) 66, "Hi from Bo", new JSONObject().put("userInfo",
                new JSONObject().put("uid", "555").put("nickname", "Bo")).toString());
        HostSupport.settle(800);
        chat = CreekHost.texts(CreekHost.find(R.id.chat_list));
        assertTrue(chat, chat.contains("Bo") && chat.contains("Hi from Bo"));

        // lines come no faster than the service's chat interval
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // the sticker packs load; a sticker picked goes to the room and into the list
        RecyclerView list = (RecyclerView) CreekHost.find(R.id.chat_list);
        // Counted before the sticker is sent, so exactly one added row can be asserted.
        int lines = list.getAdapter().getItemCount();
        HostSupport.run("click gif_enty");
        HostSupport.waitFor("/creek-data/stickers_1001_en.json", 10000);
        HostSupport.settle(500);
        ((View) CreekHost.find(R.id.name).getParent()).performClick();
        got = heard.poll(10, TimeUnit.SECONDS);
        assertEquals(67, got.messageType);
        assertTrue(got.attrs, got.attrs.contains("\"s2\":\"s"));
        HostSupport.settle(500);
        assertEquals(lines + 1, list.getAdapter().getItemCount());

        // a viewer the service has muted: its answer shows as a toast, and nothing reaches the room
        StubBackend.STORE.put("creek.chatBan", "You are muted for 10 minutes");
        // Waits out the chat interval again, so the mute, not the interval, is what stops the
        // line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        say("Anyone there?");
        HostSupport.settle(300);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.durec_toast_msg);
        assertEquals("You are muted for 10 minutes", toast.getText().toString());
        // Nothing may reach the other member within 500 ms.
        assertNull(heard.poll(500, TimeUnit.MILLISECONDS));
        StubBackend.STORE.remove("creek.chatBan");
        other.closeRTM();
    }

    /** Types a line in the room's input box and sends it. */
    static void say(String line) throws Exception {
        HostSupport.run("click right_part_input_view");
        HostSupport.settle(300);
        HostSupport.run("type input_view '" + line + "'");
        HostSupport.run("click send");
        // The request goes out even when muted; the service's answer produces the toast.
        HostSupport.waitFor("/sdk/sendRoomMessage", 10000);
    }
}
