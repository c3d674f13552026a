/*
 * Robolectric tests drive the help center through console lines that HostSupport.run takes: a
 * static call on KGHelpCenter's instance, followed by its JSON argument. Every test starts the
 * host activity and calls init before its first message. It then sends sendMessageToSdk commands
 * and checks three things: the view that opens in the activity's content, the URL its web view
 * last loaded, and callback text printed to the console. The last test also drives the page's
 * photo attachment and checks the upload the backend received.
 */
package com.lorlabex.sdk.help_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.util.Base64;

import com.lorlabex.privacy.Views;
import com.lorlabex.tools.widget.KGWebView;
import com.obterex.host.HostActivity;
import com.obterex.host.HostConsole;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterJobTest {

    /**
     * Prefix of every console line: the command word and its argument are appended to it.
     */
    private static final String H = "com.lorlabex.sdk.help_center.KGHelpCenter.Instance().";

    /**
     * Sends initWithConfig with both base URLs under /help on the backend, a fixed app id, user
     * info and the given secret key. Every test here passes the same secret.
     */
    private static void init(String secret) throws Exception {
        HostSupport.run(H + "initWithConfig {\"baseUrl\":\"${backend}/help\",\"ticketsBaseUrl\":\"${backend}/help\",\"appId\":\"help-app-1\","
                + "\"secretKey\":\"" + secret + "\",\"userInfo\":{\"gameId\":\"1001\",\"fpid\":\"7001\",\"uid\":\"7001\",\"lang\":\"en\",\"pkgChannel\":\"gp\"}} H");
    }

    @Test
    public void faqAndTicketsOpenTheirPagesAndUnreadIsSigned() throws Exception {
        HostActivity activity = HostSupport.start();
        init("help-secret-1");
        // The returned console text must name the FAQ entry event.
        String out = HostSupport.run(H + "sendMessageToSdk {\"method\":\"openFAQ\",\"parameters\":{\"biTrackKey\":\"k1\"}}");
        assertTrue(out, out.contains("sdk_helpCenter_faq_entry"));
        KGFAQViewImpl faq = Views.one(activity.findViewById(android.R.id.content), KGFAQViewImpl.class);
        assertNotNull(faq);
        // Views.one finds the single view of a type inside a tree; the URL its web view loaded
        // shows how the FAQ page was addressed.
        Uri url = Uri.parse(shadowOf(Views.one(faq, KGWebView.class)).getLastLoadedUrl());
        assertEquals("/help/koa/home", url.getPath());
        // The pt query parameter is Base64 text without line breaks that holds JSON; the
        // biTrackKey sent in the message comes back in it as track_key.
        JSONObject pt = new JSONObject(new String(Base64.decode(url.getQueryParameter("pt"), Base64.NO_WRAP)));
        assertEquals("k1", pt.getString("track_key"));

        HostSupport.run(H + "sendMessageToSdk {\"method\":\"openTickets\",\"parameters\":{\"scene\":2}}");
        KGCommonViewImpl tickets = Views.one(activity.findViewById(android.R.id.content), KGCommonViewImpl.class);
        assertNotNull(tickets);
        Uri ticketsUrl = Uri.parse(shadowOf(Views.one(tickets, KGWebView.class)).getLastLoadedUrl());
        assertEquals("/help/tickets", ticketsUrl.getPath());
        // The scene, sent as the JSON number 2, reaches the URL as the text "2".
        assertEquals("2", ticketsUrl.getQueryParameter("scene"));

        HostSupport.run(H + "sendMessageToSdk {\"method\":\"requestUnreadMessage\",\"parameters\":{\"scene\":1}}");
        // The unread answer comes asynchronously, so the test waits up to 5000 ms for output
        // naming the type unread, then expects code 0 and a count of 2.
        out = HostSupport.waitFor("\"type\":\"unread\"", 5000);
        assertTrue(out, out.contains("\"code\":0,\"type\":\"unread\",\"message\":\"ok\",\"data\":{\"unread\":2}"));
    }

    @Test
    public void ticketsPageGetsTheRoleNameAsTyped() throws Exception {
        HostActivity activity = HostSupport.start();
        init("help-secret-1");
        // the player, named "Sir Lancelot", opens tickets
        HostSupport.run(H + "sendMessageToSdk {\"method\":\"openTickets\",\"parameters\":{\"scene\":1,\"name\":\"Sir Lancelot\"}}");
        KGCommonViewImpl tickets = Views.one(activity.findViewById(android.R.id.content), KGCommonViewImpl.class);
        KGWebView web = Views.one(tickets, KGWebView.class);
        Uri ticketsUrl = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // the player closes the page
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, StubBackend.baseUrl() + "/close");
        // Gives the close 300 ms of looper time to run before the test ends.
        HostSupport.settle(300);
        // The URL was read before the close; the name, with its space and capitals, must come back
        // unchanged once the query is decoded.
        assertEquals("Sir Lancelot", ticketsUrl.getQueryParameter("role_name"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the device's pictures decoded as the start decodes them
    public void attachedPhotoIsPickedInTheSelectorAndUploadedToTheAddressThePageNames() throws Exception {
        HostActivity activity = HostSupport.start();
        init("help-secret-1");
        HostSupport.run(H + "sendMessageToSdk {\"method\":\"openFAQ\",\"parameters\":{\"biTrackKey\":\"k2\"}}");
        KGFAQViewImpl faq = Views.one(activity.findViewById(android.R.id.content), KGFAQViewImpl.class);
        KGWebView web = Views.one(faq, KGWebView.class);
        ShadowWebView page = shadowOf(web);

        // the page's "Attach a photo" link: the storage permission is allowed, then the selector lists the
        // device's pictures and the player ticks the first (sky.png, the newest, the media store's row 3) and confirms; it is uploaded
        String[] taps = {"link ${backend}/openFile?count=1&actionId=a1&albumType=1&storage=help&fileUploadUrl="
                + Uri.encode(StubBackend.baseUrl() + "/help/upload"), "allow", "click btnCheck#1", "click ps_complete_select"};
        // Each tap is a console line. After each one, HostConsole.idle spends 1000 ms running the
        // looper and the system's part. That part delivers the permission request that "allow"
        // answers and the picker activity the link starts.
        for (String tap : taps) {
            HostSupport.run(tap);
            HostConsole.idle(HostSupport.console(), 1000);
        }
        // Polls up to 100 times at 50 ms each (5 s at most) until the last evaluated JavaScript
        // starts with backImgUrl. String.valueOf turns a null into "null" instead of failing.
        for (int i = 0; i < 100 && !String.valueOf(page.getLastEvaluatedJavascript()).startsWith("backImgUrl"); i++) HostSupport.settle(50);
        String js = page.getLastEvaluatedJavascript();
        // The JSON handed to the page escapes each slash as \/, so the expected URL is escaped the
        // same way before searching. Its final 3 is the picked picture's media store row.
        assertTrue(js, js.contains("\"url\":\"" + (StubBackend.baseUrl() + "/help/files/3").replace("/", "\\/") + "\""));
        assertTrue(js, js.contains("\"actionId\":\"a1\"") && js.contains("\"code\":0"));
        StubBackend.Request req = StubBackend.received("/help/upload").get(0);
        assertEquals("help", req.param("storage"));
        // The uploaded file parameter must contain the PNG header chunk name, so the picture's
        // bytes were sent.
        assertTrue(req.param("file").contains("IHDR"));
        // The page is closed through its client's /close route before the test ends.
        page.getWebViewClient().shouldOverrideUrlLoading(web, StubBackend.baseUrl() + "/close");
        HostSupport.settle(300);
    }
}
