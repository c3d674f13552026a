/*
 * Drives the gift store through the console lines a game's scripts send, using GiftStoreJobs, and
 * checks which native windows KGWindowManager holds and what texts they show. Each test starts a
 * new host with a newly initialised player, and tearDown closes every window so the next test
 * starts without any. The tests cover the store window with its tabs and selected index, the
 * trigger list and package pop-ups with hide, show and close, and a reopened package pop-up that
 * goes back to its first package and sends a pay message for it.
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.lorlabex.giftstore.impl.views.GiftListPanel;
import com.lorlabex.giftstore.view.BaseGiftPkgView;
import com.lorlabex.giftstore.view.BaseGiftStoreView;
import com.lorlabex.giftstore.view.BasePopView;
import com.lorlabex.tools.KGWindowManager;
import com.obterex.host.HostSupport;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2, 3 and 8: the store window and its tabs, the pop-ups, hide/show/close. */
@RunWith(RobolectricTestRunner.class)
public class GiftStoreWindowTest {

    /**
     * The single %s takes the player's gameUid. GiftStoreTipsTest uses this string too, so it is
     * package-visible.
     */
    static final String MALL = "{\"method\":\"mall\",\"parameters\":{\"bi_track_key\":\"k1\",\"safe_width_rate\":\"1\","
            + "\"mall_type\":0,\"userInfo\":{\"gameUid\":\"%s\"}}}";
    /**
     * Which window this opens depends on the config's items: a trigger with is_pop opens the
     * trigger list, otherwise the default tab's package pop-up opens.
     */
    private static final String POPUP = "{\"method\":\"showPopupWindow\",\"parameters\":{\"bi_track_key\":\"k1\",\"safe_width_rate\":\"1\"}}";

    /**
     * Built from System.nanoTime() for each test, so no test runs as a player an earlier test
     * used.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        uid = "w" + System.nanoTime();
        // Starts a new host, clears windows left open, and initialises the store for this uid
        // before any test sends a message.
        GiftStoreJobs.start(uid);
    }

    @After
    public void tearDown() throws Exception {
        // Closes every window and then steps the looper 300 ms, so the next test starts with none
        // open.
        GiftStoreJobs.finish();
    }

    @Test
    public void storeOpensWithTabsSwitchesAndOpensNamedWindow() throws Exception {
        GiftStoreJobs.send(String.format(MALL, uid));
        BaseGiftStoreView store = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
        assertNotNull(store);
        String tabs = GiftStoreJobs.texts(store);
        assertTrue(tabs, tabs.contains("Hot Deals") && tabs.contains("Supplies") && tabs.contains("Growth Fund"));
        assertEquals(0, KGGiftStore.get().getConfig().selectedIndex);
        store.switchTabInfo(1);
        // Lets the main looper run for 300 ms so the tab switch has taken effect before
        // selectedIndex is read.
        HostSupport.settle(300);
        assertEquals(1, KGGiftStore.get().getConfig().selectedIndex);
        GiftStoreJobs.send("{\"method\":\"closeGiftStore\"}");
        assertNull(KGWindowManager.getNativeWindow(BaseGiftStoreView.class));

        // window_id 202 opens the store at tab index 2, as the assertion below shows.
        GiftStoreJobs.send("{\"method\":\"showGiftStoreWindowExt\",\"parameters\":{\"type\":\"mall\",\"window_id\":202}}");
        assertNotNull(KGWindowManager.getNativeWindow(BaseGiftStoreView.class));
        assertEquals(2, KGGiftStore.get().getConfig().selectedIndex);
    }

    @Test
    public void popupAndTriggerListOpenHideShowAndClose() throws Exception {
        // the trigger with is_pop wins over the package pop-up
        GiftStoreJobs.send(POPUP);
        BaseGiftPkgView panel = KGWindowManager.getNativeWindow(BaseGiftPkgView.class);
        // instanceof is false for null, so this fails as well when no panel opened.
        assertTrue(panel instanceof GiftListPanel);
        assertNotNull(panel);
        String shown = GiftStoreJobs.texts(panel);
        assertTrue(shown, shown.contains("Castle Pack") && shown.contains("1.99"));
        // Hiding keeps the same panel registered and only sets it to GONE. The show message makes
        // that instance VISIBLE again.
        GiftStoreJobs.send("{\"method\":\"hideGIftStore\"}");
        assertEquals(View.GONE, panel.getVisibility());
        GiftStoreJobs.send("{\"method\":\"showGIftStore\"}");
        assertEquals(View.VISIBLE, panel.getVisibility());
        HostSupport.run("com.lorlabex.giftstore.unity.UnityBridge.cleanAllGiftStoreWindow");
        assertNull(KGWindowManager.getNativeWindow(BaseGiftPkgView.class));

        // the game asks for the list of one trigger event
        GiftStoreJobs.send("{\"method\":\"showGiftStoreWindowExt\",\"parameters\":{\"type\":\"trigger\",\"event_id\":\"e1\"}}");
        assertTrue(KGWindowManager.getNativeWindow(BaseGiftPkgView.class) instanceof GiftListPanel);
        HostSupport.run("com.lorlabex.giftstore.unity.UnityBridge.cleanAllGiftStoreWindow");

        // without a trigger to pop, the default tab's package pop-up opens
        KGGiftStore.get().getConfig().items.clear();
        GiftStoreJobs.send(POPUP);
        BasePopView pop = KGWindowManager.getNativeWindow(BasePopView.class);
        assertNotNull(pop);
        shown = GiftStoreJobs.texts(pop);
        // 4.99 is the price of the default tab's first package.
        assertTrue(shown, shown.contains("4.99"));
    }

    @Test
    public void reopenedPackagePopupShowsAndBuysItsDefaultPackage() throws Exception {
        // the default tab's package pop-up opens; the player turns to the second package and closes it
        KGGiftStore.get().getConfig().items.clear();
        GiftStoreJobs.send(POPUP);
        BasePopView pop = KGWindowManager.getNativeWindow(BasePopView.class);
        // on the first package only the right arrow shows
        for (ImageView arrow : HostSupport.views(pop, ImageView.class, true)) {
            // Only image views whose click listener is the pop-up itself are pressed. With just
            // the right arrow shown, this moves to the second package, which shows 9.99.
            if (shadowOf(arrow).getOnClickListener() == pop) arrow.performClick();
        }
        assertTrue(GiftStoreJobs.texts(pop), GiftStoreJobs.texts(pop).contains("9.99"));
        KGWindowManager.closeWindow(BasePopView.class);
        // Steps the looper so the close finishes before the pop-up is asked for again.
        GiftStoreJobs.step(300);

        // opened again it shows the first package, and its buy button buys that one
        GiftStoreJobs.send(POPUP);
        pop = KGWindowManager.getNativeWindow(BasePopView.class);
        String shown = GiftStoreJobs.texts(pop);
        assertTrue(shown, shown.contains("4.99") && !shown.contains("9.99"));
        // $4.99 is the formattedPrice given for com.koa.gift.499 in init's setDefaultIapList. The
        // pay message may arrive later, so waitFor polls for up to 10 s.
        GiftStoreJobs.click(pop, "$4.99", 300);
        String out = HostSupport.waitFor("\"type\":\"pay\"", 10000);
        assertTrue(out, out.contains("\"iapId\":\"p1\"") && out.contains("\"productId\":\"com.koa.gift.499\""));
    }
}
