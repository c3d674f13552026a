/*
 * Checks the Unity-facing Facebook wrapper, which answers each call with a message to the game
 * object set by setGameObject. The host console prints these as object, method and JSON. setUp
 * initializes social with only a Facebook app id and client token, and no login is made. With that
 * setup the user-data and friends calls answer error_code 9 and the open graph share answers
 * error_code 0. askFriendsPermission opens Facebook's login screen, and backing out answers false.
 */
package com.obterex.sdk.social.facebook;

import static org.junit.Assert.assertTrue;


import com.obterex.host.HostConsole;
import com.obterex.host.HostSupport;
import com.obterex.sdk.social.ObterexSocial;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class FacebookBridgeTest {

    @Before
    public void setUp() throws Exception {
        HostSupport.start();
        // initShareSDK takes config keyed by helper name, and only facebook is given here.
        ObterexSocial.getInstance().initShareSDK(new JSONObject("{\"facebook\":{\"app_id\":\"1234567890\",\"client_token\":\"demo-client-token\"}}"));
    }

    @Test
    public void eachWrapperCallAnswersThroughUnitySendMessage() throws Exception {
        // Sets FB as the game object each answer below is addressed to.
        HostSupport.run("com.obterex.sdk.unity3d.ObterexFacebookWrapper.setGameObject FB");
        // "=> false" is how the console prints a returned value; no friends permission is granted
        // in this setup.
        assertTrue(HostSupport.run("com.obterex.sdk.unity3d.ObterexFacebookWrapper.hasFriendsPermission").contains("=> false"));

        String out = HostSupport.run("com.obterex.sdk.unity3d.ObterexFacebookWrapper.getUserData");
        assertTrue(out, out.contains("FB.OnFacebookGetUserDataError {\"error_code\":9"));
        out = HostSupport.run("com.obterex.sdk.unity3d.ObterexFacebookWrapper.getGameFriends");
        assertTrue(out, out.contains("FB.OnFacebookGetGameFriendsError {\"error_code\":9"));
        out = HostSupport.run("com.obterex.sdk.unity3d.ObterexFacebookWrapper.getGameInvitableFriends");
        assertTrue(out, out.contains("FB.OnFacebookGetGameInvitableFriendsError {\"error_code\":9"));
        // With seven single-letter arguments the share answers error_code 0 rather than 9.
        out = HostSupport.run("com.obterex.sdk.unity3d.ObterexFacebookWrapper.shareOpenGraphStory a b c d e f g");
        assertTrue(out, out.contains("FB.OnFacebookOpenGraphStoryShareError {\"error_code\":0"));
    }

    @Test
    public void askFriendsPermissionOpensFacebooksScreenAndBackAnswersFalse() throws Exception {
        HostSupport.run("com.obterex.sdk.unity3d.ObterexFacebookWrapper.setGameObject FB");
        HostSupport.run("com.obterex.sdk.unity3d.ObterexFacebookWrapper.askFriendsPermission");
        // Idling lets the started login activity open before the view tree is read.
        HostConsole.idle(HostSupport.console(), 500);
        assertTrue(HostSupport.run("tree").contains("#com_facebook_login_fragment_progress_bar"));
        // Marking first makes since hold only the answer to back.
        HostSupport.mark();
        HostSupport.run("back");
        HostConsole.idle(HostSupport.console(), 500);
        assertTrue(HostSupport.since(), HostSupport.since().contains("FB.OnFacebookAskFriendsPermission false"));
    }
}
