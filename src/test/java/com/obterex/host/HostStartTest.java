/*
 * Drives the HostActivity end to end under Robolectric. Each test calls HostSupport.start, which
 * tees System.out, starts StubBackend, uninstalls the SDK, sets up device state, builds a new
 * activity and waits up to 10 s for an install callback line. Tests then send console lines
 * through HostSupport.run and assert on the text those lines print. since() returns only output
 * written after the latest mark, which start and run each reset. Device time moves only inside
 * settle, waitFor, run and HostConsole.idle, so delayed work needs an idle before it is asserted.
 */
package com.obterex.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.premission.PermissionSplashActivity;
import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.utils.ContextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class HostStartTest {

    /**
     * The first start registers the activity as the current one with the SDK and its helper
     * libraries, and sends the app's game_version in the first recorded /api/config request.
     */
    @Test
    public void startInstallsFromTheBackendThenFromTheCachedConfig() throws Exception {
        HostActivity activity = HostSupport.start();
        assertTrue(HostSupport.since(), HostSupport.since().contains("[host] install onSuccess"));
        assertTrue(ObterexSdk.isSdkInstalled());
        assertEquals(activity, KGTools.getActivity());
        assertEquals(activity, FunSdk.getActivity());
        assertEquals(activity, ContextUtils.getCurrentActivity());
        assertEquals("1.0", StubBackend.received("/api/config").get(0).param("game_version"));
        assertEquals("4.7.0", ObterexSdk.getVersionInfo(activity));

        // a second start answers from the cached config, even while the server refuses the game
        System.setProperty("host.app.key", "wrong-key");
        // The finally block clears the key even when start throws, such as the AssertionError from
        // waitFor after 10 s, so later starts in this JVM do not see it.
        try {
            HostSupport.start();
        } finally {
            System.clearProperty("host.app.key");
        }
        // start moved the mark, so this success line comes from the second start alone, not the
        // first.
        assertTrue(HostSupport.since(), HostSupport.since().contains("[host] install onSuccess"));
    }

    @Test
    public void installWithAKeyTheServerRefusesReportsInvalidConfigRequestData() throws Exception {
        System.setProperty("host.app.key", "wrong-key");
        try {
            HostSupport.start();
        } finally {
            System.clearProperty("host.app.key");
        }
        // The same callback line that reports success carries onError and the error's name when
        // install fails.
        assertTrue(HostSupport.since(), HostSupport.since().contains("[host] install onError InvalidConfigRequestData"));
    }

    @Test
    public void consoleShowsTheWindowAndGoesOnAfterABadCall() throws Exception {
        HostSupport.start();
        // tree prints each view with its class and quoted text, so the activity's "game" label
        // shows up as a TextView.
        String tree = HostSupport.run("tree");
        assertTrue(tree, tree.contains("TextView \"game\""));
        // A failing reflective call prints an error line naming the exception instead of throwing.
        // The next lines still run on the same console.
        assertTrue(HostSupport.run("com.obterex.NoSuchClass.call 1").contains("error: java.lang.ClassNotFoundException"));
        assertTrue(HostSupport.run("com.obterex.sdk.ObterexSdk.noSuchMethod").contains("error: java.lang.NoSuchMethodException"));
        assertTrue(HostSupport.run("com.obterex.sdk.ObterexSdk.isSdkInstalled").contains("=> true"));
        assertTrue(HostSupport.run("shot target/host-shot.png").contains("shot target/host-shot.png"));
    }

    @Test
    public void consoleWaitMovesDeviceTimeAndDueAlarmsReachTheirReceiver() throws Exception {
        HostActivity activity = HostSupport.start();
        // Uptime is read before the notification is scheduled, so the later difference counts all
        // device time spent idling.
        long before = SystemClock.uptimeMillis();
        HostSupport.run("new com.obterex.notification.NotificationServiceBridge().sendNotification n Title Body d s 1");
        HostSupport.mark();
        HostConsole.idle(HostSupport.console(), 3000); // device time moves a step a frame: slower on a busy machine
        // At least 1000 ms must pass within the 3000 ms idle. The real-time bound is what limits
        // how far the clock moves.
        assertTrue(SystemClock.uptimeMillis() - before >= 1000);
        assertTrue(HostSupport.since(), HostSupport.since().contains("[host] alarm Intent { act=com.obterex.local.notification.action"));
        // The AlarmManager shadow lists no alarms, so the one that sendNotification scheduled was
        // due within the idle and has been delivered.
        assertTrue(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void startedActivitiesOfTheAppOpenOnTopAndOthersArePrinted() throws Exception {
        HostActivity activity = HostSupport.start();
        Console console = HostSupport.console();
        HostSupport.run("com.lorlabex.tools.unity.UnityBridge.requestDevicePermission {\"permissions\":[2]}");
        HostConsole.idle(console, 1000);
        // The cast succeeds only when the permission splash activity is the console's top activity
        // after the idle.
        PermissionSplashActivity splash = (PermissionSplashActivity) console.top();
        assertTrue(HostSupport.since(), HostSupport.since().contains("[host] started Intent { act=android.content.pm.action.REQUEST_PERMISSIONS"));
        // The denial is sent straight through the result callback, with no dialog. The splash then
        // finishes and hands the top back to the host activity.
        splash.onRequestPermissionsResult(1021, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        HostConsole.idle(console, 300);
        assertEquals(activity, console.top());
        assertTrue(splash.isDestroyed());
        // Once the splash is destroyed, only the host activity's window root remains.
        assertEquals(1, HostSupport.windows().size());

        // a link resolves through the manifest's filters: the crash test link stays in the app, a web one leaves
        HostSupport.run("open fpcrash://com.obterex.kingofavalon");
        HostSupport.run("open https://example.com/");
        HostConsole.idle(console, 300);
        // A link that resolves inside the app prints no started line. A link that leaves the app
        // is printed as a VIEW intent, and the host activity stays on top.
        assertFalse(HostSupport.since(), HostSupport.since().contains("dat=fpcrash"));
        assertTrue(HostSupport.since(), HostSupport.since().contains("[host] started Intent { act=android.intent.action.VIEW"));
        assertEquals(activity, console.top());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clickTapsViewsAsTreeListsThemShotDrawsDialogsAndBackClosesThem() throws Exception {
        HostActivity activity = HostSupport.start();
        List<Integer> picked = new ArrayList<>();
        // Both items read "Buy", so "Buy#2" picks the second one. The listener then records index
        // 1, and tapping an item closes the list.
        AlertDialog list = new AlertDialog.Builder(activity).setItems(new String[]{"Buy", "Buy"}, (d, which) -> picked.add(which)).show();
        // settle lets the dialog attach and lay out before click searches the windows for it.
        HostSupport.settle(100);
        HostSupport.run("click Buy#2");
        assertEquals(List.of(1), picked);
        assertFalse(list.isShowing());

        Button button = new Button(activity);
        button.setId(View.generateViewId());
        button.setOnClickListener(v -> picked.add(9));
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(button).show();
        HostSupport.settle(100);
        // click also accepts a numeric view id, here the generated one.
        HostSupport.run("click " + button.getId());
        assertEquals(List.of(1, 9), picked);
        HostSupport.run("shot target/host-dialog.png");
        Bitmap shot = BitmapFactory.decodeFile("target/host-dialog.png");
        // Under native graphics the shot really draws the dialog, so a corner pixel and the centre
        // pixel differ.
        assertNotEquals(shot.getPixel(2, 2), shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
        // back closes the dialog that sits above the activity.
        HostSupport.run("back");
        assertFalse(dialog.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNoticesSpinnerLeavesOnceItsPageLoadsAndBackClosesTheNotice() throws Exception {
        HostSupport.start();
        HostSupport.run("com.obterex.bridge.FPNoticeUniversalBridge.setGameObject NoticeObj");
        HostSupport.run("com.obterex.bridge.FPNoticeUniversalBridge.init {\"apiUrl\":\"${backend}/notice\",\"appId\":\"1001\"}");
        HostSupport.run("com.obterex.bridge.FPNoticeUniversalBridge.open {\"scene\":\"1\"}");
        // the page loads, the spinner above it is removed while it fades in: the frames end the fade, it detaches
        HostConsole.idle(HostSupport.console(), 800);
        HostSupport.run("back");
        // Closing the notice reports a close callback with code 0 to the game object set earlier.
        assertTrue(HostSupport.since(), HostSupport.since().contains("NoticeObj.FPSDKNoticeUniversalCallback {\"code\":0,\"type\":\"close\""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backGoesToTheDialogAboveItsActivity() throws Exception {
        HostSupport.start();
        Console console = HostSupport.console();
        HostSupport.run("com.obterex.sdk.social.ObterexSocial.getInstance().initShareSDK {\"facebook\":{\"app_id\":\"1234567890\",\"client_token\":\"demo-client-token\"}}");
        HostSupport.run("com.obterex.sdk.unity3d.ObterexFacebookWrapper.setGameObject FB");
        // Facebook's request dialog is added before its activity's own window, and lies above it
        HostSupport.run("com.obterex.sdk.unity3d.ObterexFacebookWrapper.sendGameRequest hi");
        HostConsole.idle(console, 1000);
        // back must reach the request dialog, which was added before its activity's window.
        // Closing it reports the error callback to the FB object.
        HostSupport.run("back");
        HostConsole.idle(console, 300);
        assertTrue(HostSupport.since(), HostSupport.since().contains("FB.OnFacebookSendGameRequestError {\"error_code\":8"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void webViewsTakeTheSizeOfTheirLayout() throws Exception {
        HostActivity activity = HostSupport.start();
        HostSupport.run("com.lorlabex.cms.KGCMS.getInstance().initWithConfig x {\"cmsBaseUrl\":\"${backend}/cms\",\"activityBaseUrl\":\"${backend}/cms\",\"anniversaryBaseUrl\":\"${backend}/cms\","
                + "\"activityEntryBaseUrl\":\"${backend}/cms\",\"supportPayChannel\":[\"wechat\"],\"userInfo\":{\"gameId\":\"1001\",\"serverId\":\"9\","
                + "\"gameUid\":\"u1\",\"lang\":\"en\",\"fpid\":\"f1\",\"pkgChannel\":\"gp\",\"gameToken\":\"gt\"}} C");
        // The CMS sends an initActivity message once it is initialised. waitFor fails with the
        // output so far if that takes longer than 5000 ms.
        HostSupport.waitFor("\"type\":\"initActivity\"", 5000);
        HostSupport.run("com.lorlabex.cms.KGCMS.getInstance().sendMessageToCmsSdk x {\"method\":\"showAnniversaryWindow\",\"parameters\":{}}");
        HostConsole.idle(HostSupport.console(), 300);
        // find returns the first WebView in tree order under the activity's decor view.
        WebView web = HostSupport.find(activity.getWindow().getDecorView(), WebView.class);
        // The WebView must fill its parent's width and have a non-zero height, so the layout gave
        // it a real size.
        assertEquals(((View) web.getParent()).getWidth(), web.getWidth());
        assertTrue(web.getHeight() > 0);
    }

    @Test
    public void tapAtAPointWhereTreeSaysAViewLiesReachesItInTheWindowOnTop() throws Exception {
        HostActivity activity = HostSupport.start();
        List<Integer> picked = new ArrayList<>();
        View mark = new View(activity); // a close mark: no text, a generated id, in a pop-up at the screen's corner
        mark.setId(View.generateViewId());
        mark.setOnClickListener(v -> picked.add(1));
        // The pop-up is 200 by 100 and anchored at the bottom-end corner, in a window above the
        // activity.
        new PopupWindow(mark, 200, 100).showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.END, 0, 0);
        HostSupport.settle(100);
        // The regex captures left, top, right and bottom from the tree line for the mark's id.
        Matcher at = Pattern.compile("View #" + mark.getId() + " \\[(\\d+),(\\d+)\\]\\[(\\d+),(\\d+)\\]").matcher(HostSupport.run("tree"));
        assertTrue(at.find());
        // The tap goes to the centre of those bounds. For example, bounds [880,1820][1080,1920]
        // give "tap 980 1870".
        HostSupport.run("tap " + (Integer.parseInt(at.group(1)) + Integer.parseInt(at.group(3))) / 2
                + " " + (Integer.parseInt(at.group(2)) + Integer.parseInt(at.group(4))) / 2);
        assertEquals(List.of(1), picked);
    }

    @Test
    public void swipeScrollsAListAsAFingerDoes() throws Exception {
        HostActivity activity = HostSupport.start();
        ScrollView list = new ScrollView(activity);
        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        // Forty buttons make the content taller than the screen, so the ScrollView has room to
        // scroll.
        for (int i = 0; i < 40; i++) rows.addView(new Button(activity));
        list.addView(rows);
        activity.addContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        HostSupport.settle(100);
        // The finger drags 400 px upward from y 500 to y 100. The check accepts a scroll of 300 or
        // more, short of the full drag.
        HostSupport.run("swipe 300 500 300 100");
        assertTrue(list.getScrollY() >= 300);
    }

    @Test
    public void installGrantsTheManifestsNormalPermissionsOnly() throws Exception {
        HostActivity activity = HostSupport.start();
        // device() grants only the requested permissions whose protection level in the framework
        // manifest is normal, so INTERNET is granted. CAMERA is not granted at install.
        assertEquals(PackageManager.PERMISSION_GRANTED, activity.checkSelfPermission(Manifest.permission.INTERNET));
        assertEquals(PackageManager.PERMISSION_DENIED, activity.checkSelfPermission(Manifest.permission.CAMERA));
    }
}
