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
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.FunUploadSDK;
import com.obterex.sdk.upload.bean.FPUploadFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterJobTest {

    private static final String H = "com.lorlabex.sdk.help_center.KGHelpCenter.Instance().";

    private static void init(String secret) throws Exception {
        HostSupport.run(H + "initWithConfig {\"baseUrl\":\"${backend}/help\",\"ticketsBaseUrl\":\"${backend}/help\",\"appId\":\"help-app-1\","
                + "\"secretKey\":\"" + secret + "\",\"userInfo\":{\"gameId\":\"1001\",\"fpid\":\"7001\",\"uid\":\"7001\",\"lang\":\"en\",\"pkgChannel\":\"gp\"}} H");
    }

    @Test
    public void faqAndTicketsOpenTheirPagesAndUnreadIsSigned() throws Exception {
        HostActivity activity = HostSupport.start();
        init("help-secret-1");
        String out = HostSupport.run(H + "sendMessageToSdk {\"method\":\"openFAQ\",\"parameters\":{\"biTrackKey\":\"k1\"}}");
        assertTrue(out, out.contains("sdk_helpCenter_faq_entry"));
        KGFAQViewImpl faq = Views.one(activity.findViewById(android.R.id.content), KGFAQViewImpl.class);
        assertNotNull(faq);
        Uri url = Uri.parse(shadowOf(Views.one(faq, KGWebView.class)).getLastLoadedUrl());
        assertEquals("/help/koa/home", url.getPath());
        JSONObject pt = new JSONObject(new String(Base64.decode(url.getQueryParameter("pt"), Base64.NO_WRAP)));
        assertEquals("k1", pt.getString("track_key"));

        HostSupport.run(H + "sendMessageToSdk {\"method\":\"openTickets\",\"parameters\":{\"scene\":2}}");
        KGCommonViewImpl tickets = Views.one(activity.findViewById(android.R.id.content), KGCommonViewImpl.class);
        assertNotNull(tickets);
        Uri ticketsUrl = Uri.parse(shadowOf(Views.one(tickets, KGWebView.class)).getLastLoadedUrl());
        assertEquals("/help/tickets", ticketsUrl.getPath());
        assertEquals("2", ticketsUrl.getQueryParameter("scene"));

        HostSupport.run(H + "sendMessageToSdk {\"method\":\"requestUnreadMessage\",\"parameters\":{\"scene\":1}}");
        out = HostSupport.waitFor("\"type\":\"unread\"", 5000);
        assertTrue(out, out.contains("\"code\":0,\"type\":\"unread\",\"message\":\"ok\",\"data\":{\"unread\":2}"));
    }

    @Test
    public void attachedPhotoIsUploadedToTheAddressThePageNames() throws Exception {
        HostActivity activity = HostSupport.start();
        File photo = new File(activity.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        FunUploadSDK.getInstance().init(activity, new FunUploadSDK.Builder().setAppId("YOUR_APP_ID").setApiKey("YOUR_API_KEY")
                .setServerUrl(StubBackend.baseUrl() + "/help/upload").setFpId("7001").setStorage("help").setUserId("7001"));
        AtomicReference<List<FPUploadFile>> done = new AtomicReference<>();
        KGPictureSelectorHelper.uploadFile(Collections.singletonList(photo.getPath()), new FunUploadListener() {
            @Override
            public void onComplete(List<FPUploadFile> files) {
                done.set(files);
            }

            @Override
            public void onFail(String message) {
                throw new AssertionError(message);
            }

            @Override
            public void process(double rate) {
            }
        });
        for (int i = 0; i < 100 && done.get() == null; i++) HostSupport.settle(50);
        assertEquals(StubBackend.baseUrl() + "/help/files/photo.png", done.get().get(0).getUrl());
        assertEquals("image/png", done.get().get(0).getType());
        StubBackend.Request req = StubBackend.received("/help/upload").get(0);
        assertEquals("help", req.param("storage"));
        assertTrue(req.param("file").endsWith("\u0001\u0002\u0003"));
    }
}
