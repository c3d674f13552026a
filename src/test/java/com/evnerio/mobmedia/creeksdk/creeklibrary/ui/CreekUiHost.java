package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlabex.game_streaming.unity.UnityBridge;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts the host, inits the streaming SDK and opens it the way the game's scripts do, against the stand-in. */
public final class CreekUiHost {
    public static Activity activity;

    private CreekUiHost() {
    }

    public static void start() throws Exception {
        // On a device Retrofit picks its Android platform (answers on the main thread) from the VM name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        activity = HostSupport.start();
        HostSupport.run("com.lorlabex.game_streaming.unity.UnityBridge.setGameObjectName GSS");
        HostSupport.run("com.lorlabex.game_streaming.unity.UnityBridge.initGSSVideo");
        JSONObject liveData = new JSONObject().put("env", "test").put("BASE_URL", StubBackend.baseUrl())
                .put("DATA_URL", StubBackend.baseUrl() + "/creek-data").put("LOGAN_URL", StubBackend.baseUrl())
                .put("H5_BASE_URL", StubBackend.baseUrl()).put("PUBKEY", "");
        JSONObject params = new JSONObject().put("appKey", "demo-app-key").put("gameToken", "game-token")
                .put("gameEnv", new JSONObject().put("live_data", liveData.toString()).toString())
                .put("regionID", "1").put("abFactor", "0").put("language", "en").put("pkgChannel", "google");
        HostSupport.mark();
        UnityBridge.initWithConfig(new JSONObject().put("method", "init").put("parameters", params.toString()).toString());
        HostSupport.waitFor("\"status\":\"1001\"", 10000);
    }

    /** The game's "open" call: the home page over the game. */
    public static void open() throws Exception {
        JSONObject params = new JSONObject().put("entryX", 10).put("entryY", 20).put("entryWidth", 100)
                .put("entryHeight", 50).put("path", "store");
        HostSupport.mark();
        UnityBridge.sendMessage(new JSONObject().put("method", "open").put("parameters", params.toString()).toString());
    }

    /** Home page, then the "go live" entry: the live page of the first channel. */
    public static void enterLive() throws Exception {
        open();
        HostSupport.waitFor("/sdk/getChannel -> 200", 10000);
        HostSupport.mark();
        HostSupport.run("click ll_go_live_layout");
        HostSupport.waitFor("/sdk/joinChannel -> 200", 10000);
        HostSupport.settle(500);
    }

    /** A call of the game's scripts on the streaming bridge: method and its parameters. */
    public static void send(String method, JSONObject params) throws Exception {
        HostSupport.mark();
        UnityBridge.sendMessage(new JSONObject().put("method", method).put("parameters", params.toString()).toString());
    }

    /** The root views of every window shown: the activity's, then dialogs and pop-ups above it. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
    }

    /** The last shown view of that id in any window (windows added later lie on top). */
    public static <T extends View> T findAny(int id) throws Exception {
        T found = null;
        for (View root : windows()) {
            T v = find(root, id);
            found = v != null ? v : found;
        }
        return found;
    }

    /** Clicks the nearest clickable view holding a shown text (a menu row, a check box) in any window. */
    public static void clickText(String text) throws Exception {
        View hit = null;
        for (View root : windows()) {
            View v = withText(root, text);
            hit = v != null ? v : hit;
        }
        if (hit == null) throw new AssertionError("no text shown: " + text);
        while (!hit.isClickable() && hit.getParent() instanceof View) {
            hit = (View) hit.getParent();
        }
        hit.performClick();
        HostSupport.settle(300);
    }

    /** A finger's tap in the middle of a view: down, then up. */
    public static void tap(View v) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        HostSupport.settle(300);
    }

    /** A finger pulling a list down from its top: a pull-to-refresh. */
    public static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 40; y <= 400; y += 60) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        View found = root instanceof TextView && text.contentEquals(((TextView) root).getText()) ? root : null;
        if (root instanceof ListView && ((ListView) root).getChildCount() == 0) {
            // a pop-up list that was not laid out here: its rows as the adapter makes them
            ListView list = (ListView) root;
            for (int i = 0; i < list.getAdapter().getCount() && found == null; i++) {
                found = withText(list.getAdapter().getView(i, null, list), text);
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = withText(((ViewGroup) root).getChildAt(i), text);
                if (child != null) found = child;
            }
        }
        return found;
    }

    /** The last shown view of that id and class in the activity's window. */
    public static <T extends View> T find(int id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) return null;
        View found = root.getId() == id ? root : null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = find(((ViewGroup) root).getChildAt(i), id);
                if (child != null) found = child;
            }
        }
        return (T) found;
    }
}
