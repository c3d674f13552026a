/*
 * Robolectric tests of the share module, driven by console lines that call UnityBridge's static
 * methods. setUp starts the host activity, names the game object Share and initialises the system,
 * facebook and twitter configs, with twitter's OAuth URLs on the backend. It then resets
 * KGShareSDK's lastClickTime by reflection and moves the main looper on two seconds. Tests check
 * the share panel's views, the chooser intents the activity starts, callback lines on the console
 * and the twitter authorize flow through its web view.
 */
package com.lorlabex.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.lorlabex.sharesdk.twitter.KGTwitterView;
import com.lorlabex.tools.KGWindowManager;
import com.obterex.host.HostActivity;
import com.obterex.host.HostSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String BRIDGE = "com.lorlabex.sharesdk.unity.UnityBridge.";
    /** The twitter config's OAuth endpoints, at the stand-in. */
    private static final String TWITTER_URLS = "\"oauth_request_token_url\":\"${backend}/twitter/oauth/request_token\","
            + "\"authorize_url\":\"${backend}/twitter/oauth/authorize\",\"access_token_url\":\"${backend}/twitter/oauth/access_token\",";
    private HostActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = HostSupport.start();
        HostSupport.run(BRIDGE + "setGameObject Share");
        // twitterAuthWithAWrongSecretReportsAuthFailed later re-initialises with a different
        // consumer secret to get the failure.
        HostSupport.run(BRIDGE + "initWithConfig {\"system\":{},\"facebook\":{},\"twitter\":{" + TWITTER_URLS
                + "\"oauth_consumer_key\":\"twitter-consumer-key\",\"oauth_consumer_secret\":\"twitter-consumer-secret\","
                + "\"callback_url\":\"kgtwitter://auth.callback\"}}");
        // shares closer than a second apart are dropped; the SDK outlives each test's clock
        Field last = KGShareSDK.class.getDeclaredField("lastClickTime");
        // The field is private, so it is made accessible before it is reset on the singleton.
        last.setAccessible(true);
        last.setLong(KGShareSDK.getInstance(), 0L);
        // Idling two seconds after the reset puts the clock past the one-second gap before the
        // first share.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Returns and consumes the next intent the activity started, or null if none is left.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareWithChannelsShowsThePanelAndSharesToTheChosenOne() throws Exception {
        // With two channels in share_channel, the SDK shows its panel instead of sharing at once.
        HostSupport.run(BRIDGE + "share {\"share_channel\":[\"system\",\"facebook\"],\"share_content\":\"Join me\",\"share_url\":\"https://game.example/invite\"}");
        assertNotNull(KGWindowManager.getNativeWindow(KGShareView.class));
        String tree = HostSupport.run("tree");
        // The tree dump lists each channel button by id, the system one with its label.
        assertTrue(tree, tree.contains("#kg_share__channel_system \"system\"") && tree.contains("#kg_share__channel_facebook"));

        String out = HostSupport.run("click kg_share__channel_system");
        assertTrue(out, out.contains("Share.nativeShareSDKCallback {\"code\":0,\"message\":\"ok\",\"type\":\"action\",\"data\":"
                + "{\"sdkEvent\":\"share_result\",\"platform\":\"system\",\"result\":0}}"));
        // The system share is a chooser that wraps, in EXTRA_INTENT, an intent whose text is the
        // content and the URL joined by a space.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me https://game.example/invite", send.getStringExtra(Intent.EXTRA_TEXT));
        HostSupport.settle(100);
        // The panel closes after the share, within 100 ms of looper time.
        assertNull(KGWindowManager.getNativeWindow(KGShareView.class));
    }

    @Test
    public void shareAnImageGoesThroughTheFileProviderAndAMissingAppFails() throws Exception {
        File image = new File(activity.getCacheDir(), "share.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The file's bytes are not an image; only the shared type and the URI of the stream
            // are checked.
            out.write(new byte[]{1, 2, 3});
        }
        String out = HostSupport.run(BRIDGE + "share system {\"share_priority\":\"image\",\"share_image\":\"" + image.getPath() + "\"}");
        assertTrue(out, out.contains("\"platform\":\"system\",\"result\":0"));
        Intent chooser = nextStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The stream is a content URI from the app's file provider, whose authority is the package
        // name plus .kg.tools.fileprovider.
        assertEquals(activity.getPackageName() + ".kg.tools.fileprovider", stream.getAuthority());

        // facebook is not installed: the share fails and nothing is started
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        out = HostSupport.run(BRIDGE + "share facebook {\"share_content\":\"hi\"}");
        assertTrue(out, out.contains("\"platform\":\"facebook\",\"result\":-1"));
        // Both a result of -1 and no started intent show the failure.
        assertNull(nextStarted());
    }

    @Test
    public void shareToAnUnknownPlatformDoesNotHoldBackTheNextShare() throws Exception {
        // the game shares to a platform the SDK does not know: nothing is sent or started
        String out = HostSupport.run(BRIDGE + "share myspace {\"share_content\":\"hi\"}");
        // An unknown platform prints no callback line at all.
        assertFalse(out, out.contains("nativeShareSDKCallback"));
        assertNull(nextStarted());

        // a share right after it is still accepted
        out = HostSupport.run(BRIDGE + "share system {\"share_content\":\"Join me\"}");
        assertTrue(out, out.contains("\"platform\":\"system\",\"result\":0"));
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
    }

    @Test
    public void openSocialPageOpensTheAppPage() throws Exception {
        HostSupport.run(BRIDGE + "openSocialPage Facebook {\"pageName\":\"avalon\"}");
        // The page name is percent-encoded into the href of the facewebmodal link.
        assertEquals("fb://facewebmodal/f?href=https%3A%2F%2Fwww.facebook.com%2Favalon", nextStarted().getDataString());
        // A lower-case platform name is accepted too; the page id is appended to the web address.
        HostSupport.run(BRIDGE + "openSocialPage instagram {\"pageId\":\"avalon.game\"}");
        assertEquals("https://www.instagram.com/avalon.game", nextStarted().getDataString());
    }

    @Test
    public void twitterAuthGetsTheAccessTokenThroughTheAuthorizePage() throws Exception {
        HostSupport.run(BRIDGE + "auth {\"social_type\":\"twitter\"}");
        KGTwitterView view = null;
        // The twitter view opens asynchronously, so the test polls up to 100 times at 50 ms.
        for (int i = 0; i < 100 && view == null; i++) {
            HostSupport.settle(50);
            view = KGWindowManager.getNativeWindow(KGTwitterView.class);
        }
        assertNotNull(view);
        WebView web = HostSupport.find(view, WebView.class);
        ShadowWebView shadowWeb = shadowOf(web);
        // Fetches the authorize page over HTTP from the URL the web view loaded and cuts out the
        // href of the element with id allow; 17 is the length of the prefix searched for.
        String page = get(shadowWeb.getLastLoadedUrl());
        String allow = page.substring(page.indexOf("id=\"allow\" href=\"") + 17);
        allow = allow.substring(0, allow.indexOf('"'));

        HostSupport.mark();
        // The client must take over the allow link, which finishes the flow and leads to the
        // callback checked next.
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, allow));
        String out = HostSupport.waitFor("Share.nativeShareSDKCallback", 5000);
        assertTrue(out, out.contains("\"code\":0") && out.contains("\"screen_name\":\"avalon_player\"")
                && out.contains("\"user_id\":\"4242\""));
        HostSupport.settle(100);
        assertNull(KGWindowManager.getNativeWindow(KGTwitterView.class));
    }

    @Test
    public void twitterAuthWithAWrongSecretReportsAuthFailed() throws Exception {
        // Re-initialises with only twitter and a different consumer secret; auth then reports code
        // 1001 and no twitter window stays open.
        HostSupport.run(BRIDGE + "initWithConfig {\"twitter\":{" + TWITTER_URLS + "\"oauth_consumer_key\":\"twitter-consumer-key\","
                + "\"oauth_consumer_secret\":\"guessed\",\"callback_url\":\"kgtwitter://auth.callback\"}}");
        HostSupport.run(BRIDGE + "auth {\"social_type\":\"twitter\"}");
        String out = HostSupport.waitFor("Share.nativeShareSDKCallback", 5000);
        assertTrue(out, out.contains("\"code\":1001"));
        assertNull(KGWindowManager.getNativeWindow(KGTwitterView.class));
    }

    /**
     * Plain GET that reads the whole body as UTF-8; an HTTP error status makes getInputStream
     * throw.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
