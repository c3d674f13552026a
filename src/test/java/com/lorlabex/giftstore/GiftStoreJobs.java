package com.lorlabex.giftstore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.lorlabex.giftstore.impl.views.RewardPopupView;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.widget.INativeWindow;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** Console lines the game's scripts send to the gift store, shared by the job tests. */
final class GiftStoreJobs {

    private GiftStoreJobs() {
    }

    /** A new host with no window left from an earlier test, and the store initialised for a new player. */
    static String start(String gameUid) throws Exception {
        HostSupport.start();
        KGWindowManager.cleanAllNativeWindow();
        HostSupport.settle(100);
        return init(gameUid, 0);
    }

    /**
     * Runs the main looper's tasks one at a time for about ms of its clock. Robolectric moves the
     * clock on with each frame, so a screen that keeps ticking (a countdown redrawn every second)
     * never lets idle() return; a device simply keeps drawing it.
     */
    static void step(long ms) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        // Wall-clock cap of 10 s, so the loop also ends if the looper clock stops short of end.
        long wall = System.currentTimeMillis() + 10000;
        while (SystemClock.uptimeMillis() < end && System.currentTimeMillis() < wall) {
            // Duration.ZERO means no task is scheduled, so runOneTask alone would leave the clock
            // where it is.
            if (main.getNextScheduledTaskTime().equals(Duration.ZERO)) {
                HostSupport.settle(0); // moves the clock too: a frame HostSupport paused waits for it, holding the queue
            } else {
                main.runOneTask();
            }
        }
    }

    /** The window of a type once it shows (within 5 s), or null. */
    static <T extends INativeWindow> T awaitWindow(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (KGWindowManager.getNativeWindow(type) == null && System.currentTimeMillis() < end) step(100);
        return KGWindowManager.getNativeWindow(type);
    }

    /** The texts of the reward pop-up once it shows; it is closed after. */
    static String reward() throws Exception {
        RewardPopupView popup = awaitWindow(RewardPopupView.class);
        if (popup == null) throw new AssertionError("no reward pop-up");
        String shown = texts(popup);
        // Closed here so a later reward() waits for a new pop-up instead of finding this one.
        KGWindowManager.closeWindow(RewardPopupView.class);
        step(300);
        return shown;
    }

    /** All texts shown under root. */
    static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        // Each text ends with '|', e.g. "Hot Deals|Supplies|", so neighbouring texts never run
        // together in a contains() check.
        for (TextView tv : HostSupport.views(root, TextView.class, false)) sb.append(tv.getText()).append('|');
        return sb.toString();
    }

    /** Clicks the first text view under root that shows text (or its clickable parent); ms: the looper's steps after. */
    static void click(View root, String text, long ms) throws Exception {
        for (TextView tv : HostSupport.views(root, TextView.class, false)) {
            if (text.contentEquals(tv.getText())) {
                View v = tv;
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                // Marked before the click so since() then holds only what the click and its steps
                // produced.
                HostSupport.mark();
                v.performClick();
                step(ms);
                return;
            }
        }
        // Lists every text under root so a failure shows what was on screen.
        throw new AssertionError("no \"" + text + "\" in " + texts(root));
    }

    /** Closes what a test left open, so the tests after it (of any part) start without windows. */
    static void finish() throws InterruptedException {
        KGWindowManager.cleanAllNativeWindow();
        step(300);
    }

    /** setGameObject, initWithConfig against the stand-in and the game's "ready"; what the game got until init. */
    static String init(String gameUid, int isDecrypt) throws Exception {
        StringBuilder out = new StringBuilder();
        HostSupport.run("com.lorlabex.giftstore.unity.UnityBridge.setGameObject GiftStore");
        // userInfo is a JSON string inside the config JSON, so its quotes are escaped for Java and
        // again for the inner string: for u1 the config holds
        // "userInfo":"{\"gameUid\":\"u1\",...}".
        String userInfo = "{\\\"gameUid\\\":\\\"" + gameUid + "\\\",\\\"isDecrypt\\\":" + isDecrypt + ",\\\"lang\\\":\\\"en\\\"}";
        out.append(HostSupport.run("com.lorlabex.giftstore.unity.UnityBridge.initWithConfig '{\"baseUrl\":\"" + StubBackend.baseUrl()
                + "/giftstore/\",\"userInfo\":\"" + userInfo + "\"}'"));
        // The default IAP list goes in before "ready", as the game's scripts send it.
        out.append(send("{\"method\":\"setDefaultIapList\",\"parameters\":{\"iapConfig\":["
                + "{\"product_id\":\"com.koa.gift.499\",\"price\":\"4.99\",\"currency\":\"USD\",\"formattedPrice\":\"$4.99\"},"
                + "{\"product_id\":\"com.koa.gift.999\",\"price\":\"9.99\",\"currency\":\"USD\",\"formattedPrice\":\"$9.99\"},"
                + "{\"product_id\":\"com.koa.gift.199\",\"price\":\"1.99\",\"currency\":\"USD\",\"formattedPrice\":\"$1.99\"}]}}"));
        out.append(send("{\"method\":\"ready\"}"));
        // The init message may already be in the output of the calls above; otherwise it is
        // awaited for up to 15 s and appended.
        return out.indexOf("\"type\":\"init\"") >= 0 ? out.toString() : out + HostSupport.waitFor("\"type\":\"init\"", 15000);
    }

    static String send(String json) throws Exception {
        return HostSupport.run("com.lorlabex.giftstore.unity.UnityBridge.sendMessageToSdk '" + json + "'");
    }
}
