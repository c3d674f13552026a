/*
 * Robolectric tests of the privacy popups and policy pages. Each test starts a host activity and
 * registers the privacy callback. It then issues SDK calls as text commands through
 * HostSupport.run and reads the callback output with since and waitFor. Results are checked in
 * three places: the views added under the content root, the values stored through SPUtil, and the
 * requests recorded by StubBackend. The flows covered are global consent in several languages, a
 * failed version check, the China local consent with a server update, and the local policy links.
 */
package com.lorlabex.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lorlabex.privacy.impl.view.ExitAppPopView;
import com.lorlabex.privacy.impl.view.GlobalPrivacyPopView;
import com.lorlabex.privacy.impl.view.JP_PrivacyPopViewImpl;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.impl.view.KGPrivacyWebView;
import com.lorlabex.privacy.impl.view.KRPrivacyPopView;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGWebView;
import com.obterex.host.HostActivity;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.junit.Test;

import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyJobTest {

    /**
     * This prefix is joined with a method name and its arguments to form each command string
     * passed to HostSupport.run.
     */
    private static final String P = "com.lorlabex.privacy.KGPrivacy.getInstance().";

    private HostActivity activity;

    /**
     * The popups are found by searching under the activity's content root.
     */
    private View content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Every test calls this first, because content() and the SPUtil reads need the activity it
     * sets.
     */
    private void start() throws Exception {
        activity = HostSupport.start();
        HostSupport.run(P + "initCallback P");
    }

    /**
     * The JSON is built by concatenation, so lang and fpid must not contain quotes. The return
     * value is the output once the version check result appears, and the second open uses it in
     * its failure message.
     */
    private String openGlobal(String lang, String fpid) throws Exception {
        HostSupport.run(P + "openGlobalPrivacy {\"baseUrl\":\"${backend}/privacy\",\"gameId\":\"1001\",\"fpid\":\"" + fpid + "\",\"lang\":\"" + lang + "\",\"pkg_channel\":\"gp\"}");
        return HostSupport.waitFor("privacy_check_version_result", 5000);
    }

    @Test
    public void globalPopupAgreeStoresVersionThenAlreadyAgreedAndPolicyPageOpens() throws Exception {
        start();
        openGlobal("en", "g1");
        HostSupport.settle(300);
        GlobalPrivacyPopView pop = Views.one(content(), GlobalPrivacyPopView.class);
        assertNotNull(pop);
        Views.click(Views.text(pop, "Agree"));
        assertTrue(HostSupport.since(), HostSupport.since().contains("{\"code\":0,\"type\":\"action\",\"message\":\"agree privacy\"}"));
        // The stored version is 3 after agreeing, the value this request's answer leads to.
        assertEquals(3L, SPUtil.getLong(activity, "last_global_privacy_version", 0L));
        // The pkg_channel given to openGlobalPrivacy reaches the server as a request parameter.
        assertEquals("gp", StubBackend.received("/privacy/api/privacy/global").get(0).param("pkg_channel"));

        // A second open with the same fpid returns code 1 and adds no popup, because the version
        // is already stored.
        String out = openGlobal("en", "g1");
        HostSupport.settle(300);
        assertTrue(out + HostSupport.since(), HostSupport.since().contains("\"code\":1,\"type\":\"action\",\"message\":\"already allowed!\""));
        assertNull(Views.one(content(), GlobalPrivacyPopView.class));

        HostSupport.run(P + "openPrivacyWeb PRIVACY_POLICY");
        KGPrivacyWebView web = Views.one(content(), KGPrivacyWebView.class);
        assertNotNull(web);
        String url = shadowOf(Views.one(web, KGWebView.class)).getLastLoadedUrl();
        // The policy page loads from the backend's docs path with a ts query parameter.
        assertTrue(url, url.startsWith(StubBackend.baseUrl() + "/privacy/docs/privacy.html?ts="));
    }

    @Test
    public void refusingTheGlobalPopupAsksToExitAndBackReturnsToIt() throws Exception {
        start();
        openGlobal("en", "g2");
        HostSupport.settle(300);
        Views.click(Views.text(content(), "Disagree"));
        ExitAppPopView exit = Views.one(content(), ExitAppPopView.class);
        assertNotNull(exit);
        assertNotNull(Views.text(exit, "If you do not agree you cannot play. Exit the game?"));
        Views.click(Views.text(exit, "Back"));
        assertNull(Views.one(content(), ExitAppPopView.class));
        assertNotNull(Views.one(content(), GlobalPrivacyPopView.class));
        // Backing out of the exit prompt sends no code -1 and stores no version, so the value
        // stays at the default of 0.
        assertFalse(HostSupport.since().contains("\"code\":-1"));
        assertEquals(0L, SPUtil.getLong(activity, "last_global_privacy_version", 0L));
    }

    @Test
    public void koreanPopupNeedsEveryTickBeforeAgreeAndJapaneseAgreeStores() throws Exception {
        start();
        openGlobal("ko", "k1");
        HostSupport.settle(300);
        KRPrivacyPopView kr = Views.one(content(), KRPrivacyPopView.class);
        assertNotNull(kr);
        // For the Korean popup, the agree button stays disabled and checkAllAgree is false until
        // the agree-all control is used. That control alone then completes the agreement.
        assertFalse(Views.text(kr, "동의").isEnabled());
        assertFalse(kr.checkAllAgree());
        Views.click(Views.text(kr, "모두 동의"));
        assertTrue(HostSupport.since().contains("agree privacy"));
        assertEquals(5L, SPUtil.getLong(activity, "last_global_privacy_version", 0L));

        openGlobal("ja", "k1");
        HostSupport.settle(300);
        JP_PrivacyPopViewImpl jp = Views.one(content(), JP_PrivacyPopViewImpl.class);
        assertNotNull(jp);
        assertNotNull(Views.text(jp, "ゲームを始める前に、利用規約とプライバシーポリシーに同意してください。"));
        Views.click(Views.text(jp, "同意する"));
        // The same key moves from 5 to 7, so it holds the last agreed version whichever language
        // popup stored it.
        assertEquals(7L, SPUtil.getLong(activity, "last_global_privacy_version", 0L));
    }

    @Test
    public void serverErrorAnswersCodeTwo() throws Exception {
        start();
        // The base URL points at a path the stub does not serve. The version check fails, the
        // callback gets code 2, and no popup opens.
        HostSupport.run(P + "openGlobalPrivacy {\"baseUrl\":\"${backend}/nowhere\",\"gameId\":\"1001\",\"fpid\":\"f1\",\"lang\":\"en\"}");
        HostSupport.waitFor("\"code\":2,\"type\":\"action\"", 5000);
        assertNull(Views.one(content(), GlobalPrivacyPopView.class));
    }

    @Test
    public void chinaPrivacyFirstDialogThenServerUpdateRefusedTwiceAndAgreeReachesServer() throws Exception {
        start();
        HostSupport.run(P + "openCNLocalPrivacy");
        assertNotNull(Views.text(content(), "用户协议与隐私保护"));
        Views.click(Views.text(content(), "同意并继续"));
        assertTrue(HostSupport.since().contains("\"code\":0,\"message\":\"allowed!\""));
        // The read default is -1, so reading 1 shows that the first consent stored a version.
        assertEquals(1L, SPUtil.getLong(activity, "last_privacy_version", -1L));

        // the player agreed long before the server published version 2
        SPUtil.putSync(activity, "last_agree_timestamp", 1600000000L);
        // updatePrivacy stores the server's config under privacy_config. Version 2 there, combined
        // with the old agree timestamp set above, is what brings up the update dialog.
        HostSupport.run(P + "updatePrivacy {\"baseUrl\":\"${backend}/privacy\",\"gameId\":\"1001\",\"fpid\":\"c1\"}");
        HostSupport.settle(1000);
        assertTrue(SPUtil.getStr(activity, "privacy_config").contains("\"version\":2"));
        HostSupport.run(P + "openCNLocalPrivacy");
        KGLocalPrivacyPopView update = Views.one(content(), KGLocalPrivacyPopView.class);
        assertNotNull(Views.text(update, "用户协议与隐私保护更新"));
        Views.click(Views.text(update, "不同意"));
        Views.click(Views.text(content(), "退出游戏"));
        assertTrue(HostSupport.since().contains("\"code\":-1,\"message\":\"disagree!\""));
        // Refusing the update and exiting reports -1 and keeps the stored version at 1.
        assertEquals(1L, SPUtil.getLong(activity, "last_privacy_version", -1L));

        HostSupport.run(P + "agreePrivacy");
        HostSupport.waitFor("agree privacy", 5000);
        List<StubBackend.Request> agreed = StubBackend.received("/privacy/api/privacy/agree");
        // Only the newest agree request is checked. It carries fpid c1, the fpid passed to the
        // last updatePrivacy call.
        assertEquals("c1", agreed.get(agreed.size() - 1).param("fpid"));
    }

    @Test
    public void localPrivacyLinksOpenEachTheirOwnPolicyPage() throws Exception {
        start();
        HostSupport.run(P + "openLocalPrivacy");
        TextView message = Views.text(content(), UIUtil.getString(activity, "kg_privacy_police_cn_message"));
        String text = message.getText().toString();
        String[][] links = {{"《用户协议》", "user_agreement"}, {"《隐私政策》", "privacy_policy"}, {"《儿童隐私政策》", "child_protection"}};
        for (String[] link : links) {
            // Adding 1 puts the offset inside the link text. At the exact start, getSpans(at, at)
            // could also match a span that ends there. If a link text were missing, indexOf would
            // give -1 and at would become 0.
            int at = text.indexOf(link[0]) + 1;
            ((Spanned) message.getText()).getSpans(at, at, ClickableSpan.class)[0].onClick(message);
            HostSupport.settle(300);
            KGPrivacyWebView web = Views.one(content(), KGPrivacyWebView.class);
            String url = shadowOf(Views.one(web, KGWebView.class)).getLastLoadedUrl();
            // Each link loads its own page from the app's assets, for example privacy_policy.html
            // for the second link. The page is not loaded from the backend.
            assertTrue(url, url.startsWith("file:///android_asset/sdk-privacy-policy/cn/" + link[1] + ".html?ts="));
        }
    }
}
