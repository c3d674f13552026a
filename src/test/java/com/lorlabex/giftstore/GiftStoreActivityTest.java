package com.lorlabex.giftstore;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.impl.views.AccumulatedSpendView;
import com.lorlabex.giftstore.impl.views.ActivityTaskCardViewImpl;
import com.lorlabex.giftstore.impl.views.CumulativeProgressView;
import com.lorlabex.giftstore.impl.views.mysterystore.CongratsCardView;
import com.lorlabex.giftstore.impl.views.pack.CouponItemView;
import com.lorlabex.giftstore.view.BaseGiftStoreView;
import com.lorlabex.tools.KGWindowManager;
import com.obterex.host.HostSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 6: the task card, both mystery stores, accumulated spend and cumulative recharge tabs. */
@RunWith(RobolectricTestRunner.class)
public class GiftStoreActivityTest {

    private BaseGiftStoreView store;

    /** Switches to a tab and returns its activity view. */
    private <T extends View> T tab(int index, Class<T> type) throws Exception {
        store.switchTabInfo(index);
        GiftStoreJobs.step(1000);
        List<T> views = HostSupport.views(store.getRealView(), type, false);
        assertTrue(type + " in " + GiftStoreJobs.texts(store.getRealView()), views.size() == 1);
        return views.get(0);
    }

    /** Clicks a view and waits for a line of output. */
    private static String click(View view, String waitFor) throws Exception {
        HostSupport.mark();
        view.performClick();
        return await(waitFor);
    }

    /** Steps the looper until the output since the last mark holds waitFor. */
    private static String await(String waitFor) throws Exception {
        // Wall-clock deadline of 10 s; each pass steps the looper 100 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!HostSupport.since().contains(waitFor) && System.currentTimeMillis() < end) GiftStoreJobs.step(100);
        assertTrue(HostSupport.since(), HostSupport.since().contains(waitFor));
        return HostSupport.since();
    }

    /** Steps the looper until a view shows text (its data arrives from the stand-in). */
    private static void awaitText(View view, String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!GiftStoreJobs.texts(view).contains(text) && System.currentTimeMillis() < end) GiftStoreJobs.step(100);
        assertTrue(GiftStoreJobs.texts(view), GiftStoreJobs.texts(view).contains(text));
    }

    @After
    public void tearDown() throws Exception {
        GiftStoreJobs.finish();
    }

    @Test
    public void activityTabsOpenWithTheirDataAndAct() throws Exception {
        // A new uid for each run keeps this test's claims apart from other runs.
        String uid = "a" + System.nanoTime();
        GiftStoreJobs.start(uid);
        GiftStoreJobs.send(String.format(GiftStoreWindowTest.MALL, uid));
        store = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);

        // task card: the game is asked to open a task; a finished task's bonus is claimed and shown
        ActivityTaskCardViewImpl card = tab(3, ActivityTaskCardViewImpl.class);
        awaitText(card, "Train 100 troops|(100/100)");
        GiftStoreJobs.click(card, "Go", 300);
        assertTrue(HostSupport.since().contains("\"type\":\"openGameTask\",\"task_id\":\"castle\""));
        // "Critical hit" claims the finished task's bonus, awaited as "+20%".
        GiftStoreJobs.click(card, "Critical hit", 300);
        awaitText(card, "+20%");

        // mystery store: a card turned over, then drawn, shows the discount won
        View mystery = tab(4, com.lorlabex.giftstore.impl.views.mysterystore.MysteryStoreView.class);
        RelativeLayout first = null;
        // Takes the first FlipCardLayout, matched by its simple class name.
        for (RelativeLayout v : HostSupport.views(mystery, RelativeLayout.class, false)) {
            if (first == null && v.getClass().getSimpleName().equals("FlipCardLayout")) first = v;
        }
        // The first click turns the card over. The second, through click(), draws it and waits for
        // the read request.
        first.performClick();
        click(first, "/api/black_mystery_shop/read -> 200");
        assertNotNull(GiftStoreJobs.awaitWindow(CongratsCardView.class));
        KGWindowManager.closeWindow(CongratsCardView.class);

        // black mystery store: opening a card reveals the store
        View black = tab(5, com.lorlabex.giftstore.impl.views.mystery.MysteryStoreView.class);
        ImageView cardImage = null;
        for (ImageView v : HostSupport.views(black, ImageView.class, false)) {
            // The first clickable image is the card to open.
            if (cardImage == null && v.hasOnClickListeners()) cardImage = v;
        }
        click(cardImage, "/api/black_mystery_shop/read -> 200");
        GiftStoreJobs.step(2000);
        // The tab's config records that the discount was read.
        assertTrue(((ActivityInfo2) KGGiftStore.get().getConfig().getTabs().get(5)).discountRead);

        // accumulated spend: the box reached is claimed
        AccumulatedSpendView spend = tab(6, AccumulatedSpendView.class);
        assertTrue(GiftStoreJobs.texts(spend).contains("Spend gems, open boxes"));
        click(spend.actionText, "/api/recvActivityPackage -> 200");
        assertTrue(GiftStoreJobs.reward().contains("Claimed successfully"));

        // cumulative recharge: the progress shows and the reward reached is claimed
        CumulativeProgressView recharge = tab(7, CumulativeProgressView.class);
        assertTrue(GiftStoreJobs.texts(recharge).contains("5/20"));
        ImageView reached = null;
        // No first-match check here: the last clickable image of the first coupon item is the
        // reward to claim.
        for (ImageView v : HostSupport.views(HostSupport.views(recharge, CouponItemView.class, false).get(0), ImageView.class, false)) {
            if (v.hasOnClickListeners()) reached = v;
        }
        click(reached, "/api/recvActivityPackage -> 200");
        assertTrue(GiftStoreJobs.reward().contains("Claimed successfully"));
    }
}
