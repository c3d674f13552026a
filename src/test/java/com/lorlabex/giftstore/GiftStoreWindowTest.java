package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorlabex.giftstore.impl.views.GiftListPanel;
import com.lorlabex.giftstore.impl.views.RewardPopupView;
import com.lorlabex.giftstore.view.BaseGiftPkgView;
import com.lorlabex.giftstore.view.BaseGiftStoreView;
import com.lorlabex.tools.KGWindowManager;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.obterex.host.backend.GiftStoreRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2, 3, 4 and 8: the store window and its tabs, the pop-ups, buying, hide/show/close. */
@RunWith(RobolectricTestRunner.class)
public class GiftStoreWindowTest {

    private static final String MALL = "{\"method\":\"mall\",\"parameters\":{\"bi_track_key\":\"k1\",\"safe_width_rate\":\"1\","
            + "\"mall_type\":0,\"userInfo\":{\"gameUid\":\"%s\"}}}";

    private String uid;

    @Before
    public void setUp() throws Exception {
        HostSupport.start();
        HostSupport.run("com.lorlabex.giftstore.unity.UnityBridge.cleanAllGiftStoreWindow");
        uid = "w" + System.nanoTime();
        GiftStoreJobs.init(uid, 0);
    }

    @Test
    public void storeOpensWithTabsSwitchesAndOpensNamedWindow() throws Exception {
        android.view.ViewGroup cv = com.lorlabex.tools.KGTools.getActivityContentView(com.lorlabex.tools.KGTools.getActivity());
        android.util.DisplayMetrics dm = cv.getResources().getDisplayMetrics();
        System.out.println("DBG content " + cv.getWidth() + "x" + cv.getHeight() + " dm " + dm.widthPixels + "x" + dm.heightPixels + " d=" + dm.density + " act=" + com.lorlabex.tools.KGTools.getActivity());
        GiftStoreJobs.send(String.format(MALL, uid));
        BaseGiftStoreView store = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
        assertNotNull(store);
        assertEquals(0, KGGiftStore.get().getConfig().selectedIndex);
        store.switchTabInfo(1);
        HostSupport.settle(300);
        assertEquals(1, KGGiftStore.get().getConfig().selectedIndex);
        GiftStoreJobs.send("{\"method\":\"closeGiftStore\"}");
        assertNull(KGWindowManager.getNativeWindow(BaseGiftStoreView.class));

        GiftStoreJobs.send("{\"method\":\"showGiftStoreWindowExt\",\"parameters\":{\"type\":\"mall\",\"window_id\":201}}");
        assertNotNull(KGWindowManager.getNativeWindow(BaseGiftStoreView.class));
        assertEquals(1, KGGiftStore.get().getConfig().selectedIndex);
    }

    @Test
    public void popupAndTriggerListOpen() throws Exception {
        // the trigger with is_pop wins over the package pop-up
        java.lang.reflect.Field mf = KGWindowManager.class.getDeclaredField("MANAGER"); mf.setAccessible(true);
        for (Object w : (java.util.List<?>) mf.get(null)) System.out.println("DBG win " + ((com.lorlabex.tools.widget.INativeWindow) w).getWindowIdentifier() + " " + w);
        System.out.println("DBG before count=" + KGWindowManager.getNativeWindowCount() + " items=" + KGGiftStore.get().getConfig().items);
        GiftStoreJobs.send("{\"method\":\"showPopupWindow\",\"parameters\":{\"bi_track_key\":\"k1\",\"safe_width_rate\":\"1\"}}");
        System.out.println("DBG after count=" + KGWindowManager.getNativeWindowCount() + " pkg=" + KGWindowManager.getNativeWindow(BaseGiftPkgView.class) + " pop=" + KGWindowManager.getNativeWindow(com.lorlabex.giftstore.view.BasePopView.class));
        assertTrue(KGWindowManager.getNativeWindow(BaseGiftPkgView.class) instanceof GiftListPanel);
        GiftStoreJobs.send("{\"method\":\"hideGIftStore\"}");
        assertEquals(View.GONE, ((View) KGWindowManager.getNativeWindow(BaseGiftPkgView.class)).getVisibility());
        GiftStoreJobs.send("{\"method\":\"showGIftStore\"}");
        assertEquals(View.VISIBLE, ((View) KGWindowManager.getNativeWindow(BaseGiftPkgView.class)).getVisibility());
        HostSupport.run("com.lorlabex.giftstore.unity.UnityBridge.cleanAllGiftStoreWindow");
        assertNull(KGWindowManager.getNativeWindow(BaseGiftPkgView.class));

        KGGiftStore.get().getConfig().items.clear();
        GiftStoreJobs.send("{\"method\":\"showPopupWindow\",\"parameters\":{\"bi_track_key\":\"k1\",\"safe_width_rate\":\"1\"}}");
        assertNotNull(KGWindowManager.getNativeWindow(com.lorlabex.giftstore.view.BasePopView.class));
    }

    @Test
    public void buyChecksThenAsksGameToPayAndShowsReward() throws Exception {
        GiftStoreJobs.send(String.format(MALL, uid));
        BaseGiftStoreView store = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
        HostSupport.mark();
        store.startBuy(KGGiftStore.get().getConfig().getGiftByIapId("p1"));
        String out = HostSupport.waitFor("\"type\":\"pay\"", 10000);
        assertTrue(out, out.contains("\"iapId\":\"p1\"") && out.contains("\"productId\":\"com.koa.gift.499\""));
        assertEquals(1, StubBackend.received("/giftstore/api/productCheck").size());

        // the game paid; its push shows the result after the refresh
        GiftStoreRoutes.purchased(uid, "p1");
        GiftStoreJobs.send("{\"method\":\"pushMessage\",\"parameters\":{\"cmd\":\"cms_iap_center_success\",\"payload\":"
                + "{\"iap_type\":\"1\",\"iap_id\":\"p1\",\"mall_action\":\"mall\"}}}");
        HostSupport.settle(1500);
        assertNotNull(KGWindowManager.getNativeWindow(RewardPopupView.class));
        assertEquals(1, KGGiftStore.get().getConfig().getGiftByIapId("p1").getGiftPkg().times);
    }
}
