/*
 * Exercises the tools bridge of a hosted game under Robolectric. Each test starts the host
 * activity, sends text commands through HostSupport, and checks two things: the intents the bridge
 * starts and the callback lines it prints back to the game object named in setUp. Robolectric only
 * records started activities, so the tests take the next started intent from the shadow, build
 * that activity from it, and feed it results or permission answers by hand. Output is checked by
 * marking the console and reading what was printed since, or by waiting for a given text.
 */
package com.lorlabex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerProperties;
import com.lorlabex.tools.image_picker.ImageImportActivity;
import com.lorlabex.tools.premission.PermissionSplashActivity;
import com.lorlabex.tools.webview.SdkWebView;
import com.obterex.host.HostActivity;
import com.obterex.host.HostSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ToolsBridgeTest {
    /**
     * Ends with a dot so that a method name and its space-separated arguments can be appended
     * directly, as in BRIDGE + "selectPicture 0 64 48".
     */
    private static final String BRIDGE = "com.lorlabex.tools.unity.UnityBridge.";
    /**
     * Recreated before every test; its shadow records each intent the bridge starts.
     */
    private HostActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = HostSupport.start();
        // Every callback asserted below begins with "Tools.", the name set here, so this must run
        // before any other bridge command.
        HostSupport.run(BRIDGE + "setGameObject Tools");
    }

    private void grant(String... permissions) {
        // Granting on the application's shadow makes checks made through the activity's context
        // see the permissions as held; any permission not listed stays denied, which the
        // permission test depends on.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void selectPicturePicksCropsAndAnswersThePath() throws Exception {
        // With the media, storage and camera permissions already held, the next started activity
        // is expected to be the picker itself.
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The last two arguments are the crop size; the crop intent asserted later must carry
        // outputX 64 and outputY 48.
        HostSupport.run(BRIDGE + "selectPicture 0 64 48");
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageImportActivity.class.getName(), start.getComponent().getClassName());

        // setup() drives the picker through create, start and resume, and by then it must have
        // started its ACTION_PICK intent for a result.
        ImageImportActivity picker = Robolectric.buildActivity(ImageImportActivity.class, start).setup().get();
        ShadowActivity shadow = shadowOf(picker);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A real 200 by 100 PNG is written to the cache so that the picked Uri points at a file
        // that can be decoded.
        File source = new File(activity.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file Uri is returned as the pick result; the crop intent that follows must take its
        // data from the package's ".kg.tools.fileprovider" authority and not from the raw file
        // Uri.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(64, crop.getIntExtra("outputX", 0));
        assertEquals(48, crop.getIntExtra("outputY", 0));
        assertEquals(activity.getPackageName() + ".kg.tools.fileprovider", crop.getData().getAuthority());

        // Marking before the crop result means since() holds only what the final callback printed.
        HostSupport.mark();
        // The cropped bitmap comes back in the "data" extra, at the 64 by 48 size that was asked
        // for.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        String out = HostSupport.since();
        assertTrue(out, out.contains("Tools.nativeKGToolsCallback /"));
        // 28 is the length of "Tools.nativeKGToolsCallback " (27 characters plus the space); the
        // path is the first whitespace-separated token after it.
        String path = out.substring(out.indexOf("Tools.nativeKGToolsCallback ") + 28).trim().split("\\s")[0];
        assertTrue(path, path.endsWith("image_import/temp.jpg") && new File(path).length() > 0);
        // After answering the game, the picker must finish itself.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void cancelledPickAnswersAnEmptyPath() throws Exception {
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HostSupport.run(BRIDGE + "selectPicture 0 64 64");
        ImageImportActivity picker = Robolectric.buildActivity(ImageImportActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        HostSupport.mark();
        // A cancelled pick with no result data must still answer the game.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // An empty path argument may print as the callback name followed by a newline, or as
        // output that ends right at the name, so either form passes.
        assertTrue(HostSupport.since(), HostSupport.since().contains("Tools.nativeKGToolsCallback \n")
                || HostSupport.since().trim().endsWith("Tools.nativeKGToolsCallback"));
    }

    @Test
    public void devicePermissionsAnswerDeniedThenGranted() throws Exception {
        // The check prints "=> false" while CAMERA is not held; once CAMERA is granted, the same
        // query prints "=> true".
        assertTrue(HostSupport.run(BRIDGE + "hasDevicePermission [2]").contains("=> false"));
        HostSupport.run(BRIDGE + "requestDevicePermission {\"permissions\":[2]}");
        // Advancing the main looper 600 ms lets work posted by the request run before the started
        // intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionSplashActivity.class.getName(), ask.getComponent().getClassName());
        PermissionSplashActivity splash = Robolectric.buildActivity(PermissionSplashActivity.class, ask).setup().get();
        HostSupport.mark();
        // Calling onRequestPermissionsResult directly replays a denied system answer without a
        // dialog; the game hears the result keyed by the requested code, with 2 for this denial.
        splash.onRequestPermissionsResult(1021, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(HostSupport.since(), HostSupport.since().contains("Tools.nativeKGToolsPermissionsResult {\"2\":2}"));

        grant(Manifest.permission.CAMERA);
        assertTrue(HostSupport.run(BRIDGE + "hasDevicePermission [2]").contains("=> true"));
        // With CAMERA already held, the result appears in this command's own output, this time
        // with value 1.
        String out = HostSupport.run(BRIDGE + "requestDevicePermission {\"permissions\":[2]}");
        assertTrue(out, out.contains("Tools.nativeKGToolsPermissionsResult {\"2\":1}"));
    }

    @Test
    public void storeDeepLinkEmailAndAlbumCallsStartWhatTheGameAsked() throws Exception {
        assertTrue(HostSupport.run(BRIDGE + "isSupportedInAppReview").contains("=> true"));
        HostSupport.run(BRIDGE + "openAppStore");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        // The store intent must target the Play Store package and open the details page of this
        // app's own package.
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(), store.getDataString());

        // The arguments are the target package, the link and a flag; only the link carried as
        // intent data is checked.
        HostSupport.run(BRIDGE + "openAppForDeepLink com.other.game otherGame://open/123 true");
        Intent deepLink = shadowOf(activity).getNextStartedActivity();
        assertEquals("otherGame://open/123", deepLink.getDataString());

        // Quoted arguments keep their spaces, and the escaped \n in the body must arrive in
        // EXTRA_TEXT as a real newline.
        assertTrue(HostSupport.run(BRIDGE + "sendEmail help@game.example 'Hi there' 'line1\\nline2'").contains("=> true"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("line1\nline2", mail.getStringExtra(Intent.EXTRA_TEXT));

        // saving to the album asks for storage first; refused, the game hears code 1
        HostSupport.run(BRIDGE + "savePicture2Album " + new File(activity.getCacheDir(), "shot.jpg").getPath());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        Intent ask = shadowOf(activity).getNextStartedActivity();
        PermissionSplashActivity splash = Robolectric.buildActivity(PermissionSplashActivity.class, ask).setup().get();
        HostSupport.mark();
        // The test answers with exactly the permissions the splash asked for, so it does not
        // depend on which storage permissions the save needs on this SDK level.
        String[] asked = splash.permissionParam.getAndroidPermissions();
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(1021, asked, denied);
        // A refused storage request reaches the game as code 1 with the message "no permission".
        assertTrue(HostSupport.since(), HostSupport.since().contains("Tools.nativeKGToolsSavePictureCallback {\"code\":1,\"message\":\"no permission\"}"));
    }

    @Test
    public void dataHandlerBiSenderAndResourceLookupsAnswerTheGame() throws Exception {
        // The value is stored before any handler exists; setting the handler must at once report
        // it under its key, along with callback_key.
        HostSupport.run("com.lorlabex.tools.unity.KGUnityHelper.updateData gold 120");
        String out = HostSupport.run(BRIDGE + "setUpdateNativeDataHandler gold");
        assertTrue(out, out.contains("Tools.nativeKGToolsUpdateDataCallback {\"callback_key\":\"gold\",\"gold\":\"120\"}"));
        // Once the handler is set, each later update is pushed again, here with the new value 130.
        out = HostSupport.run("com.lorlabex.tools.unity.KGUnityHelper.updateData gold 130");
        assertTrue(out, out.contains("\"gold\":\"130\""));

        HostSupport.run(BRIDGE + "setBiCallback BiObject onBi");
        out = HostSupport.run("com.lorlabex.tools.bi_helper.BiHelper.sendBi {\"event\":\"level_up\"}");
        // BI payloads are passed unchanged to the object and method registered with setBiCallback.
        assertTrue(out, out.contains("BiObject.onBi {\"event\":\"level_up\"}"));
        HostSupport.run(BRIDGE + "setAppsflyerAppId af-sender");
        // The id given to the bridge must land in AppsFlyerProperties under APP_ID.
        assertEquals("af-sender", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_ID));

        // The lookup for "app_name" must answer with the host's label text.
        assertTrue(HostSupport.run(BRIDGE + "findImplClassPath app_name").contains("=> Obterex SDK host"));
    }

    @Test
    public void webWindowPostsJsDataShowsTheErrorPageAndCloses() throws Exception {
        assertTrue(HostSupport.run(BRIDGE + "isCoverNativeView").contains("=> false"));
        // The arguments are the URL, an options object with show_loading set to 1, and the object
        // and method (Web, onWeb) that get the page's callbacks.
        HostSupport.run("com.lorlabex.tools.webview.bridge.WebViewBridge.openUrl ${backend}/web/page {\"show_loading\":1} Web onWeb");
        // The window is looked up by its VID in KGWindowManager; having a parent shows it was
        // attached to the view tree.
        SdkWebView window = KGWindowManager.getNativeWindow(SdkWebView.VID);
        assertTrue(window != null && window.getParent() != null);
        assertTrue(HostSupport.run(BRIDGE + "isCoverNativeView").contains("=> true"));

        WebView web = HostSupport.find(window, WebView.class);
        ShadowWebView shadowWeb = shadowOf(web);
        // The interface the page registered as "JsHandler" is called by reflection, the way a page
        // script would call it.
        Object js = shadowWeb.getJavascriptInterface("JsHandler");
        HostSupport.mark();
        java.lang.reflect.Method callSdk = js.getClass().getMethod("callSdk", String.class);
        callSdk.setAccessible(true);
        callSdk.invoke(js, "{\"score\":5}");
        // The callback arrives asynchronously, so the test waits up to 2000 ms for it; the page's
        // data comes back as an escaped JSON string inside {"from":"js","data":...}.
        String out = HostSupport.waitFor("Web.onWeb", 2000);
        assertTrue(out, out.contains("Web.onWeb {\"from\":\"js\",\"data\":\"{\\\"score\\\":5}\"}"));

        // A load error reported to the window's client must switch the page to the bundled error
        // page and report cmd load_failed.
        shadowWeb.getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://page");
        HostSupport.settle(200);
        assertTrue(shadowWeb.getLastLoadedUrl(), shadowWeb.getLastLoadedUrl().startsWith("file:///android_asset/kg_local_html/def_error.html"));
        assertTrue(HostSupport.since().contains("\"cmd\":\"load_failed\""));

        HostSupport.run("com.lorlabex.tools.webview.bridge.WebViewBridge.closeWindow");
        HostSupport.settle(200);
        // After closeWindow settles, the manager must no longer hold a window under the VID.
        assertNull(KGWindowManager.getNativeWindow(SdkWebView.VID));
    }

    @Test
    public void oaidAnswersThroughTheCallback() throws Exception {
        HostSupport.run("com.lorlabex.tools.oaid.OaidHelper.getOaid Oaid");
        // The OAID answer arrives asynchronously; the success line must carry exactly 32 lowercase
        // hex characters in brackets.
        String out = HostSupport.waitFor("[Oaid] onSuccess", 3000);
        assertTrue(out, out.matches("(?s).*\\[Oaid\\] onSuccess\\[[0-9a-f]{32}\\].*"));
    }

    @Test
    public void appStaysInForegroundWhenTheFirstActivityStopsAfterASecondResumed() {
        // the game's second activity forwards its lifecycle too; the first one's stop comes after it resumed
        Activity second = Robolectric.buildActivity(Activity.class).get();
        // The lifecycle is fed by hand in the order a second activity produces. The first pauses,
        // the second is created, started and resumed, and only then does the first stop and get
        // destroyed. The foreground flag must stay true at each step, because a resumed activity
        // remains.
        KGActivityLifecycle lifecycle = KGActivityLifecycle.instance();
        lifecycle.onPaused(activity);
        lifecycle.onCreated(second, null);
        lifecycle.onStarted(second);
        lifecycle.onResumed(second);
        lifecycle.onStopped(activity);
        assertTrue(KGActivityLifecycle.isAppInForeground);
        lifecycle.onDestroyed(activity);
        assertTrue(KGActivityLifecycle.isAppInForeground);
    }
}
