package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance;
import com.lorlabex.game_streaming.unity.UnityBridge;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.solrilor.RTMServer;

import org.json.JSONObject;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.lang.reflect.Field;
import java.util.Map;

/** Starts the host and inits the streaming SDK the way the game's scripts do, against the stand-in. */
public final class CreekHost {
    /**
     * Set by start. find and videoState read it, so start must run first.
     */
    public static Activity activity;

    private CreekHost() {
    }

    public static void start() throws Exception {
        activity = HostSupport.start();
        HostSupport.run("com.lorlabex.game_streaming.unity.UnityBridge.setGameObjectName GSS");
        HostSupport.run("com.lorlabex.game_streaming.unity.UnityBridge.initGSSVideo");
    }

    /** A call of the game's scripts on the streaming bridge: method and its parameters; returns the message. */
    public static String call(String method, JSONObject params) throws Exception {
        // Parameters travel as a JSON string inside the message, not as a nested object.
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
        // live_data, then gameEnv, are each turned into a string inside the level above, which is
        // how the init message nests them.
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
    public static void initOk() throws Exception {
        init("demo-app-key");
        HostSupport.waitFor("\"status\":\"1001\"", 10000);
    }

    /** The game's "open" call: the home page over the game. */
    public static void open() throws Exception {
        call("open", new JSONObject().put("entryX", 10).put("entryY", 20).put("entryWidth", 100)
                .put("entryHeight", 50).put("path", "store"));
    }

    /** Inits, opens the home page and goes live in its first channel; waits until the viewer is in the RTM room. */
    static void enterRoom() throws Exception {
        start();
        initOk();
        // The room is counted before going live, so the loop below waits for the count to change.
        int members = RTMServer.members(11).size();
        enterLive();
        long end = System.currentTimeMillis() + 10000;
        // The loop ends on a change or after 10 s without failing. A caller that needs the viewer
        // in the room must check for it.
        while (RTMServer.members(11).size() == members && System.currentTimeMillis() < end) {
            HostSupport.settle(50);
        }
        HostSupport.settle(500);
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

    /** Agora's native engine cannot run here: a user's remote video state goes to the handlers the code added to it, as the engine does. */
    public static void videoState(int uid, int state, int reason) throws Exception {
        RtcEngine engine = AgoraVideoInstance.getInstance().initStreamComponent(activity, "demo-agora");
        // This reads the engine's private handler map by name, so renaming that field breaks the
        // helper.
        Field handlers = engine.getClass().getDeclaredField("mRtcHandlers");
        handlers.setAccessible(true);
        // The keys are copied to an array first, so a handler that adds or removes handlers while
        // being called does not disturb the loop.
        for (Object h : ((Map<?, ?>) handlers.get(engine)).keySet().toArray()) {
            ((IRtcEngineEventHandler) h).onRemoteVideoStateChanged(uid, state, reason, 0);
        }
        HostSupport.settle(300);
    }

    /** The last shown view of that id and class in the activity's window. */
    public static <T extends View> T find(int id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        // A view that is not VISIBLE hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        View found = view.getId() == id ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = find(((ViewGroup) view).getChildAt(i), id);
                // A later child's match replaces an earlier one, so the last match in child order
                // wins, even over the view itself.
                found = child != null ? child : found;
            }
        }
        // The cast is unchecked. A wrong T fails only where the caller assigns the result.
        return (T) found;
    }

    /** The last shown view of that id in any window (windows added later lie on top). */
    public static <T extends View> T findAny(int id) throws Exception {
        T found = null;
        for (View root : HostSupport.windows()) {
            T v = find(root, id);
            found = v != null ? v : found;
        }
        return found;
    }

    /** The texts shown under a view, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Visibility is not checked here, so hidden texts are included. A TextView's own children
        // are never read.
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The list row (the child of a RecyclerView) that shows text. */
    static View row(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // The search climbs to the child of the nearest RecyclerView. A matching text outside
            // any RecyclerView gives null, and the search goes on with the next sibling.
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

    /** Clicks the nearest clickable view holding a shown text (a menu row, a check box) in any window. */
    public static void clickText(String text) throws Exception {
        View hit = null;
        for (View root : HostSupport.windows()) {
            View v = withText(root, text);
            hit = v != null ? v : hit;
        }
        if (hit == null) throw new AssertionError("no text shown: " + text);
        // The search climbs to the first clickable ancestor. If none is clickable, the topmost
        // view found is clicked.
        while (!hit.isClickable() && hit.getParent() instanceof View) {
            hit = (View) hit.getParent();
        }
        hit.performClick();
        HostSupport.settle(300);
    }

    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        View found = root instanceof TextView && text.contentEquals(((TextView) root).getText()) ? root : null;
        // A list with no laid-out children has its rows built straight from the adapter. These
        // rows have no parent, so a match among them is clicked itself.
        if (root instanceof ListView && ((ListView) root).getChildCount() == 0) {
            // a pop-up list that was not laid out here: its rows as the adapter makes them
            ListView list = (ListView) root;
            // Only the first matching adapter row is kept.
            for (int i = 0; i < list.getAdapter().getCount() && found == null; i++) {
                found = withText(list.getAdapter().getView(i, null, list), text);
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = withText(((ViewGroup) root).getChildAt(i), text);
                // A match among the children replaces the view's own match, so the deepest and
                // last one wins.
                if (child != null) found = child;
            }
        }
        return found;
    }
}
