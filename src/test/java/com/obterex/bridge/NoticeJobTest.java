/*
 * Robolectric tests of the notice module, through FPNoticeUniversalBridge console lines and, in
 * one test, FPNoticeSDK called directly. init names the game object NoticeObj and sends a config
 * whose apiUrl is /notice on the backend. Tests ask isShow, which queries the backend's is_show
 * route and records the MD5 of the announcement found. They then open the page and check its URL,
 * the stored MD5 and the close callbacks. The last test shows that a second open with the check
 * flag skips an announcement already shown.
 */
package com.obterex.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.host.HostActivity;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.obterex.sdk.notice.FPNoticeCallback;
import com.obterex.sdk.notice.FPNoticeSDK;
import com.obterex.sdk.notice.view.FPH5View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NoticeJobTest {

    private static final String BRIDGE = "com.obterex.bridge.FPNoticeUniversalBridge.";

    /**
     * Lower-case hex MD5 of the UTF-8 text, zero-padded to 32 digits. Sign 1 makes BigInteger read
     * the digest as positive, so no minus sign appears.
     */
    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }

    private static void init() throws Exception {
        HostSupport.run(BRIDGE + "setGameObject NoticeObj");
        // jsonData is JSON escaped inside a JSON string; its zone key reaches the is_show request
        // as a parameter of its own.
        HostSupport.run(BRIDGE + "init {\"apiUrl\":\"${backend}/notice\",\"appId\":\"1001\",\"channel\":\"gp\",\"subChannel\":\"s1\",\"jsonData\":\"{\\\"zone\\\":\\\"eu\\\"}\"}");
    }

    @Test
    public void isShowAsksTheApiAndOpenShowsThePageUntilClose() throws Exception {
        HostActivity activity = HostSupport.start();
        init();
        HostSupport.run(BRIDGE + "isShow {\"scene\":\"1\",\"lang\":\"de\",\"accountId\":\"a1\",\"serverId\":\"s9\",\"roleId\":\"r7\"}");
        String out = HostSupport.waitFor("NoticeObj.FPSDKNoticeUniversalCallback", 5000);
        // isShow answers through the callback asynchronously, with an empty message and isShow
        // true.
        assertTrue(out, out.contains("{\"code\":0,\"type\":\"isShow\",\"message\":\"\",\"data\":{\"isShow\":true}}"));
        List<StubBackend.Request> asked = StubBackend.received("/notice/api/announce/is_show");
        // The last request received is the one this isShow made.
        StubBackend.Request req = asked.get(asked.size() - 1);
        assertEquals("a1", req.param("account_id"));
        assertEquals("s9", req.param("server_id"));
        assertEquals("r7", req.param("role_id"));
        assertEquals("eu", req.param("zone"));
        // The login MD5 is taken over the title and body joined by a newline.
        String md5 = md5("Welcome back\nServer maintenance is over. Login rewards are in your mail.");
        assertEquals(md5, FPNoticeSDK.getInstance().announceMd5Login);

        // open answers in the returned output at once; its own lang, fr, is the one the URL
        // carries.
        out = HostSupport.run(BRIDGE + "open {\"scene\":\"1\",\"lang\":\"fr\",\"accountId\":\"a1\",\"serverId\":\"s9\",\"roleId\":\"r7\"}");
        assertTrue(out, out.contains("NoticeObj.FPSDKNoticeUniversalCallback {\"code\":0,\"type\":\"open\",\"message\":\"\"}"));
        View content = activity.findViewById(android.R.id.content);
        FPH5View page = HostSupport.find(content, FPH5View.class);
        assertNotNull(page);
        String url = shadowOf(HostSupport.find(page, FunWebView.class)).getLastLoadedUrl();
        // The page URL begins with the project, os, channel and sub channel from init, in that
        // order.
        assertTrue(url, url.startsWith(StubBackend.baseUrl() + "/notice?game_project=1001&os=android&channel=gp&sub_channel=s1&country="));
        assertTrue(url, url.contains("&lang=fr&topSafe=0&bottomSafe=0&track_key="));
        assertTrue(url, url.contains("&account_id=a1&server_id=s9&role_id=r7&version="));
        assertTrue(url, url.contains("&type=1&screen_width="));
        // FunH5SDK adds the safe area from the notch and the screen scale
        assertTrue(url, url.matches(".*&screen_height=\\d+&topSafe=\\d+&bottomSafe=0"));
        // Opening also stores the login MD5 in shared preferences under announce_md5_login.
        assertEquals(md5, FunSPref.getStr(activity, "announce_md5_login"));

        out = HostSupport.run(BRIDGE + "close");
        assertTrue(out, out.contains("NoticeObj.FPSDKNoticeUniversalCallback {\"code\":0,\"type\":\"close\",\"message\":\"\"}"));
        assertNull(HostSupport.find(content, FPH5View.class));
    }

    @Test
    public void badInitJsonOrUnknownProjectLeavesTheNoticeClosed() throws Exception {
        HostActivity activity = HostSupport.start();
        HostSupport.run(BRIDGE + "setGameObject NoticeObj");
        // After init with text that is not JSON, isShow answers false.
        HostSupport.run(BRIDGE + "init not-json");
        HostSupport.run(BRIDGE + "isShow {\"scene\":\"2\"}");
        String out = HostSupport.waitFor("\"type\":\"isShow\"", 5000);
        assertTrue(out, out.contains("\"data\":{\"isShow\":false}"));
        // no notice page URL: open answers close at once, then open
        out = HostSupport.run(BRIDGE + "open {\"scene\":\"2\"}");
        assertTrue(out, out.indexOf("\"type\":\"close\"") >= 0 && out.indexOf("\"type\":\"close\"") < out.indexOf("\"type\":\"open\""));
        assertNull(HostSupport.find(activity.findViewById(android.R.id.content), FPH5View.class));

        // A valid config with app id 9999 still gives false, where 1001 in init() gives true.
        HostSupport.run(BRIDGE + "init {\"apiUrl\":\"${backend}/notice\",\"appId\":\"9999\"}");
        HostSupport.run(BRIDGE + "isShow {\"scene\":\"1\"}");
        out = HostSupport.waitFor("\"type\":\"isShow\"", 5000);
        assertTrue(out, out.contains("\"data\":{\"isShow\":false}"));
    }

    @Test
    public void openWithCheckSkipsANoticeAlreadyShown() throws Exception {
        HostActivity activity = HostSupport.start();
        init();
        // One-slot array, so the anonymous callback can count closes.
        final int[] closed = {0};
        FPNoticeCallback callback = new FPNoticeCallback() {
            @Override
            public void onClosed() {
                closed[0]++;
            }

            @Override
            public void onJavaScriptCallback(String type, Map<String, String> parameter) {
            }
        };
        FPNoticeSDK sdk = FPNoticeSDK.getInstance();
        // Scene 2 asks for the in-game notice; the callback prints a line for the test to wait on.
        sdk.noticeIsShowWithType("2", "a1", isShow -> System.out.println("[test] in-game isShow " + isShow));
        HostSupport.waitFor("[test] in-game isShow true", 5000);
        assertEquals(md5("Weekend event\nDouble harvest this weekend in every kingdom."), sdk.announceMd5Game);
        // The in-game MD5 is kept apart from the login one.
        assertFalse(sdk.announceMd5Game.equals(sdk.announceMd5Login));

        // The final true turns on the check: this notice has not been shown yet, so the page opens
        // and onClosed stays at 0.
        sdk.open("2", "a1", "", "", "t1", true, callback);
        HostSupport.settle(200);
        assertEquals(0, closed[0]);
        FPH5View page = HostSupport.find(activity.findViewById(android.R.id.content), FPH5View.class);
        assertNotNull(page);
        // Closing the view as a user would calls onClosed once.
        page.closeCurrentView();
        HostSupport.settle(200);
        assertEquals(1, closed[0]);

        // the same notice again: skipped, and the caller hears onClosed at once
        sdk.open("2", "a1", "", "", "t2", true, callback);
        assertEquals(2, closed[0]);
        HostSupport.settle(200);
        assertNull(HostSupport.find(activity.findViewById(android.R.id.content), FPH5View.class));
    }
}
