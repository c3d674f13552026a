/*
 * Checks social logins made through ObterexSdk.callApi and the account module. A shared callback
 * appends each success JSON or error to a list that awaitResult takes one entry at a time, so each
 * step must yield exactly one result. WeChat answers are fed by calling onResp on a built
 * WXEntryActivity, and setUp points the WeChat user exchange at StubBackend. Google login fails
 * without Play services, and Facebook and VK logins run through console lines whose output and
 * view tree are checked.
 */
package com.obterex.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.obterex.host.HostConsole;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.obterex.kingofavalon.wxapi.WXEntryActivity;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.social.wechat.ObterexWechatHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    private static final String ACCOUNT = "com.obterex.sdk.account.ObterexAccount.getInstance()";

    /**
     * Results in arrival order, filled by the callback below and drained by awaitResult.
     */
    private final List<Object> results = new ArrayList<>();

    private final ObterexCallback callback = new ObterexCallback() {
        @Override
        public void onSuccess(JSONObject json) {
            results.add(json);
        }

        @Override
        public void onError(ObterexError error) {
            results.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        HostSupport.start();
        ObterexWechatHelper.apiHost = StubBackend.baseUrl();
    }

    private static Bundle type(String socialType) {
        Bundle bundle = new Bundle();
        bundle.putString("social_type", socialType);
        return bundle;
    }

    /**
     * Polls up to 250 times every 20 ms, about 5 seconds, then fails unless exactly one result
     * arrived, printing the list, and removes it so the next step starts empty.
     */
    private Object awaitResult() throws InterruptedException {
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            HostSupport.settle(20);
        }
        assertEquals(results.toString(), 1, results.size());
        return results.remove(0);
    }

    /**
     * Fills a SendAuth response the way WeChat would hand it to the entry activity.
     */
    private static SendAuth.Resp auth(int errCode, String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        return resp;
    }

    @Test
    public void theChannelsSdkSettingsEnableItsHelpersAtStart() throws Exception {
        // setGamePackageChannel("demo") hands res/raw/sdk_settings' android.demo.social to initShareSDK
        for (String helper : new String[]{"facebook", "googleplus", "vk", "wechat"}) {
            // The demo channel's settings enable these four helpers, while twitter stays disabled.
            assertTrue(helper, ObterexSdk.isModuleHelperEnabled("social", helper));
        }
        assertFalse(ObterexSdk.isModuleHelperEnabled("social", "twitter"));
    }

    @Test
    public void googleStartsWithThePlayServicesVersionOfTheManifestAndItsLoginAnswers() throws Exception {
        // Play services checks the manifest's com.google.android.gms.version when its client connects
        HostSupport.settle(500);
        // Before any login the Google user is not logged in.
        assertFalse(ObterexSocial.getInstance().isUserLoggedIn(type("googleplus")));
        // no Play services app here: the client stays unconnected and the login answers with an error
        ObterexSdk.callApi("Social.login", type("googleplus"), callback);
        assertEquals(ObterexError.GooglePlusConnectionFailed, awaitResult());
    }

    @Test
    public void wechatLoginExchangesTheCodeAtTheBackendForTheUser() throws Exception {
        // The type is "WeChat" here and "wechat" elsewhere, and both reach the same helper, as the
        // isUserLoggedIn check below shows.
        ObterexSdk.callApi("Social.login", type("WeChat"), callback);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // fp_wechat_sdk is the state that gets through; a different state ends in
        // WechatNotInWhiteList below.
        entry.onResp(auth(BaseResp.ErrCode.ERR_OK, "demo-code", "fp_wechat_sdk"));
        // The entry activity finishes itself once it has passed the answer on.
        assertTrue(entry.isFinishing());

        JSONObject user = (JSONObject) awaitResult();
        assertEquals("o-demo-1", user.getString("uid"));
        assertEquals("微信玩家", user.getString("name"));
        // The avatar URL is on StubBackend, so the user data comes from its exchange.
        assertEquals(StubBackend.baseUrl() + "/social/avatar.png", user.getString("pic"));
        assertFalse(user.getString("access_token").isEmpty());
        assertTrue(ObterexSocial.getInstance().isUserLoggedIn(type("wechat")));
    }

    @Test
    public void wechatAnswersOtherThanAGoodCodeEndInTheirErrors() throws Exception {
        ObterexSdk.callApi("Social.login", type("wechat"), callback);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();

        // One entry activity takes all four answers, and each is awaited before the next is sent,
        // since awaitResult expects exactly one result each time.
        entry.onResp(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null, "fp_wechat_sdk"));
        assertEquals(ObterexError.WechatUserCancel, awaitResult());
        entry.onResp(auth(BaseResp.ErrCode.ERR_OK, "demo-code", "other-state"));
        assertEquals(ObterexError.WechatNotInWhiteList, awaitResult());
        // A communication error with no code and no state ends as WechatLoginFailed.
        entry.onResp(auth(BaseResp.ErrCode.ERR_COMM, null, null));
        assertEquals(ObterexError.WechatLoginFailed, awaitResult());
        // a code WeChat does not know: the exchange answers an error, not a token
        entry.onResp(auth(BaseResp.ErrCode.ERR_OK, "unknown-code", "fp_wechat_sdk"));
        assertEquals(ObterexError.WechatGetUserDataFailed, awaitResult());
    }

    /** The account module with the game's delegate and an open session, as the game starts it. */
    private static void openSession() throws Exception {
        // The delegate is named d, so its callbacks are printed as "[d] ...".
        HostSupport.run(ACCOUNT + ".setDelegate d");
        HostSupport.run(ACCOUNT + ".openSession");
        HostSupport.waitFor("[d] onOpenSession", 5000);
    }

    /** Runs a line and lets the start open what it starts (or close what finished); returns what it printed. */
    private static String step(String line) throws Exception {
        // Marking first makes since return only what this line and the idle after it printed.
        HostSupport.mark();
        HostSupport.run(line);
        HostConsole.idle(HostSupport.console(), 500);
        return HostSupport.since();
    }

    @Test
    public void facebookAndVkLoginsOpenTheirScreensAndBackAnswersTheirErrorsThenTheLoginWindowOpens() throws Exception {
        openSession();
        step(ACCOUNT + ".login Facebook");
        // The Facebook login screen is showing its progress bar view.
        assertTrue(HostSupport.run("tree").contains("#com_facebook_login_fragment_progress_bar"));
        // Backing out of Facebook's screen reaches the delegate as UserCanceledAction.
        assertTrue(step("back").contains("[d] onLoginError[UserCanceledAction]"));
        step(ACCOUNT + ".login VK");
        assertTrue(HostSupport.run("tree").contains("WebView #webView"));
        // Backing out of VK's WebView reaches the delegate as VkException.
        assertTrue(step("back").contains("[d] onLoginError[VkException]"));
        // the game goes on: the login window opens over it (it would take the errors of later logins)
        step(ACCOUNT + ".login");
        // The account login window is open, showing its Facebook button.
        assertTrue(HostSupport.run("tree").contains("#fp__account_login_fb_button"));
    }
}
