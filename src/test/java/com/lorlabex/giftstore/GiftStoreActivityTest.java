package com.lorlabex.giftstore;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorlabex.giftstore.impl.views.AccumulatedSpendView;
import com.lorlabex.giftstore.impl.views.ActivityTaskCardViewImpl;
import com.lorlabex.giftstore.impl.views.CumulativeProgressView;
import com.lorlabex.giftstore.view.BaseGiftStoreView;
import com.lorlabex.tools.KGWindowManager;
import com.obterex.host.HostSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 6: the task card, both mystery stores, accumulated spend and cumulative recharge tabs. */
@RunWith(RobolectricTestRunner.class)
public class GiftStoreActivityTest {

    private String uid;
    private BaseGiftStoreView store;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        uid = "a" + System.nanoTime();
        GiftStoreJobs.start(uid);
        GiftStoreJobs.send(String.format(GiftStoreWindowTest.MALL, uid));
        store = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
    }

    /** Switches to a tab and returns its activity view. */
    private <T extends View> T tab(int index, Class<T> type) throws Exception {
        store.switchTabInfo(index);
        GiftStoreJobs.step(1000);
        List<T> views = GiftStoreJobs.find(store.getRealView(), type);
        assertTrue(type + " in " + GiftStoreJobs.texts(store.getRealView()), views.size() == 1);
        return views.get(0);
    }

    @Test
    public void activityTabsOpenWithTheirData() throws Exception {
        ActivityTaskCardViewImpl card = tab(3, ActivityTaskCardViewImpl.class);
        System.out.println("DBG card " + GiftStoreJobs.texts(card));
        View mystery = tab(4, com.lorlabex.giftstore.impl.views.mysterystore.MysteryStoreView.class);
        System.out.println("DBG mystery " + GiftStoreJobs.texts(mystery));
        View black = tab(5, com.lorlabex.giftstore.impl.views.mystery.MysteryStoreView.class);
        System.out.println("DBG black " + GiftStoreJobs.texts(black));
        View spend = tab(6, AccumulatedSpendView.class);
        System.out.println("DBG spend " + GiftStoreJobs.texts(spend));
        View recharge = tab(7, CumulativeProgressView.class);
        System.out.println("DBG recharge " + GiftStoreJobs.texts(recharge));
    }
}
