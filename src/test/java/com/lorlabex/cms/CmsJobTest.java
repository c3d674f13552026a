/*
 * Drives the CMS SDK through HostSupport.run commands on KGCMS.getInstance(), then looks at the
 * windows it adds to the activity's content view and at the URLs loaded into their KGWebView.
 * Every case but the invalid config starts with init, which sends initWithConfig and waits for its
 * four answers; tearDown closes the native windows each case leaves, so the next case starts
 * without any. For payment and sharing, the tests call the web view client's
 * shouldOverrideUrlLoading with the URL a page would load, then act on the native views that
 * result.
 */
package com.lorlabex.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorlabex.cms.views.CusTabLayout;
import com.lorlabex.cms.views.KGBrowserView;
import com.lorlabex.cms.views.KGCmsView;
import com.lorlabex.cms.views.KGGiftView;
import com.lorlabex.cms.views.KGHintView;
import com.lorlabex.cms.views.KGPayChannelView;
import com.lorlabex.cms.views.KGPopWebView;
import com.lorlabex.cms.views.KGWebBrowserView;
import com.lorlabex.privacy.Views;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.widget.KGWebView;
import com.obterex.host.HostActivity;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CmsJobTest {

    /**
     * Prefix to which a method name and its arguments are added to form the command that
     * HostSupport.run sends to the KGCMS instance.
     */
    private static final String C = "com.lorlabex.cms.KGCMS.getInstance().";

    /**
     * Set by init, or directly in the invalid-config case; content() and the window lookups need
     * it set first.
     */
    private HostActivity activity;

    private View content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Finds the single KGWebView under window and parses its last loaded URL, so that tests can
     * compare the path and query without the backend's host.
     */
    private Uri loaded(View window) {
        return Uri.parse(shadowOf(Views.one(window, KGWebView.class)).getLastLoadedUrl());
    }

    /**
     * The 300 ms settle lets the windows a message opens attach before the caller checks them; it
     * returns the output of the run itself.
     */
    private String send(String json) throws Exception {
        String out = HostSupport.run(C + "sendMessageToCmsSdk x " + json);
        HostSupport.settle(300);
        return out;
    }

    /** Closes what a case left open (a window behind the pay mask), so the cases after it start without windows. */
    @After
    public void tearDown() throws Exception {
        // The settle lets the removals finish before the next case starts.
        KGWindowManager.cleanAllNativeWindow();
        HostSupport.settle(300);
    }

    private void init() throws Exception {
        init("[\"wechat\",\"alipay\"]");
    }

    /** initWithConfig with the game's pay channels, a JSON array. */
    private void init(String payChannels) throws Exception {
        activity = HostSupport.start();
        // Every base URL is ${backend}/cms, so each page loaded later has a path that starts with
        // /cms, such as /cms/news.
        HostSupport.run(C + "initWithConfig x {\"cmsBaseUrl\":\"${backend}/cms\",\"activityBaseUrl\":\"${backend}/cms\",\"anniversaryBaseUrl\":\"${backend}/cms\","
                + "\"activityEntryBaseUrl\":\"${backend}/cms\",\"supportPayChannel\":" + payChannels + ",\"userInfo\":{\"gameId\":\"1001\",\"serverId\":\"9\","
                + "\"gameUid\":\"u1\",\"lang\":\"en\",\"fpid\":\"f1\",\"pkgChannel\":\"gp\",\"gameToken\":\"gt\"}} C");
        // Waits for all four answers init produces, so no case starts acting while init is still
        // answering; each wait has a limit of 5 s.
        HostSupport.waitFor("\"type\":\"initCMSGift\"", 5000);
        HostSupport.waitFor("\"type\":\"initActivity\"", 5000);
        HostSupport.waitFor("\"type\":\"initEntryActivity\"", 5000);
        HostSupport.waitFor("\"newsRedPointStatus\":1", 5000);
    }

    @Test
    public void cmsWindowShowsItsTabsAndPopupAndWebWindowOpenAndClose() throws Exception {
        init();
        send("{\"method\":\"showCmsWindow\"}");
        KGCmsView cms = Views.one(content(), KGCmsView.class);
        assertNotNull(cms);
        assertEquals("/cms/news", loaded(cms).getPath());
        CusTabLayout tabs = Views.one(cms, CusTabLayout.class);
        // Two tabs are expected; the second loads /cms/recommend and reports
        // recommend_click_event.
        assertEquals(2, tabs.getChildCount());
        Views.click(tabs.getChildAt(1));
        assertEquals("/cms/recommend", loaded(cms).getPath());
        assertTrue(HostSupport.since(), HostSupport.since().contains("recommend_click_event"));
        // Back closes the CMS window, and the window manager no longer holds it.
        HostSupport.run("back");
        assertNull(KGWindowManager.getNativeWindow(KGCmsView.class));

        send("{\"method\":\"showCMSPopWindow\"}");
        KGPopWebView pop = Views.one(content(), KGPopWebView.class);
        assertEquals("/cms/popup/summer", loaded(pop).getPath());
        HostSupport.settle(500);
        // The settle gives popupRead time to arrive; its popup_id is the loaded path without /cms,
        // that is /popup/summer for /cms/popup/summer.
        assertEquals("/popup/summer", StubBackend.received("/cms/api/cms/popupRead").get(0).param("popup_id"));

        // Position and size are fractions passed as strings: 0.1 for x and y, 0.5 for width and
        // height.
        send("{\"method\":\"showWebWindow\",\"parameters\":{\"url\":\"${backend}/cms/board\",\"x\":\"0.1\",\"y\":\"0.1\",\"width\":\"0.5\",\"height\":\"0.5\"}}");
        KGWebBrowserView board = Views.one(content(), KGWebBrowserView.class);
        assertEquals("/cms/board", loaded(board).getPath());
        send("{\"method\":\"closeWebWindow\"}");
        assertNull(Views.one(content(), KGWebBrowserView.class));
    }

    @Test
    public void activityAnniversaryAndGiftWindowsOpenAndGiftPaymentEndsWithTheSuccessHint() throws Exception {
        init();
        send("{\"method\":\"showGameActivityWindow\"}");
        // Windows here are looked up by their KGCMS key and cast to View for loaded.
        assertEquals("/cms/activity/index", loaded((View) KGWindowManager.getNativeWindow(KGCMS.CMS_ACTIVITY)).getPath());
        send("{\"method\":\"showAnniversaryWindow\",\"parameters\":{\"bi_track_key\":\"t1\"}}");
        Uri anniversary = loaded((View) KGWindowManager.getNativeWindow(KGCMS.CMS_ANNIVERSARY));
        assertEquals("/cms/anniversary/index", anniversary.getPath());
        // bi_track_key is passed on as a query parameter of the anniversary page.
        assertEquals("t1", anniversary.getQueryParameter("bi_track_key"));
        // The activity window stays registered while the anniversary window is open.
        assertTrue(KGWindowManager.getNativeWindow(KGCMS.CMS_ACTIVITY) instanceof KGBrowserView);

        send("{\"method\":\"showGiftWindow\",\"parameters\":{}}");
        KGGiftView gift = (KGGiftView) KGWindowManager.getNativeWindow(KGCMS.CMS_GIFT);
        assertEquals("/cms/gifts", loaded(gift).getPath());
        WebView web = Views.one(gift, KGWebView.class);
        // A true result means the SDK handles the URL itself. Its query parameters become the pay
        // message fields: window_id → windowId, cms_product_id → cmsProductId, iap_id → iapId,
        // product_id → pay_id, groupname → groupName.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                StubBackend.baseUrl() + "/payForGift?window_id=w1&cms_product_id=c1&iap_id=i1&product_id=p1&groupname=g"));
        HostSupport.settle(300);
        KGPayChannelView picker = Views.one(content(), KGPayChannelView.class);
        assertNotNull(picker);
        // The label's parent is the picker item that takes the click; payChannel in the message is
        // the channel tapped.
        Views.click((View) Views.text(picker, "Alipay").getParent());
        assertTrue(HostSupport.since(), HostSupport.since().contains("\"type\":\"pay\",\"windowId\":\"w1\",\"cmsProductId\":\"c1\",\"iapId\":\"i1\",\"pay_id\":\"p1\",\"groupName\":\"g\",\"payChannel\":\"alipay\""));

        // package_id p1 and window_id w1 match the payment started above, and the success hint is
        // expected after it.
        send("{\"method\":\"cmsPaySuccess\",\"parameters\":{\"extra_gift\":false,\"package_id\":\"p1\",\"window_id\":\"w1\"}}");
        KGHintView hint = Views.one(content(), KGHintView.class);
        assertNotNull(hint);
        TextView message = Views.text(hint, "Purchase successful! The items have been sent to your inventory.");
        assertNotNull(message);
        // Confirm reports iap_window_sure and removes the hint.
        Views.click(Views.text(hint, "Confirm"));
        assertTrue(HostSupport.since(), HostSupport.since().contains("iap_window_sure"));
        assertNull(Views.one(content(), KGHintView.class));
    }

    @Test
    public void payChannelPickerSkipsChannelsItCannotShow() throws Exception {
        // the game names a channel the picker has no item for before alipay
        init("[\"unionpay\",\"alipay\"]");
        send("{\"method\":\"showGiftWindow\",\"parameters\":{}}");
        WebView web = Views.one((View) KGWindowManager.getNativeWindow(KGCMS.CMS_GIFT), KGWebView.class);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                StubBackend.baseUrl() + "/payForGift?window_id=w1&cms_product_id=c1&iap_id=i1&product_id=p1&groupname=g"));
        HostSupport.settle(300);
        // the player taps the only item, Alipay
        Views.click((View) Views.text(Views.one(content(), KGPayChannelView.class), "Alipay").getParent());
        // unionpay came first in the config, yet alipay is the channel sent, because the picker
        // showed only Alipay.
        assertTrue(HostSupport.since(), HostSupport.since().contains("\"groupName\":\"g\",\"payChannel\":\"alipay\""));
    }

    @Test
    public void sharingThePagePictureUploadsItAndOffersTheShareTheServerMade() throws Exception {
        init();
        send("{\"method\":\"showAnniversaryWindow\",\"parameters\":{\"bi_track_key\":\"t2\"}}");
        View anniversary = (View) KGWindowManager.getNativeWindow(KGCMS.CMS_ANNIVERSARY);
        WebView web = Views.one(anniversary, KGWebView.class);
        // Robolectric's WebView is never laid out; on a device it fills its frame, which the share draws
        View frame = (View) web.getParent();
        // Gives the web view its frame's size, so the drawing the share takes is not empty.
        web.setRight(frame.getWidth());
        web.setBottom(frame.getHeight());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, StubBackend.baseUrl()
                + "/shareActivity?type=anniversary&user_id=u1&giftId=g1&uploadPath=/api/share/upload&callbackPath=/api/share/done"));
        // 1500 ms gives time to draw the picture, upload it and read the answer.
        HostSupport.settle(1500);
        StubBackend.Request upload = StubBackend.received("/cms/api/share/upload").get(0);
        // share_type comes from type=anniversary in the URL, and share_img must not be empty.
        assertEquals("anniversary", upload.param("share_type"));
        assertTrue(upload.param("share_img").length() > 0);
        // the stand-in's answer was read: with no app to share to, the panel says so
        assertNotNull(Views.text(KGWindowManager.getNativeWindow(KGHintView.class), "No app to share with was found on this device."));
    }

    @Test
    public void invalidConfigAnswersTheErrorAndShowsNothing() throws Exception {
        activity = HostSupport.start();
        // A config with only an empty userInfo is expected to answer code 1002.
        HostSupport.run(C + "initWithConfig x {\"userInfo\":{}} C");
        HostSupport.waitFor("[C] onCMSCallback[{\"code\":1002,\"message\":\"invalid config data\"}]", 5000);
        // After the failed init, showCmsWindow must add no CMS window.
        send("{\"method\":\"showCmsWindow\"}");
        assertNull(Views.one(content(), KGCmsView.class));
    }
}
