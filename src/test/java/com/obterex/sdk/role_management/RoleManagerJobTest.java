/*
 * Robolectric tests for the role manager, driven through HostSupport.run commands on FunRole. Each
 * command uses a config built from CONFIG and a user built from USER, and the tests read the view
 * tree that results. show runs init, opens the manager, waits, and returns the command output
 * joined with HostSupport.since. root measures and lays out the decor at 1280x720 so that text and
 * role can search a laid-out tree. The tests cover roles loaded from the API with each button's
 * callback, a failed connection with retry, refused and empty answers, and an answer that arrives
 * before the list is attached.
 */
package com.obterex.sdk.role_management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.host.HostActivity;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.obterex.host.backend.NoticeRoutes;
import com.obterex.sdk.role_management.bean.FPUser;
import com.obterex.sdk.role_management.view.EmptyView;
import com.obterex.sdk.role_management.view.FPLoadingView;
import com.obterex.sdk.role_management.view.NetWorkErrView;
import com.obterex.sdk.role_management.view.RoleItemView;
import com.obterex.sdk.role_management.view.RoleListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Robolectric measures every line of text 41 px high, so FunTvUtil.autoFitMoreLine only ends for
// buttons at least that high: a landscape screen near the 1332x750 design size.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class RoleManagerJobTest {

    /**
     * This is a command prefix; each use appends a method name and its arguments.
     */
    private static final String ROLE = "com.obterex.sdk.role_management.FunRole.getInstance().";
    /**
     * The first %s is the base URL and the second is the app secret; the stub route at 243
     * encrypts with the same api_key and api_iv, so those values must stay in step.
     */
    private static final String CONFIG = "{\"app_id\":\"2001\",\"base_url\":\"%s\",\"api_iv\":\"demo-role-iv-16b\","
            + "\"api_key\":\"demo-role-key-16\",\"app_secret\":\"%s\",\"pkg_channel\":\"gp\",\"lang\":\"en\"}";
    /**
     * The %s is the session key, which sets what each test gets: "demo-session" loads roles,
     * "old-session" is refused, and "empty-session" has no roles. The test expects account_name
     * "Knight" to appear as text.
     */
    private static final String USER = "{\"fp_uid\":70001,\"session_key\":\"%s\",\"account_name\":\"Knight\",\"fpid\":880002}";

    private HostActivity activity;

    private View root() {
        View decor = activity.getWindow().getDecorView();
        // With the mdpi qualifier, density is 1, so 1280x720 px matches the configured screen.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1280, 720);
        return decor;
    }

    /**
     * Each call lays out the decor again and returns the first TextView whose text is exactly
     * equal, or null.
     */
    private TextView text(String text) {
        for (TextView view : HostSupport.views(root(), TextView.class, true)) {
            if (view.getText().toString().equals(text)) return view;
        }
        return null;
    }

    private RoleItemView role(String name) {
        for (RoleItemView item : HostSupport.views(root(), RoleItemView.class, true)) {
            // The first TextView inside an item is taken as the role name.
            if (HostSupport.views(item, TextView.class, true).get(0).getText().toString().equals(name)) return item;
        }
        return null;
    }

    private String show(String baseUrl, String secret, String session) throws Exception {
        // the adapter caches the scale of the last design size: measure this screen again
        FunSizeAdapter.obtain(1, 1);
        HostSupport.run(ROLE + "init activity " + String.format(CONFIG, baseUrl, secret));
        String out = HostSupport.run(ROLE + "showRoleManager activity " + String.format(USER, session) + " role");
        HostSupport.settle(500);
        // Tests that need no polling rely on the 500 ms settle being long enough for the answer.
        return out + HostSupport.since();
    }

    private void waitForRoles() throws Exception {
        // After 5 s it returns without failing, so the caller's asserts report the missing roles.
        long end = System.currentTimeMillis() + 5000;
        while (role("Arthur") == null && System.currentTimeMillis() < end) HostSupport.settle(50);
    }

    @Test
    public void rolesComeFromTheApiAndEachEntryAnswersItsCallback() throws Exception {
        activity = HostSupport.start();
        show("${backend}", "demo-role-secret", "demo-session");
        waitForRoles();
        List<RoleItemView> items = HostSupport.views(root(), RoleItemView.class, true);
        assertEquals(2, items.size());
        // the logged-in role first, and selected
        assertTrue(items.get(0).isSelected());
        assertEquals("Morgana", HostSupport.views(items.get(0), TextView.class, true).get(0).getText().toString());
        assertNotNull(text("Knight"));

        role("Arthur").performClick();
        text("Switch role").performClick();
        // The role at index 0 was selected, so the switch callback is expected to carry the
        // clicked role's id, 880001.
        String out = HostSupport.waitFor("[role] onSwitchRole[880001, ", 2000);
        HostSupport.settle(200);
        assertTrue(HostSupport.views(root(), RoleListView.class, true).isEmpty());

        show("${backend}", "demo-role-secret", "demo-session");
        waitForRoles();
        text("Switch account").performClick();
        HostSupport.waitFor("[role] onSwitchAccount()", 2000);
        HostSupport.settle(200);

        show("${backend}", "demo-role-secret", "demo-session");
        waitForRoles();
        RoleListView list = HostSupport.views(root(), RoleListView.class, true).get(0);
        // The close button is picked as a clickable ImageView that is a direct child of the list;
        // images nested deeper, such as those in role items, are skipped.
        for (ImageView view : HostSupport.views(list, ImageView.class, true)) {
            if (view.getParent() == list && view.hasOnClickListeners()) view.performClick();
        }
        HostSupport.waitFor("[role] onCancel()", 2000);
        HostSupport.settle(200);
        assertTrue(HostSupport.views(root(), RoleListView.class, true).isEmpty());
        // out is what waitFor returned for the switch, so this checks that switching a role did
        // not also report a cancel.
        assertFalse(out.contains("onCancel"));
    }

    @Test
    public void aNetworkFailureShowsTheErrorViewWhoseRetryLoadsAgain() throws Exception {
        activity = HostSupport.start();
        // Nothing listens on port 1 of the loopback address, so the request fails and the error
        // view is expected.
        show("http://127.0.0.1:1", "demo-role-secret", "demo-session");
        long end = System.currentTimeMillis() + 5000;
        while (HostSupport.views(root(), NetWorkErrView.class, true).isEmpty() && System.currentTimeMillis() < end) HostSupport.settle(50);
        assertEquals(1, HostSupport.views(root(), NetWorkErrView.class, true).size());
        assertNull(text("Switch role"));

        // The manager is re-inited with the working backend before Retry, so the reload is
        // expected to succeed.
        HostSupport.run(ROLE + "init activity " + String.format(CONFIG, "${backend}", "demo-role-secret"));
        text("Retry").performClick();
        waitForRoles();
        assertNotNull(role("Morgana"));
        assertTrue(HostSupport.views(root(), NetWorkErrView.class, true).isEmpty());
        assertNotNull(text("Switch role"));
    }

    @Test
    public void refusedRequestsShowTheErrorViewAndNoRolesTheEmptyView() throws Exception {
        activity = HostSupport.start();
        // an unknown session is answered with an error code
        show("${backend}", "demo-role-secret", "old-session");
        // No polling is needed here, because the refused answer is expected within show's settle.
        assertEquals(1, HostSupport.views(root(), NetWorkErrView.class, true).size());
        // Closing the manager makes the next show start with no list on screen.
        FunRole.getInstance().closeRoleManager();
        HostSupport.settle(200);

        show("${backend}", "demo-role-secret", "empty-session");
        assertEquals(1, HostSupport.views(root(), EmptyView.class, true).size());
        assertTrue(HostSupport.views(root(), NetWorkErrView.class, true).isEmpty());
        assertNull(text("Switch role"));
        FunRole.getInstance().closeRoleManager();
        HostSupport.settle(200);

        // a success whose data has no roles array: no roles either
        StubBackend.route("/rolesapi/get_dw_bind_list", req -> {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("demo-role-key-16".getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("demo-role-iv-16b".getBytes(StandardCharsets.UTF_8)));
            byte[] reply = cipher.doFinal("{\"code\":0,\"msg\":\"success\",\"data\":{}}".getBytes(StandardCharsets.UTF_8));
            return StubBackend.Reply.text(java.util.Base64.getEncoder().encodeToString(reply));
        });
        try {
            show("${backend}", "demo-role-secret", "demo-session");
            assertEquals(1, HostSupport.views(root(), EmptyView.class, true).size());
            // After an empty answer, the loading view must be gone as well as the list empty.
            assertTrue(HostSupport.views(root(), FPLoadingView.class, true).isEmpty());
        } finally {
            // This is in finally, so it runs whether or not the asserts above pass.
            NoticeRoutes.register();
        }
    }

    @Test
    public void anAnswerBeforeTheListIsAttachedLeavesNoSpinner() throws Exception {
        activity = HostSupport.start();
        HostSupport.run(ROLE + "init activity " + String.format(CONFIG, "${backend}", "demo-role-secret"));
        FPUser user = new FPUser();
        user.setSessionKey("demo-session");
        // FunRole's steps, with a fast answer that comes before the view is added
        RoleListView list = RoleListView.create(activity);
        list.setUserData(user);
        RecyclerView roles = HostSupport.find(list, RecyclerView.class);
        long end = System.currentTimeMillis() + 5000;
        while (roles.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) HostSupport.settle(50);
        FunViewManager.showView(list);
        HostSupport.settle(300);
        assertNotNull(role("Arthur"));
        // After attaching, the roles are shown and no spinner is left from the loading that
        // started while the list was detached.
        assertTrue(HostSupport.views(root(), FPLoadingView.class, true).isEmpty());
    }
}
