package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterex.host.HostActivity;
import com.obterex.host.HostSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final String ACCOUNT = "com.obterex.sdk.account.ObterexAccount.getInstance()";

    /** A view with that id in any window shown (popup windows included), or null. */
    static View find(HostActivity activity, String idName) throws Exception {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        View found = null;
        for (Object root : (List<?>) views.get(instance)) {
            View v = ((View) root).findViewById(id);
            if (v != null && v.isShown()) found = v;
        }
        return found;
    }

    static void type(HostActivity activity, String idName, String text) throws Exception {
        ((TextView) find(activity, idName)).setText(text);
    }

    static void click(HostActivity activity, String idName) throws Exception {
        View v = find(activity, idName);
        assertNotNull("no shown view " + idName, v);
        v.performClick();
    }

    private static HostActivity openSession() throws Exception {
        // the device's id (Robolectric leaves it unset)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        HostActivity activity = HostSupport.start();
        ObterexAccount.getInstance().getSession().cleanSession();
        HostSupport.run(ACCOUNT + ".setDelegate d");
        HostSupport.run(ACCOUNT + ".openSession");
        return activity;
    }

    @Test
    public void guestLoginFromTheLoginWindowThenTokenLoginRestoresTheSession() throws Exception {
        HostActivity activity = openSession();
        assertTrue(HostSupport.since(), HostSupport.waitFor("[d] onOpenSession[false]", 5000).length() > 0);
        HostSupport.run(ACCOUNT + ".login");
        click(activity, "fp__account_login_express_button");
        HostSupport.waitFor("[d] onLoginSuccess", 10000);
        String fpid = ObterexAccount.getInstance().getSession().getFpid();
        assertNotNull(fpid);
        assertEquals(null, find(activity, "fp__account_login_express_button"));

        // next start: the cached token logs the same player in
        ObterexAccount.getInstance().getSession().state = ObterexSession.State.Closed;
        HostSupport.run(ACCOUNT + ".openSession");
        HostSupport.waitFor("[d] onLoginSuccess", 10000);
        assertEquals(fpid, ObterexAccount.getInstance().getSession().getFpid());
    }

    @Test
    public void registerThenEmailLoginWithAWrongPasswordShowsTheError() throws Exception {
        HostActivity activity = openSession();
        HostSupport.waitFor("[d] onOpenSession[false]", 5000);
        HostSupport.run(ACCOUNT + ".login");
        click(activity, "fp__account_login_email_clickable");
        click(activity, "fp__account_register_clickable");
        String email = "p" + System.nanoTime() + "@example.com";
        type(activity, "fp__account_register_email_input", email);
        type(activity, "fp__account_register_password_input", "secret1");
        click(activity, "fp__account_register_button");
        HostSupport.waitFor("[d] onLoginSuccess", 10000);
        assertEquals(ObterexAccountType.Email, ObterexAccount.getInstance().getSession().getAccountType());

        HostSupport.run(ACCOUNT + ".logout");
        HostSupport.run(ACCOUNT + ".login");
        click(activity, "fp__account_login_email_clickable");
        type(activity, "fp__account_email_input", email);
        type(activity, "fp__account_password_input", "wrong");
        click(activity, "fp__account_email_login_button");
        HostSupport.settle(1500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Login failed"));
        assertTrue(!ObterexAccount.getInstance().isUserLoggedIn());
    }
}
