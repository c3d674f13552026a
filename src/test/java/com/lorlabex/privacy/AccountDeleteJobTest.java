/*
 * Tests account deletion and restore through KGPrivacy calls run by HostSupport, with the stub
 * backend answering. The first test opens the deletion page and checks the URL it loads. It then
 * does what the page's button does, routes the callback URL, goes back, and expects code 0.
 * Restore then refuses a wrong token and accepts t1. The second test goes back without deleting
 * and expects code -1.
 */
package com.lorlabex.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.lorlabex.privacy.view.KGDeleteAccountWebView;
import com.lorlabex.tools.widget.KGWebView;
import com.obterex.host.HostActivity;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class AccountDeleteJobTest {

    /**
     * Prefix for calls on the KGPrivacy instance. The last word of each command (A, R) tags its
     * results as [A] or [R] in the output.
     */
    private static final String P = "com.lorlabex.privacy.KGPrivacy.getInstance().";

    /** What the deletion page's button does before it goes to the callback route. */
    private static void pressDeleteOnPage() throws Exception {
        // Posts the same game_id, fpid and token that openAccountDelete received, as a form body.
        HttpURLConnection c = (HttpURLConnection) new URL(StubBackend.baseUrl() + "/privacy/api/account/unregister").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write("game_id=1001&fpid=f1&token=t1".getBytes());
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void deletionPageCallbackAnswersAndRestoreNeedsTheSameToken() throws Exception {
        HostActivity activity = HostSupport.start();
        HostSupport.run(P + "openAccountDelete ${backend}/privacy/account {\"gameId\":\"1001\",\"fpid\":\"f1\",\"token\":\"t1\"} A");
        // Views.one returns the last shown match under the content view, or null.
        KGDeleteAccountWebView page = Views.one(activity.findViewById(android.R.id.content), KGDeleteAccountWebView.class);
        assertNotNull(page);
        KGWebView web = Views.one(page, KGWebView.class);
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/privacy/account/home", url.getPath());
        // params is Base64 (NO_WRAP) of a JSON object that carries the token and the SDK version.
        JSONObject params = new JSONObject(new String(Base64.decode(url.getQueryParameter("params"), Base64.NO_WRAP)));
        assertEquals("t1", params.getString("token"));
        assertEquals(KGConfig.sdkVersion, params.getString("sdk_ver"));

        pressDeleteOnPage();
        WebView view = web;
        // The client must claim the callback route (return true) instead of letting the web view
        // load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(view, StubBackend.baseUrl() + "/deleteAccountCallback?code=0"));
        HostSupport.run("back");
        // After the callback with code 0, going back reports code 0.
        assertTrue(HostSupport.since(), HostSupport.since().contains("[A] onResult[{\"code\":0,\"msg\":\"No!\"}]"));

        HostSupport.run(P + "restoreAccount ${backend}/privacy {\"gameId\":\"1001\",\"fpid\":\"f1\",\"token\":\"wrong\"} R");
        // The result arrives asynchronously, so waitFor polls for up to 5 s for the [R] line.
        HostSupport.waitFor("[R] onResult[{\"code\":1,\"msg\":\"invalid token\"}]", 5000);
        HostSupport.run(P + "restoreAccount ${backend}/privacy {\"gameId\":\"1001\",\"fpid\":\"f1\",\"token\":\"t1\"} R");
        HostSupport.waitFor("[R] onResult[{\"code\":0,\"msg\":\"account restored\"}]", 5000);
    }

    @Test
    public void closingWithoutDeletingAnswersMinusOne() throws Exception {
        HostSupport.start();
        // No token is given and no callback is routed, so going back reports code -1.
        HostSupport.run(P + "openAccountDelete ${backend}/privacy/account {\"gameId\":\"1001\",\"fpid\":\"f2\"} A");
        HostSupport.run("back");
        assertTrue(HostSupport.since(), HostSupport.since().contains("[A] onResult[{\"code\":-1,\"msg\":\"No!\"}]"));
    }
}
