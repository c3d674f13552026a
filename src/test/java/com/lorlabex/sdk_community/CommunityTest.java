/*
 * Robolectric tests of the community module, driven by console lines that call UnityBridge's
 * static methods with a JSON argument. setUp starts the host activity and names the game object
 * Community, which prefixes each callback line. tearDown closes every community window after each
 * test. Tests initialise with user info, wait for the init and entranceData callbacks and open the
 * page through sendMessageToSdk. They then drive the page by handing URLs to its web view's
 * client. The checks cover the window KGWindowManager holds, started intents, console output and
 * the requests the backend received.
 */
package com.lorlabex.sdk_community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.premission.PermissionType;
import com.obterex.host.HostActivity;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    private static final String BRIDGE = "com.lorlabex.sdk_community.unity.UnityBridge.";
    /**
     * User info shared by the tests that expect a shown entrance. The token-less test builds its
     * own, with only gameId.
     */
    private static final String USER = "\"userInfo\":{\"gameId\":\"koa\",\"serverId\":\"7\",\"gameUid\":\"u1\",\"fpid\":\"fp1\","
            + "\"lang\":\"en\",\"gameToken\":\"tok\",\"pkgChannel\":\"gp\"}";
    private HostActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = HostSupport.start();
        HostSupport.run(BRIDGE + "setGameObjectName Community");
    }

    @After
    public void tearDown() throws Exception {
        HostSupport.run(BRIDGE + "cleanAllCommunityWindow");
    }

    @Test
    public void initAnswersEntranceDataAndOpensThePortraitPage() throws Exception {
        // isRequestEntranceData asks for entrance data along with init, and with baseUrlV2 set the
        // portrait v2 page opens below.
        HostSupport.run(BRIDGE + "initWithConfig {\"baseUrl\":\"${backend}/community\",\"baseUrlV2\":\"${backend}/community-v2\","
                + "\"isRequestEntranceData\":true," + USER + "}");
        String out = HostSupport.waitFor("\"type\":\"init\"", 5000);
        // The entrance data callback carries the title and the show and notice values checked
        // next.
        out = HostSupport.waitFor("\"type\":\"entranceData\"", 5000);
        assertTrue(out, out.contains("Community.nativeKGCommunityCallback") && out.contains("\"title\":\"Heroes' Hall\""));
        assertTrue(out, out.contains("\"show\":1") && out.contains("\"notice\":3"));

        HostSupport.run(BRIDGE + "sendMessageToSdk {\"method\":\"openCommunity\",\"parameters\":{\"biTrackKey\":\"t1\",\"name\":\"Arthur\"}}");
        // With baseUrlV2 configured, the window is the portrait implementation and loads the v2
        // index with the game id and track key.
        KGH5View view = KGWindowManager.getNativeWindow(KGH5View.class);
        assertTrue(view instanceof KGH5ViewPortraitImpl);
        String url = shadowOf(HostSupport.find(view, WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.contains("/community-v2/h5/v2/index.html?gameid=koa") && url.contains("track_key=t1"));

        // Output printed after mark is read back through since(), so the share check sees only
        // what routing printed.
        HostSupport.mark();
        // The share route's url parameter is percent-decoded and reported as a share_url event,
        // with its slashes escaped in the JSON.
        route(view, "https://community.example/share?url=https%3A%2F%2Fpost%2F1&loginfo=x");
        assertTrue(HostSupport.since(), HostSupport.since().contains("\"sdkEvent\":\"share_url\",\"linkAddress\":\"https:\\/\\/post\\/1\""));
        // fp_systemBrowser decodes fp_url and starts an activity with it as the data.
        route(view, "https://community.example/fp_systemBrowser?fp_url=https%3A%2F%2Fnews.example%2F2");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://news.example/2", browser.getDataString());
        route(view, "https://community.example/close");
        // After 100 ms of looper time, the closed window must be gone from KGWindowManager.
        HostSupport.settle(100);
        assertNull(KGWindowManager.getNativeWindow(KGH5View.class));
    }

    @Test
    public void withoutV2TheLandscapePageOpensAndClosesFromItsButton() throws Exception {
        HostSupport.run(BRIDGE + "initWithConfig {\"baseUrl\":\"${backend}/community\"," + USER + "}");
        String out = HostSupport.waitFor("\"type\":\"init\"", 5000);
        assertTrue(out, out.contains("\"notice\":2"));
        HostSupport.run(BRIDGE + "sendMessageToSdk {\"method\":\"openCommunity\",\"parameters\":{\"biTrackKey\":\"t2\"}}");
        KGH5View view = KGWindowManager.getNativeWindow(KGH5View.class);
        assertTrue(String.valueOf(view), view instanceof KGH5ViewImpl);
        // Without baseUrlV2, the landscape KGH5ViewImpl loads the index under /community/h5 rather
        // than the v2 path.
        assertTrue(shadowOf(HostSupport.find(view, WebView.class)).getLastLoadedUrl().contains("/community/h5/index.html?"));
        // Clicks the page's close button by its id name.
        HostSupport.run("click kg_community__close");
        HostSupport.settle(100);
        assertNull(KGWindowManager.getNativeWindow(KGH5View.class));
    }

    @Test
    public void initWithoutAUserTokenReportsAHiddenEntrance() throws Exception {
        HostSupport.run(BRIDGE + "initWithConfig {\"baseUrl\":\"${backend}/community\",\"userInfo\":{\"gameId\":\"koa\"}}");
        String out = HostSupport.waitFor("\"type\":\"init\"", 5000);
        // With no token or fpid in the user info, the init callback reports show 0 and a message
        // containing "missing".
        assertTrue(out, out.contains("\"show\":0") && out.contains("missing"));
    }

    @Test
    public void pickedPicturesUploadSignedAndComeBackAsUrls() throws Exception {
        HostSupport.run(BRIDGE + "initWithConfig {\"baseUrl\":\"${backend}/community\"," + USER + "}");
        HostSupport.waitFor("\"type\":\"init\"", 5000);
        // A 16x16 JPEG in the cache directory is the file handed back by the picker.
        File picture = new File(activity.getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // the page's /openFile opens the picture selector; what is picked there is uploaded and handed to the page
        HostSupport.run(BRIDGE + "sendMessageToSdk {\"method\":\"openCommunity\",\"parameters\":{\"biTrackKey\":\"t3\"}}");
        // Storage permission is granted up front, so the test answers no permission request.
        shadowOf(activity.getApplication()).grantPermissions(PermissionType.PERMISSION_STORAGE.getPermissions().toArray(new String[0]));
        WebView web = HostSupport.find(KGWindowManager.getNativeWindow(KGH5View.class), WebView.class);
        // The client must report the openFile URL as handled; apiKey and apiSecret travel in its
        // query.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://community.example/openFile?count=1&actionId=a7&apiKey=community-key&apiSecret=community-secret"));
        HostSupport.settle(100);
        // pickPicture answers the activity that openFile started, using the JPEG file.
        HostSupport.pickPicture(shadowOf(activity).getNextStartedActivity(), picture);
        // Same polling as elsewhere: up to 100 settles of 50 ms until the page gets its backImgUrl
        // call.
        for (int i = 0; i < 100 && !String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("backImgUrl"); i++) HostSupport.settle(50);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // result 1 and a data array whose first entry starts with http show the upload returned
        // URLs. Exactly one batch upload request reached the backend.
        assertTrue(js, js.contains("\"actionId\":\"a7\",\"result\":1,\"data\":[\"http"));
        assertEquals(1, StubBackend.received("/community/api/community/vertical/dynamic/batchUpload").size());

        List<Object> files = new ArrayList<>();
        files.add(picture);
        // Calling KGApi.uploadImage directly with the right key but a wrong secret must give a
        // null array.
        assertNull(upload("wrong-secret", files));
    }

    /**
     * Runs KGApi.uploadImage and waits for its callback. The callback stores its array in a
     * one-slot array, which a lambda can write to where a local variable can't be, and then
     * releases the latch.
     */
    private static JSONArray upload(String secret, List<Object> files) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        JSONArray[] result = new JSONArray[1];
        KGApi.uploadImage("community-key", secret, files, data -> {
            result[0] = data;
            done.countDown();
        });
        // Settles the looper up to 250 times at 20 ms (5 s) while the latch is open; await then
        // fails the test if the callback never came.
        for (int i = 0; i < 250 && done.getCount() > 0; i++) {
            HostSupport.settle(20);
        }
        assertTrue(done.await(1, TimeUnit.SECONDS));
        return result[0];
    }

    /**
     * Hands a URL to the page's web view client as if the page navigated there, and asserts the
     * client took it over.
     */
    private static void route(KGH5View view, String url) {
        WebView web = HostSupport.find(view, WebView.class);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }
}
