/*
 * Runs the account SDK's user-centre and KG account flows end to end against StubBackend by
 * driving their code-built screens. Views are found by their visible text or hint, clicked through
 * their nearest clickable parent, and filled with setText. Verification codes are read from the
 * console after a Get code click, not from the screens. The tests use the helpers statically
 * imported from AccountJobsTest, and each one first makes a fresh guest with newPlayer.
 * AccountJobsTest.TestSocial's uid and error fields steer the social logins that the account
 * manager pages start.
 */
package com.obterex.sdk.account;

import static com.obterex.sdk.account.AccountJobsTest.call;
import static com.obterex.sdk.account.AccountJobsTest.run;
import static com.obterex.sdk.account.AccountJobsTest.session;
import static com.obterex.sdk.account.AccountJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.widget.KGLoadingView;
import com.lorlabex.ui.account.KGUIAccount;
import com.lorlabex.ui.account.user.LorlaBexUserData;
import com.milavia.sdk.base.event_dispatch.FunEventHandler;
import com.obterex.host.HostConsole;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.notify.EventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** The user-centre (FP) and KG screens are built in code without resource ids: they are read by their texts. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {

    /**
     * An expression for the account singleton; commands append ".method" and the arguments.
     */
    private static final String ACCOUNT = "com.obterex.sdk.account.ObterexAccount.getInstance()";

    private static String screen() throws Exception {
        // Joins the texts of every shown TextView across all windows, in tree order, each followed
        // by '|'. Assertions such as "Email|Not bound|Phone|" therefore depend on that order.
        StringBuilder sb = new StringBuilder();
        for (View root : HostSupport.windows()) texts(root, sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // A view that is not shown hides its whole subtree, so screens that are hidden add no
        // text.
        if (!v.isShown()) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The last shown view with that text or hint (text null: the last shown code field): later screens lie on top. */
    private static TextView find(String text) throws Exception {
        View found = null;
        for (View root : HostSupport.windows()) {
            View v = find(root, text);
            // A later window's match replaces an earlier one's, so the topmost window wins.
            if (v != null) found = v;
        }
        // The failure message carries the whole screen text, so a missing label shows what was
        // there instead.
        if (found == null) throw new AssertionError("no \"" + text + "\" in " + screen());
        return (TextView) found;
    }

    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        View found = null;
        // With a null text, any shown EditText matches; otherwise a TextView must equal the text
        // or its hint exactly. contentEquals compares only the characters, so styled text still
        // matches.
        if (text == null ? v instanceof EditText : v instanceof TextView && (text.contentEquals(((TextView) v).getText())
                || ((TextView) v).getHint() != null && text.contentEquals(((TextView) v).getHint()))) found = v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = find(((ViewGroup) v).getChildAt(i), text);
            // Later and deeper matches overwrite earlier ones, so the last match in tree order is
            // returned.
            if (c != null) found = c;
        }
        return found;
    }

    /** Clicks the view with that text, or its nearest clickable parent. */
    private static void click(String text) throws Exception {
        HostSupport.settle(700); // a click within 600 ms of the last one counts as a double click
        View v = find(text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        // The settle lets the screen change caused by the click land before the next lookup.
        HostSupport.settle(500);
    }

    private static void type(String hint, String value) throws Exception {
        // Text is set directly, without key events; find(null) targets the last shown EditText,
        // which here is the code field.
        find(hint).setText(value);
        HostSupport.settle(300);
    }

    /** The login-type icons under "OR" on the email screen: 0 phone, 1 username and password. */
    private static void loginIcon(int i) throws Exception {
        // The row holding "OR" is located, and the sibling right after it in the screen holds one
        // container per icon. For example, loginIcon(1) clicks the first child of the second
        // container.
        View or = (View) find("OR").getParent();
        ViewGroup screen = (ViewGroup) or.getParent();
        ((ViewGroup) ((ViewGroup) screen.getChildAt(screen.indexOfChild(or) + 1)).getChildAt(i)).getChildAt(0).performClick();
        HostSupport.settle(500);
    }

    /** Asks for a code (the view with that text) and reads it where the backend prints it. */
    private static String code(String button, String account) throws Exception {
        // Marking before the click means waitFor sees only output printed after the code request.
        HostSupport.mark();
        click(button);
        String said = "verification code for " + account + ": ";
        String out = HostSupport.waitFor(said, 5000);
        // lastIndexOf takes the newest code for that account, and the code is the six characters
        // after the prefix.
        int i = out.lastIndexOf(said) + said.length();
        return out.substring(i, i + 6);
    }

    /** A new guest player each time (the device's guest may be bound from an earlier test). */
    private static String newPlayer() throws Exception {
        // Waits for the delegate's login success; the new guest's fpid is read from the session.
        call("createNewExpressAccount", "[d] onLoginSuccess");
        return session().getFpid();
    }

    private static void pickRole(String fpid) throws Exception {
        // A role row is labelled "Player " plus its fpid. Switching must log that player in
        // through a social_login request and give an sns id of "kg:" plus the current user's
        // fpUid.
        click("Player " + fpid);
        click("Switch role");
        HostSupport.waitFor("[d] onLoginSuccess", 5000);
        assertEquals(fpid, session().getFpid());
        assertTrue(session().getSnsId(), session().getSnsId().equals("kg:" + AccountManager.getInstance().getFpUser().fpUid));
        List<StubBackend.Request> sent = StubBackend.received("/client_api.php");
        assertEquals("social_login", sent.get(sent.size() - 1).param("method"));
    }

    @Test
    public void kgLoginByACodeBindsTheRoleThenPicksItAndLogsInAndAWrongCodeShowsTheError() throws Exception {
        start();
        String fpid = newPlayer();
        // the guest is bound (bind role) to a user-centre account made by an email code
        run(ACCOUNT + ".bind LorlaBex");
        // nanoTime makes the address unique, so the backend sees an account that does not exist
        // yet.
        String email = "k" + System.nanoTime() + "@example.com";
        type("Enter your email", email);
        String code = code("Get code", email);
        // Enters a six-digit code that differs from the real one: 000000, or 000001 when the real
        // code is 000000.
        type(null, code.equals("000000") ? "000001" : "000000");
        assertTrue(screen(), screen().contains("wrong verification code"));
        type(null, code);
        // After the wrong-code error, the right code must lead to the binding confirmation.
        assertTrue(screen(), screen().contains("Confirm binding|Bind this role to your Obterex account"));
        click("Confirm binding");
        HostSupport.waitFor("[d] onBindAccountSuccess", 5000);

        call("logout", "[d] onLogout");
        // Logging in with LorlaBex after logout opens the role picker, so the bound guest can be
        // picked again.
        run(ACCOUNT + ".login LorlaBex");
        HostSupport.settle(1000);
        pickRole(fpid);
    }

    @Test
    public void kgLoginWithUsernameAndPasswordAndFromTheHistory() throws Exception {
        start();
        String fpid = newPlayer();
        run(ACCOUNT + ".bind LorlaBex");
        loginIcon(1);
        type("Enter your username", "player1");
        type("Enter your password", "wrong");
        click("Log in");
        // A wrong password must leave the login screen showing the error; the right one then goes
        // on to the binding confirmation.
        assertTrue(screen(), screen().contains("wrong username or password"));
        type("Enter your password", "secret1");
        click("Log in");
        click("Confirm binding");
        HostSupport.waitFor("[d] onBindAccountSuccess", 5000);

        // the role picker's switch account offers the accounts logged in before
        call("logout", "[d] onLogout");
        run(ACCOUNT + ".login LorlaBex");
        HostSupport.settle(1000);
        click("Switch account");
        // "player1" must be offered from the accounts logged in before, with no new credentials
        // typed.
        click("player1");
        HostSupport.settle(500);
        pickRole(fpid);
    }

    @Test
    public void userCentreShowsTheAccountBindsAnEmailByCodeAndSwitchesAccount() throws Exception {
        start();
        // the account switched to later holds the first player
        String first = newPlayer();
        run(ACCOUNT + ".bind LorlaBex");
        String other = "o" + System.nanoTime() + "@example.com";
        type("Enter your email", other);
        type(null, code("Get code", other));
        click("Confirm binding");
        HostSupport.waitFor("[d] onBindAccountSuccess", 5000);
        call("logout", "[d] onLogout");
        newPlayer();
        // bound by a phone code
        run(ACCOUNT + ".bind LorlaBex");
        click("Add new account");
        loginIcon(0);
        // Gives a number from 5550000 to 5559998; for example, a nanoTime ending in 12345 gives
        // 5550000 + 2346 = 5552346. The backend prints the code for the number with the "1-"
        // prefix, and the user centre shows it the same way.
        String phone = String.valueOf(5550000 + System.nanoTime() % 9999);
        type("Enter your phone number", phone);
        type(null, code("Get code", "1-" + phone));
        click("Confirm binding");
        HostSupport.waitFor("[d] onBindAccountSuccess", 5000);

        run(ACCOUNT + ".showUserCenter");
        HostSupport.settle(1000);
        // The user centre lists the unbound email before the bound phone.
        assertTrue(screen(), screen().contains("Email|Not bound|Phone|1-" + phone + "|"));
        click("Email");
        String email = "u" + System.nanoTime() + "@example.com";
        type("Enter your email", email);
        type("Enter the verification code", code("Get code", email));
        click("Confirm binding");
        HostSupport.settle(500);
        // After binding, the email row shows the new address while the phone stays unchanged.
        assertTrue(screen(), screen().contains("Email|" + email + "|Phone|1-" + phone + "|"));

        // switch account: the accounts logged in before, or another; it logs in through the role picker
        click("Switch account");
        click("Add new account");
        type("Enter your email", other);
        type(null, code("Get code", other));
        // Entering the code for "other" must switch the user-centre user to that account at once,
        // before any role is picked.
        assertEquals(other, AccountManager.getInstance().getFpUser().userDisplayName);
        HostSupport.settle(1000);
        // "other" was bound to the first player, so that player's role is the one picked.
        pickRole(first);
    }

    /** The listeners of the account SDK's events (the user centre's bind refresh). */
    private static int bindListeners() throws Exception {
        // Reflection reaches the static EventHandler field "handler" (hence get(null)) and counts
        // the listeners in its FunEventHandler's mListeners map.
        Field handler = EventHandler.class.getDeclaredField("handler");
        handler.setAccessible(true);
        Field listeners = FunEventHandler.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        return ((Map<?, ?>) listeners.get(handler.get(null))).size();
    }

    @Test
    public void unbindReAuthenticatesByPassword() throws Exception {
        start();
        newPlayer();
        run(ACCOUNT + ".bind LorlaBex");
        loginIcon(1);
        type("Enter your username", "player2");
        type("Enter your password", "secret2");
        click("Log in");
        click("Confirm binding");
        HostSupport.waitFor("[d] onBindAccountSuccess", 5000);
        // Counted before the user centre opens, so that closing it must bring the count back to
        // this value.
        int listeners = bindListeners();
        run(ACCOUNT + ".showUserCenter");
        HostSupport.settle(1000);
        assertTrue(screen(), screen().contains("Phone|"));
        run("back");
        HostConsole.idle(HostSupport.console(), 500); // frames drawn: its slide-out animation ends and it is detached
        // the closed user centre no longer listens for bind events
        assertEquals(listeners, bindListeners());

        // The unbind uses the same "kg:" plus fpUid form that the bound account's sns id has.
        run(ACCOUNT + ".unbind LorlaBex kg:" + AccountManager.getInstance().getFpUser().fpUid);
        HostSupport.settle(1000);
        type("Enter your password", "secret2");
        click("Verify account to unbind");
        HostSupport.waitFor("[d] onUnbindAccountSuccess", 5000);

        // the unbound account's user centre no longer opens, nor after the social info is fetched again
        run(ACCOUNT + ".showUserCenter");
        HostSupport.settle(1000);
        // After the unbind, the user centre must not show the account rows, whether or not the
        // social info is fetched again.
        assertFalse(screen(), screen().contains("Phone|"));
        call("getCurrentUserSocialInfo", "[d] onGetCurrentUserSocialInfo");
        run(ACCOUNT + ".showUserCenter");
        HostSupport.settle(1000);
        assertFalse(screen(), screen().contains("Phone|"));
        // a new binding opens the new account's
        run(ACCOUNT + ".bind LorlaBex");
        click("Add new account");
        String email = "n" + System.nanoTime() + "@example.com";
        type("Enter your email", email);
        type(null, code("Get code", email));
        click("Confirm binding");
        HostSupport.waitFor("[d] onBindAccountSuccess", 5000);
        run(ACCOUNT + ".showUserCenter");
        HostSupport.settle(1000);
        assertTrue(screen(), screen().contains("Email|" + email + "|"));
    }

    @Test
    public void accountManagerPagesSendTheirEventsBackToTheAccountModule() throws Exception {
        start();
        newPlayer();
        // The update marks the player as managed by the SDK account manager and offers fb and gp
        // as social types.
        run(ACCOUNT + ".onUserInfoUpdate '{\"is_sdk_account_manager\":true,\"socialTypes\":[\"fb\",\"gp\"]}'");
        run(ACCOUNT + ".showAccountManagerView");
        HostSupport.settle(1000);
        click("Contact customer service");
        click("Faq");
        // The FAQ opened from customer service must be reported to the game as event 4001 through
        // onAccountManagerCallback.
        HostSupport.waitFor("[d] onAccountManagerCallback[{\"eventCode\":4001", 5000);

        // A unique uid lets the sns id assert tell this binding apart from earlier ones.
        AccountJobsTest.TestSocial.uid = "m" + System.nanoTime();
        click("Account bind or unbind");
        click("Bind"); // the last row: Google
        HostSupport.waitFor("[d] onBindAccountSuccess", 5000);
        assertEquals("gp:" + AccountJobsTest.TestSocial.uid, session().getSnsId());

        AccountJobsTest.TestSocial.uid = "n" + System.nanoTime();
        click("Switch account");
        click("Facebook");
        click("Confirm");
        HostSupport.waitFor("[d] onLoginSuccess", 5000);
        // Switching through Facebook logs in the fb account, so the session's sns id must take the
        // new uid.
        assertEquals("fb:" + AccountJobsTest.TestSocial.uid, session().getSnsId());
    }

    /** Logs a KG account in from its login page (1001) as the player fills it. */
    private static void kgLogin(String name) throws Exception {
        // Event 1001 opens the KG login page in a WebView; the first WebView found in any window
        // is taken.
        run(ACCOUNT + ".onKGUIAccountCallback '{\"eventCode\":1001}'");
        WebView page = null;
        for (View root : HostSupport.windows()) page = page != null ? page : HostSupport.find(root, WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(StubBackend.baseUrl() + "/login_client?") && url.contains("type=sdkLogin"));
        // the player fills the page's form; its answer is the result link the window intercepts
        String link;
        // The page is fetched directly with the name appended, and the body it returns is the
        // result link. Passing that link to shouldOverrideUrlLoading acts as the page's redirect,
        // and the flow goes on to the role list request.
        try (InputStream in = new URL(url + "&name=" + name).openStream()) {
            link = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        HostSupport.mark();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        HostSupport.waitFor("/api/rolelist", 5000);
    }

    @Test
    public void kgSocialLoginPageAnswersWithTheAccountItConfirms() throws Exception {
        start();
        newPlayer();
        run(ACCOUNT + ".onUserInfoUpdate '{\"is_sdk_account_manager\":true}'");
        kgLogin("kgp1");
        // The first KG group in the account data must carry the name that was logged in.
        assertEquals("kgp1", KGUIAccount.getInstance().getKGUIAccountData().getKingsGroupsList().get(0).getName());
    }

    private static boolean loading() {
        // A loader is showing exactly while a KGLoadingView window is registered.
        return KGWindowManager.getNativeWindow(KGLoadingView.class) != null;
    }

    @Test
    public void kgManagerClosesItsLoaderAfterAFailedSwitchAndANewGameAndSwitchesRoleOnATap() throws Exception {
        start();
        String first = newPlayer();
        run(ACCOUNT + ".onUserInfoUpdate '{\"is_sdk_account_manager\":true,\"socialTypes\":[\"vk\"]}'");
        kgLogin("kgr" + System.nanoTime());
        run(ACCOUNT + ".showAccountManagerView");
        HostSupport.settle(1000);
        assertTrue(screen(), screen().contains("This role is not bound yet. Bind it to the current KG account."));
        click("One key binding");
        click("Bind");
        HostSupport.waitFor("[d] onBindAccountSuccess", 5000);
        HostSupport.settle(1000);

        // a refused switch shows its error, and the old player stays
        AccountJobsTest.TestSocial.error = ObterexError.LoginFailed;
        click("Switch account");
        click("VK");
        click("Confirm");
        HostSupport.settle(1000);
        assertFalse(loading());
        assertTrue(screen(), screen().contains("Switch account failed"));
        // After the failed switch, the loader must be gone, the error must be shown, and the
        // session must still hold the first player.
        assertEquals(first, session().getFpid());
        click("Confirm");
        run("back");

        // a new game: a new guest, and the loader closes
        click("Start new game");
        click("Sure");
        HostSupport.waitFor("[d] onLoginSuccess", 5000);
        HostSupport.settle(500);
        // Starting a new game must log in a different guest and close the loader.
        assertFalse(loading());
        assertNotEquals(first, session().getFpid());

        // the first player's role is tapped in the reloaded list: 1007 logs it in
        LorlaBexUserData kg = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
        // Event 1006 is sent with the current KG account's uid and token. The role list is
        // reloaded, and the first player's row can then be tapped.
        run(ACCOUNT + ".onKGUIAccountCallback '{\"eventCode\":1006,\"parameters\":{\"kgAccountId\":\"" + kg.getUid()
                + "\",\"kgAccountToken\":\"" + kg.getToken() + "\"}}'");
        HostSupport.settle(1000);
        click("Player " + first);
        click("Confirm");
        HostSupport.waitFor("[d] onLoginSuccess", 5000);
        assertEquals(first, session().getFpid());
        List<StubBackend.Request> sent = StubBackend.received("/client_api.php");
        // Picking a role from this list is sent as a switch_role action, unlike the social_login
        // of the role picker.
        assertEquals("switch_role", sent.get(sent.size() - 1).param("action_type"));
        assertFalse(loading());
        run("back");
    }

    @Test
    public void kgManagerSwitchToVkOpensItsScreenAndBackClosesTheLoaderWithTheFailure() throws Exception {
        HostSupport.start(); // with the served VK client, whose sign-in screen opens in the start
        // The session is cleaned and reopened with delegate d, whose callbacks print as "[d]"
        // lines.
        session().cleanSession();
        run(ACCOUNT + ".setDelegate d");
        run(ACCOUNT + ".openSession");
        String first = newPlayer();
        run(ACCOUNT + ".onUserInfoUpdate '{\"is_sdk_account_manager\":true,\"socialTypes\":[\"vk\"]}'");
        run(ACCOUNT + ".showAccountManagerView");
        click("Switch account");
        click("VK");
        click("Confirm");
        click("Confirm"); // a role bound to no account asks twice
        HostConsole.idle(HostSupport.console(), 500);
        // The "tree" command lists the view tree; a WebView with id webView shows that the VK
        // sign-in screen is open.
        assertTrue(run("tree").contains("WebView #webView"));
        HostSupport.mark();
        run("back");
        HostConsole.idle(HostSupport.console(), 500);
        // Backing out of the VK screen must report onSwitchAccountError with VkException and the
        // first player's fpid, close the loader and show the failure.
        assertTrue(HostSupport.since(), HostSupport.since().contains("[d] onSwitchAccountError[VkException, {fpid=" + first));
        assertFalse(loading());
        assertTrue(screen(), screen().contains("Switch account failed"));
        // The error dialog is confirmed, and back is sent twice to leave the remaining screens.
        click("Confirm");
        run("back");
        run("back");
    }
}
