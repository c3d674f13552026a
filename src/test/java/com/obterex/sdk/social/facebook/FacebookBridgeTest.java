package com.obterex.sdk.social.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.obterex.host.HostSupport;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.social.ObterexSocial;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookBridgeTest {

    private Activity host;

    @Before
    public void setUp() throws Exception {
        host = HostSupport.start();
        ObterexSocial.getInstance().initShareSDK(new JSONObject("{\"facebook\":{\"app_id\":\"1234567890\",\"client_token\":\"demo-client-token\"}}"));
    }

    /** Hands the started Facebook activity's result back to the game's activity, as Android would. */
    private void answer(int resultCode) throws InterruptedException {
        ShadowActivity.IntentForResult started = org.robolectric.Shadows.shadowOf(host).getNextStartedActivityForResult();
        assertTrue("no Facebook activity started", started != null);
        ObterexSdk.onActivityResult(host, started.requestCode, resultCode, null);
        HostSupport.settle(100);
    }

    @Test
    public void facebookLoginStartsTheSignInAndACancelIsAnError() throws Exception {
        final List<Object> results = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putString("social_type", "facebook");
        ObterexSdk.callApi("Social.login", bundle, new ObterexCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                results.add(json);
            }

            @Override
            public void onError(ObterexError error) {
                results.add(error);
            }
        });
        answer(Activity.RESULT_CANCELED);
        assertEquals("[" + ObterexError.UserCanceledAction + "]", results.toString());
        assertTrue(ObterexSdk.isModuleHelperEnabled("social", "facebook"));
        assertTrue(!ObterexSocial.getInstance().isUserLoggedIn(bundle));
    }

    @Test
    public void eachWrapperCallAnswersThroughUnitySendMessage() throws Exception {
        HostSupport.run("com.obterex.sdk.unity3d.ObterexFacebookWrapper.setGameObject FB");
        assertTrue(HostSupport.run("com.obterex.sdk.unity3d.ObterexFacebookWrapper.hasFriendsPermission").contains("=> false"));

        String out = HostSupport.run("com.obterex.sdk.unity3d.ObterexFacebookWrapper.getUserData");
        assertTrue(out, out.contains("FB.OnFacebookGetUserDataError {\"error_code\":9"));
        out = HostSupport.run("com.obterex.sdk.unity3d.ObterexFacebookWrapper.getGameFriends");
        assertTrue(out, out.contains("FB.OnFacebookGetGameFriendsError {\"error_code\":9"));
        out = HostSupport.run("com.obterex.sdk.unity3d.ObterexFacebookWrapper.getGameInvitableFriends");
        assertTrue(out, out.contains("FB.OnFacebookGetGameInvitableFriendsError {\"error_code\":9"));
        out = HostSupport.run("com.obterex.sdk.unity3d.ObterexFacebookWrapper.shareOpenGraphStory a b c d e f g");
        assertTrue(out, out.contains("FB.OnFacebookOpenGraphStoryShareError {\"error_code\":0"));

        HostSupport.run("com.obterex.sdk.unity3d.ObterexFacebookWrapper.askFriendsPermission");
        HostSupport.mark();
        answer(Activity.RESULT_CANCELED);
        assertTrue(HostSupport.since(), HostSupport.since().contains("FB.OnFacebookAskFriendsPermission false"));

        HostSupport.run("com.obterex.sdk.unity3d.ObterexFacebookWrapper.shareLink https://example.org/game title desc https://example.org/i.png");
        HostSupport.mark();
        answer(Activity.RESULT_CANCELED);
        assertTrue(HostSupport.since(), HostSupport.since().contains("FB.OnFacebookShareError {\"error_code\":8"));

        HostSupport.run("com.obterex.sdk.unity3d.ObterexFacebookWrapper.sendGameRequestWithPlatformId 'join me' 42");
        HostSupport.mark();
        answer(Activity.RESULT_CANCELED);
        assertTrue(HostSupport.since(), HostSupport.since().contains("FB.OnFacebookSendGameRequestError {\"error_code\":8"));
    }
}
