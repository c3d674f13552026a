package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorlabex.giftstore.impl.views.CouponPopupView;
import com.lorlabex.giftstore.impl.views.CumulativeProgressView;
import com.lorlabex.giftstore.impl.views.RewardPopupView;
import com.lorlabex.giftstore.view.BaseGiftStoreView;
import com.lorlabex.tools.KGWindowManager;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.obterex.host.backend.GiftStoreRoutes;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4 and 5: buying through the pre-check and the game's payment; free gifts, supply, growth fund, coupons. */
@RunWith(RobolectricTestRunner.class)
public class GiftStoreBuyTest {

    private String uid;
    private BaseGiftStoreView store;

    @Before
    public void setUp() throws Exception {
        // A new uid for each test keeps purchases recorded in earlier tests from reaching this
        // store.
        uid = "b" + System.nanoTime();
        GiftStoreJobs.start(uid);
        GiftStoreJobs.send(String.format(GiftStoreWindowTest.MALL, uid));
        store = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
    }

    /** Starts buying or claiming a package of the store and returns the pop-up that answers. */
    private String buy(String packageId, String waitFor) throws Exception {
        HostSupport.mark();
        store.startBuy(KGGiftStore.get().getConfig().getGiftByIapId(packageId));
        return HostSupport.waitFor(waitFor, 10000);
    }

    @After
    public void tearDown() throws Exception {
        GiftStoreJobs.finish();
    }

    @Test
    public void buyChecksThenAsksGameToPayAndShowsResult() throws Exception {
        String out = buy("p1", "\"type\":\"pay\"");
        assertTrue(out, out.contains("\"iapId\":\"p1\"") && out.contains("\"productId\":\"com.koa.gift.499\""));
        // Exactly one pre-check came before the game was asked to pay.
        assertEquals(1, StubBackend.received("/giftstore/api/productCheck").size());

        // the game paid; its push shows the result after the refresh
        GiftStoreRoutes.purchased(uid, "p1");
        GiftStoreJobs.send("{\"method\":\"pushMessage\",\"parameters\":{\"cmd\":\"cms_iap_center_success\",\"payload\":"
                + "{\"iap_type\":\"1\",\"iap_id\":\"p1\",\"mall_action\":\"mall\"}}}");
        String shown = GiftStoreJobs.reward();
        assertTrue(shown, shown.contains("Purchase successful"));
        // One purchase leaves the package's times at 1.
        assertEquals(1, KGGiftStore.get().getConfig().getGiftByIapId("p1").getGiftPkg().times);

        // bought elsewhere meanwhile: the check refuses and its tip shows, the game is not asked
        GiftStoreRoutes.purchased(uid, "p1");
        // Waits on the path without "-> 200" so a refusal with another status also matches.
        out = buy("p1", "/api/productCheck");
        shown = GiftStoreJobs.reward();
        assertTrue(shown, shown.contains("The event has ended."));
        assertTrue(out, !out.contains("\"type\":\"pay\""));
    }

    @Test
    public void freeGiftSupplyGrowthFundAndCouponAreClaimed() throws Exception {
        buy("p5", "/api/recvFreePackage -> 200");
        assertTrue(GiftStoreJobs.reward().contains("Claimed successfully"));
        buy("p3", "/api/receiveSupply -> 200");
        assertTrue(GiftStoreJobs.reward().contains("Claimed successfully"));
        buy("p6", "/api/receiveGrowthFund -> 200");
        assertTrue(GiftStoreJobs.reward().contains("Claimed successfully"));
        // a free gift is claimed once only
        buy("p5", "/api/recvFreePackage -> 200");
        assertTrue(GiftStoreJobs.reward().contains("claimed only once"));

        // a package with a coupon: the check offers it, and using it goes to payment with the coupon
        buy("p2", "/api/productCheck -> 200");
        CouponPopupView coupon = GiftStoreJobs.awaitWindow(CouponPopupView.class);
        assertNotNull(coupon);
        assertTrue(GiftStoreJobs.texts(coupon).contains("10% off"));
        GiftStoreJobs.click(coupon, "Use", 300);
        String out = HostSupport.waitFor("\"type\":\"pay\"", 5000);
        assertTrue(out, out.contains("\"iapId\":\"p2\"") && out.contains("\"isUseCoupon\":1"));
    }

    @Test
    public void rechargePackBoughtWithDiamondsShowsItsPriceThenChecksAndPays() throws Exception {
        // the store in diamonds: the game names each product's diamond price and the player's diamonds
        GiftStoreJobs.send("{\"method\":\"setAppStoreIapList\",\"parameters\":{\"iapConfig\":[{\"product_id\":\"com.koa.gift.499\","
                + "\"price\":\"4.99\",\"currency\":\"USD\",\"formattedPrice\":\"$4.99\",\"diamond\":\"200\"}]}}");
        GiftStoreJobs.send("{\"method\":\"setGoldCount\",\"parameters\":{\"diamond\":1000,\"goldCount\":\"5000\"}}");
        // Closes the current store so the next one opens anew, in diamonds.
        KGWindowManager.cleanAllNativeWindow();
        // The same template as before with mall_type switched from 0 to 1.
        GiftStoreJobs.send(String.format(GiftStoreWindowTest.MALL, uid).replace("\"mall_type\":0", "\"mall_type\":1"));
        store = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
        store.switchTabInfo(7);
        GiftStoreJobs.step(1000);
        CumulativeProgressView recharge = HostSupport.views(store.getRealView(), CumulativeProgressView.class, false).get(0);

        // the pack's price button (the diamond icon's place, a space, the price) asks to confirm the price
        int checks = StubBackend.received("/giftstore/api/productCheck").size();
        GiftStoreJobs.click(recharge, "  200", 300);
        RewardPopupView hint = GiftStoreJobs.awaitWindow(RewardPopupView.class);
        assertNotNull(hint);
        assertTrue(GiftStoreJobs.texts(hint), GiftStoreJobs.texts(hint).contains("This package costs 200 diamonds."));
        GiftStoreJobs.click(hint, "Confirm", 300);
        String out = HostSupport.waitFor("\"type\":\"pay\"", 10000);
        assertTrue(out, out.contains("\"iapId\":\"p12\""));
        assertEquals(checks + 1, StubBackend.received("/giftstore/api/productCheck").size());
    }
}
