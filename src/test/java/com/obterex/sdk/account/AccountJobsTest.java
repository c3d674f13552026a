/*
 * Drives the account module through console lines sent to the ObterexAccount singleton, with a
 * delegate named d whose callbacks print as "[d] ...", and checks both the printed callbacks and
 * the session object. Social sign-ins go to TestSocial, registered as the social module, whose
 * static uid and error decide each answer, while the backend's STORE holds accounts and tokens.
 * The session, TestSocial's fields and the backend store are static and outlive a test, so start()
 * resets the module to a logged-out state and tests use nanoTime-based emails and social ids. Most
 * steps call run() and then wait for a callback with waitFor, up to 10 seconds.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Console prefix for the account singleton; unlike the host test's prefix it has no trailing
     * dot, so callers add one.
     */
    private static final String ACCOUNT = "com.obterex.sdk.account.ObterexAccount.getInstance()";

    /** The social module as the account module calls it (Social.login / Social.logout): answers a set user. */
    public static class TestSocial extends BaseModule {
        /**
         * Shared by every test; each social login answers with this id until a test sets another.
         */
        static String uid;
        /**
         * When non-null, the next login fails with this error; start() clears it.
         */
        static ObterexError error;

        @Override
        public void initialize(JSONObject moduleConfig) {
        }

        @Override
        public boolean isHelperEnabled(String helperName) {
            // Reports every helper as enabled.
            return true;
        }

        public void login(Bundle data, ObterexCallback cb) throws Exception {
            // Either answers the error or a user whose token and name are built from uid, e.g. uid
            // "s1" gives access_token "at-s1" and name "N s1".
            if (error != null) cb.onError(error);
            else cb.onSuccess(new JSONObject().put("uid", uid).put("access_token", "at-" + uid).put("name", "N " + uid));
        }

        public void logout(Bundle data) {
        }
    }

    static ObterexSession session() {
        // The singleton's session is the same object in all tests, which is why tests set its
        // state directly.
        return ObterexAccount.getInstance().getSession();
    }

    /** The game starts with no cached session: the module asks for a login. */
    static void start() throws Exception {
        HostSupport.start();
        // Replaces the social module so the account module's Social.login and Social.logout calls
        // reach TestSocial.
        ObterexSdk.enabledModules.put("social", new TestSocial());
        TestSocial.error = null;
        // Drops any cached session left by an earlier test, so openSession must answer false.
        session().cleanSession();
        HostSupport.run(ACCOUNT + ".setDelegate d");
        HostSupport.run(ACCOUNT + ".openSession");
        HostSupport.waitFor("[d] onOpenSession[false]", 5000);
    }

    static String run(String line) throws Exception {
        String out = HostSupport.run(line);
        // Any console line that reports "error: " fails the test at once, instead of a later wait
        // timing out.
        assertFalse(out, out.contains("error: "));
        return out;
    }

    static String call(String call, String expect) throws Exception {
        run(ACCOUNT + "." + call);
        // Returns the output waitFor gathered, so callers can check what came before the expected
        // line.
        return HostSupport.waitFor(expect, 10000);
    }

    private static String dialogMessage() {
        // The latest shown dialog is taken to be an AlertDialog; its standard message view holds
        // the text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String guestLogin() throws Exception {
        // Logs in as a guest and returns the new player's fpid.
        call("login Express", "[d] onLoginSuccess");
        return session().getFpid();
    }

    @Test
    public void guestLoginThenTokenLoginRestoresAndAnInvalidTokenLogsOutAndLogsInAgain() throws Exception {
        start();
        run(ACCOUNT + ".login");
        run("click fp__account_login_express_button");
        HostSupport.waitFor("[d] onLoginSuccess", 10000);
        String fpid = session().getFpid();
        // The login window is gone from the view tree after success.
        assertFalse(run("tree").contains("fp__account_login_express_button"));

        // next start: the cached token logs the same player in
        session().state = ObterexSession.State.Closed;
        call("openSession", "[d] onLoginSuccess");
        assertEquals(fpid, session().getFpid());

        // the server forgot the token: logout, then a login with the same account type
        ((Map<?, ?>) StubBackend.STORE.get("account.tokens")).clear();
        // Closing the session again makes openSession try the cached token, which the server no
        // longer knows.
        session().state = ObterexSession.State.Closed;
        String out = call("openSession", "[d] onLoginSuccess");
        // Both callbacks must appear, with the logout first.
        assertTrue(out, out.indexOf("[d] onLogout") < out.indexOf("[d] onLoginSuccess") && out.contains("[d] onLogout"));
        assertEquals(fpid, session().getFpid());
    }

    @Test
    public void registerThenEmailLoginWithAWrongPasswordShowsTheError() throws Exception {
        start();
        run(ACCOUNT + ".login");
        run("click fp__account_login_email_clickable");
        run("click fp__account_register_clickable");
        // nanoTime makes the address differ from every other one registered in this run.
        String email = "p" + System.nanoTime() + "@example.com";
        run("type fp__account_register_email_input " + email);
        run("type fp__account_register_password_input secret1");
        run("click fp__account_register_button");
        HostSupport.waitFor("[d] onLoginSuccess", 10000);
        assertEquals(ObterexAccountType.Email, session().getAccountType());
        // the session keeps the email, and the welcome pop-up names it
        assertEquals(email, session().getEmail());
        assertTrue(run("tree").contains("Welcome, " + email));

        call("logout", "[d] onLogout");
        run(ACCOUNT + ".login");
        run("click fp__account_login_email_clickable");
        run("type fp__account_email_input " + email);
        run("type fp__account_password_input wrong");
        run("click fp__account_email_login_button");
        // The wrong password is refused asynchronously; a second of settling lets the error dialog
        // appear.
        HostSupport.settle(1000);
        assertTrue(dialogMessage().contains("Login failed"));
        assertFalse(ObterexAccount.getInstance().isUserLoggedIn());
    }

    @Test
    public void socialLoginFromTheLoginWindowGoesThroughSocialLoginAtThePassport() throws Exception {
        start();
        TestSocial.uid = "s" + System.nanoTime();
        run(ACCOUNT + ".login");
        run("click fp__account_login_fb_button");
        HostSupport.waitFor("[d] onLoginSuccess", 10000);
        assertEquals(ObterexAccountType.Facebook, session().getAccountType());
        // A Facebook login stores the social id as "fb:" followed by the uid TestSocial answered.
        assertEquals("fb:" + TestSocial.uid, session().getSnsId());
        // The last request the backend received at /client_api.php carries method social_login.
        assertEquals("social_login", StubBackend.received("/client_api.php").get(StubBackend.received("/client_api.php").size() - 1)
                .param("method"));

        // the social sign-in is refused: the login window shows the error
        call("logout", "[d] onLogout");
        // TestSocial now calls onError, so the Facebook button ends in an error dialog rather than
        // a login.
        TestSocial.error = ObterexError.LoginFailed;
        run(ACCOUNT + ".login");
        run("click fp__account_login_fb_button");
        assertTrue(dialogMessage().contains("Login failed"));
        assertFalse(ObterexAccount.getInstance().isUserLoggedIn());
    }

    @Test
    public void bindEmailFromTheWindowAndFacebookByApiThenUnbindBothAndABoundFacebookIsRefused() throws Exception {
        start();
        String fpid = guestLogin();
        run(ACCOUNT + ".bind");
        // The bind window shows the current player's fpid.
        assertTrue(run("tree").contains(fpid));
        // the window shows at its layout's width (320dp, mdpi)
        List<View> windows = HostSupport.windows();
        // The last entry of the window list is the bind window just opened.
        assertEquals(320, windows.get(windows.size() - 1).getWidth());
        run("click fp__account_bind_email_clickable");
        String email = "b" + System.nanoTime() + "@example.com";
        run("type fp__account_bind_email_input " + email);
        run("type fp__account_bind_password_input pw1");
        run("click fp__account_bind_email_button");
        HostSupport.waitFor("[d] onBindAccountSuccess", 10000);
        assertEquals(fpid, session().getFpid());
        // the bind windows close; the session keeps the bound email, which unbind takes
        assertFalse(run("tree").contains("fp__account_bind"));
        call("unbind Email", "[d] onUnbindAccountSuccess");
        // Unbinding the only bound email leaves a guest account.
        assertEquals(ObterexAccountType.Express, session().getAccountType());

        TestSocial.uid = "f" + System.nanoTime();
        // Binding by API uses the new uid, so snsId becomes "fb:" plus it.
        call("bind Facebook", "[d] onBindAccountSuccess");
        assertEquals("fb:" + TestSocial.uid, session().getSnsId());
        call("unbind Facebook", "[d] onUnbindAccountSuccess");
        assertEquals(ObterexAccountType.Express, session().getAccountType());

        // a new player (the bind window shows that player's ID) binds that Facebook account there; the next is refused
        call("logout", "[d] onLogout");
        // A fresh guest, whose id the bind window must show.
        call("createNewExpressAccount", "[d] onLoginSuccess");
        run(ACCOUNT + ".bind");
        assertTrue(run("tree").contains("Your ID: " + session().getFpid()));
        run("click fp__account_bind_fb_small_button");
        HostSupport.waitFor("[d] onBindAccountSuccess", 10000);
        assertFalse(run("tree").contains("fp__account_bind"));
        call("logout", "[d] onLogout");
        // uid is unchanged, so this second guest tries the Facebook account the previous guest
        // bound and gets FacebookAccountBoundToOther.
        call("createNewExpressAccount", "[d] onLoginSuccess");
        call("bind Facebook", "[d] onBindAccountError[FacebookAccountBoundToOther]");
    }

    @Test
    public void switchAccountLogsInTheNewAccountAndAFailedSwitchRestoresTheOldSession() throws Exception {
        start();
        String guest = guestLogin();
        TestSocial.uid = "w" + System.nanoTime();
        // Switching first logs out the guest, then logs in the Facebook account, which has a
        // different fpid.
        String out = call("switchAccount Facebook", "[d] onLoginSuccess");
        assertTrue(out, out.contains("[d] onLogout"));
        String switched = session().getFpid();
        assertNotEquals(guest, switched);

        TestSocial.error = ObterexError.UserCanceledAction;
        // A canceled switch reports the error with the still-current session, whose fpid is the
        // switched one.
        call("switchAccount GooglePlus", "[d] onSwitchAccountError[UserCanceledAction, {fpid=" + switched);
        assertTrue(ObterexAccount.getInstance().isUserLoggedIn());
        assertEquals(ObterexAccountType.Facebook, session().getAccountType());
    }

    @Test
    public void changeAndResetPasswordFromTheirWindowsAndTheApi() throws Exception {
        start();
        String email = "c" + System.nanoTime() + "@example.com";
        // Registering through the API also logs the player in, with old1 as password.
        call("register " + email + " old1", "[d] onLoginSuccess");
        run("com.obterex.sdk.account.views.WindowManager.getInstance().showUserCenter");
        run("click fp__account_user_center_change_password_button");
        run("type fp__account_old_password_input old1");
        run("type fp__account_new_password_input new1");
        run("click fp__account_change_password_button");
        HostSupport.settle(1000);
        assertEquals("Your password has been changed.", dialogMessage());
        // The API change goes from new1 to new2, which the login at the end uses.
        run(ACCOUNT + ".changePassword new1 new2");
        HostSupport.settle(1000);

        call("logout", "[d] onLogout");
        run(ACCOUNT + ".login");
        run("click fp__account_login_email_clickable");
        run("click fp__account_forgot_password_clickable");
        run("type fp__account_reset_email_input " + email);
        run("click fp__account_reset_password_button");
        // The backend prints a line when it sends the reset mail; the dialog follows shortly
        // after.
        HostSupport.waitFor("[backend] password reset mail for " + email, 5000);
        HostSupport.settle(500);
        assertEquals("A password reset email has been sent.", dialogMessage());
        // An address the backend does not know gives EmailNotFound; a known one gives a pending
        // reset.
        call("resetPassword nobody@example.com", "[d] onResetPasswordError[EmailNotFound]");
        call("resetPassword " + email, "[d] onResetPasswordPending");

        // back on the email login window: the password changed twice
        run("type fp__account_email_input " + email);
        run("type fp__account_password_input new2");
        run("click fp__account_email_login_button");
        HostSupport.waitFor("[d] onLoginSuccess", 10000);
    }

    @Test
    public void logoutCleanSessionAndTheQueriesAnswerFromThePassport() throws Exception {
        start();
        String fpid = guestLogin();
        TestSocial.uid = "q" + System.nanoTime();
        call("bind Facebook", "[d] onBindAccountSuccess");
        call("getCurrentUserSocialInfo", "[d] onGetCurrentUserSocialInfo[" + fpid
                + ", [{\"social_type\":\"fb\",\"social_id\":\"" + TestSocial.uid + "\"}]]");
        // Asks with a listener named l, whose answer prints as [l] onSuccess.
        String out = call("getAvailableAccountTypes l", "[l] onSuccess");
        assertTrue(out, out.contains("Express") && out.contains("Email") && out.contains("Facebook") && out.contains("LorlaBex"));

        call("logout", "[d] onLogout");
        assertFalse(ObterexAccount.getInstance().isUserLoggedIn());
        // Logout leaves no fpid in the session.
        assertNull(session().getFpid());
        // a new guest has none of the old player's social ids
        call("createNewExpressAccount", "[d] onLoginSuccess");
        assertNotEquals(fpid, session().getFpid());
        assertNull(session().getSnsId());
        // the token logs in again on the next start; cleanSession drops it
        session().state = ObterexSession.State.Closed;
        // The new guest's token is cached, so openSession logs in and answers true.
        call("openSession", "[d] onOpenSession[true]");
        run(ACCOUNT + ".cleanSession");
        session().state = ObterexSession.State.Closed;
        // After cleanSession no token is left and openSession answers false.
        call("openSession", "[d] onOpenSession[false]");
    }

    @Test
    public void switchToTheBoundAccountAndTheAccountMismatchWindowCancelThenContinue() throws Exception {
        start();
        String a = "a" + System.nanoTime();
        TestSocial.uid = a;
        // Logs in with the Facebook account a and keeps its player's fpid.
        call("login Facebook", "[d] onLoginSuccess");
        String first = session().getFpid();
        call("logout", "[d] onLogout");

        // another Facebook account answers: the mismatch window; cancel signs in to Facebook again
        run(ACCOUNT + ".needSocialReLogin");
        // TestSocial now answers with a different account b, which causes the mismatch window.
        TestSocial.uid = "b" + System.nanoTime();
        run("click fp__account_bound_login_button");
        run("click fp__account_bound_switch_account_button");
        HostSupport.waitFor("[d] onLoginSuccess", 10000);
        assertNotEquals(first, session().getFpid());

        // continue logs in with the Facebook account that answered
        call("logout", "[d] onLogout");
        run(ACCOUNT + ".needSocialReLogin");
        // The answering account is a again, so continuing reaches the first player.
        TestSocial.uid = a;
        run("click fp__account_bound_login_button");
        run("click fp__account_bound_use_current_account_button");
        HostSupport.waitFor("[d] onLoginSuccess", 10000);
        assertEquals(first, session().getFpid());
    }
}
