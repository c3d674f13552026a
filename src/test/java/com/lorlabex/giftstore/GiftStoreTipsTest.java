package com.lorlabex.giftstore;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlabex.giftstore.impl.views.GiftDetailPopup;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.view.BaseGiftPkgView;
import com.lorlabex.tools.KGWindowManager;
import com.obterex.host.HostSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** Job 7: item tips and detail pop-ups, the entrance red dot, countdown tips and BI events. */
@RunWith(RobolectricTestRunner.class)
public class GiftStoreTipsTest {

    @After
    public void tearDown() throws Exception {
        GiftStoreJobs.finish();
    }

    @Test
    public void tipsDetailRedDotCountdownAndBi() throws Exception {
        // A uid not used before, so nothing recorded for an earlier test's player applies.
        String uid = "t" + System.nanoTime();
        String out = GiftStoreJobs.start(uid);
        assertTrue(out, out.contains("\"type\":\"init\",\"icon_info\":{\"type\":\"mall\",\"dot\":false"));

        // the recommended group's tips reach the game as a countdown a few seconds after init
        HostSupport.mark();
        // Moves the looper clock 4 s, so the delayed tips task runs without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        out = HostSupport.since();
        assertTrue(out, out.contains("\"type\":\"tips\",\"tips\":\"Knight Pack ends soon\",\"tips_times\":30"));

        // the trigger list: an item the game explains is asked of the game, the other one shows its detail
        GiftStoreJobs.send("{\"method\":\"showPopupWindow\",\"parameters\":{\"bi_track_key\":\"k1\",\"safe_width_rate\":\"1\"}}");
        BaseGiftPkgView panel = KGWindowManager.getNativeWindow(BaseGiftPkgView.class);
        List<PropIconView> icons = HostSupport.views(panel, PropIconView.class, false);
        HostSupport.mark();
        // The second icon is item i8, which the game explains itself; the first opens the detail
        // pop-up below.
        icons.get(1).performClick();
        HostSupport.settle(200);
        assertTrue(HostSupport.since().contains("\"type\":\"requestGameTips\",\"item_id\":\"i8\""));
        icons.get(0).performClick();
        HostSupport.settle(200);
        GiftDetailPopup detail = KGWindowManager.getNativeWindow(GiftDetailPopup.class);
        assertNotNull(detail);
        assertTrue(GiftStoreJobs.texts(detail).contains("A second builder"));
        // Closes the list and the detail, since the push below raises the red dot only with no
        // window open.
        HostSupport.run("com.lorlabex.giftstore.unity.UnityBridge.cleanAllGiftStoreWindow");

        // a backend push with no window open raises the entrance red dot
        out = GiftStoreJobs.send("{\"method\":\"pushMessage\",\"parameters\":{\"cmd\":\"cms_backend_push\",\"payload\":"
                + "{\"type\":1,\"userInfo\":{\"gameUid\":\"" + uid + "\"}}}}");
        // Init reported dot:false; the push re-sends the icon info with dot:true.
        assertTrue(out, out.contains("\"type\":\"init\",\"icon_info\":{\"type\":\"mall\",\"dot\":true"));

        // opening the store reports it to the game's BI
        out = GiftStoreJobs.send(String.format(GiftStoreWindowTest.MALL, uid));
        assertTrue(out, out.contains("\"event\":\"open_store\"") && out.contains("\"type\":\"bi\""));
    }
}
