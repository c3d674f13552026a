package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lorlabex.game_streaming.unity.UnityBridge;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.solrilor.RTMServer;

import org.json.JSONObject;

/** Starts the host and inits the streaming SDK the way the game's scripts do, against the stand-in. */
final class CreekHost {
    static Activity activity;

    private CreekHost() {
    }

    static void start() throws Exception {
        activity = HostSupport.start();
        HostSupport.run("com.lorlabex.game_streaming.unity.UnityBridge.setGameObjectName GSS");
        HostSupport.run("com.lorlabex.game_streaming.unity.UnityBridge.initGSSVideo");
    }

    static String call(String method, JSONObject params) throws Exception {
        String msg = new JSONObject().put("method", method).put("parameters", params.toString()).toString();
        HostSupport.mark();
        UnityBridge.sendMessage(msg);
        return msg;
    }

    /** The init message the game sends, with the env pointing every streaming URL at the stand-in. */
    static String initConfig(String appKey) throws Exception {
        JSONObject liveData = new JSONObject().put("env", "test").put("BASE_URL", StubBackend.baseUrl())
                .put("DATA_URL", StubBackend.baseUrl() + "/creek-data").put("LOGAN_URL", StubBackend.baseUrl())
                .put("H5_BASE_URL", StubBackend.baseUrl()).put("PUBKEY", "");
        JSONObject env = new JSONObject().put("live_data", liveData.toString());
        JSONObject params = new JSONObject().put("appKey", appKey).put("gameToken", "game-token")
                .put("gameEnv", env.toString()).put("regionID", "1").put("abFactor", "0")
                .put("language", "en").put("pkgChannel", "google");
        return new JSONObject().put("method", "init").put("parameters", params.toString()).toString();
    }

    static void init(String appKey) throws Exception {
        HostSupport.mark();
        UnityBridge.initWithConfig(initConfig(appKey));
    }

    /** Inits with the stand-in's app key and waits for the game to hear "inited". */
    static void initOk() throws Exception {
        init("demo-app-key");
        HostSupport.waitFor("\"status\":\"1001\"", 10000);
    }

    /** Opens the live view over the game and waits for the home page's channel list. */
    static void open() throws Exception {
        call("open", new JSONObject().put("entryX", 10).put("entryY", 20).put("entryWidth", 100)
                .put("entryHeight", 50).put("path", "store"));
    }

    /** Inits, opens the home page and goes live in its first channel; waits until the viewer is in the RTM room. */
    static void enterRoom() throws Exception {
        start();
        initOk();
        int members = RTMServer.members(11).size();
        open();
        HostSupport.waitFor("/sdk/getChannel ", 10000);
        HostSupport.settle(300);
        HostSupport.run("click ll_go_live_layout");
        HostSupport.waitFor("/sdk/joinChannel", 10000);
        long end = System.currentTimeMillis() + 10000;
        while (RTMServer.members(11).size() == members && System.currentTimeMillis() < end) {
            HostSupport.settle(50);
        }
        HostSupport.settle(500);
    }

    /** The last shown view of that id in the activity's window. */
    static View find(int id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    static View find(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        View found = view.getId() == id ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = find(((ViewGroup) view).getChildAt(i), id);
                found = child != null ? child : found;
            }
        }
        return found;
    }

    /** The texts shown under a view, one a line. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The list row (the child of a RecyclerView) that shows text. */
    static View row(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
                    return v;
                }
            }
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = row(((ViewGroup) view).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** Clicks the row with that text of the pop-up menu shown (its rows, as its adapter makes them). */
    @SuppressWarnings("unchecked")
    static void clickMenu(String text) throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        for (View root : new java.util.ArrayList<>((java.util.List<View>) views.get(global.getMethod("getInstance").invoke(null)))) {
            android.widget.AdapterView<?> list = menu(root);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                View item = list.getAdapter().getView(i, null, list);
                if (texts(item).contains(text + "\n")) {
                    item.performClick();
                    HostSupport.settle(300);
                    return;
                }
            }
        }
        throw new AssertionError("no menu row " + text);
    }

    static android.widget.AdapterView<?> menu(View view) {
        if (view instanceof android.widget.AdapterView) {
            return (android.widget.AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.AdapterView<?> list = menu(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
