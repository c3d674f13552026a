package com.obterex.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.luck.picture.lib.R;
import com.luck.picture.lib.basic.PictureCommonFragment;
import com.luck.picture.lib.entity.LocalMedia;
import com.obterex.sdk.ObterexSdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts the example host under Robolectric for a test, runs console lines and reads what they print. */
public final class HostSupport {

    /**
     * Everything printed since the first start in this JVM; mark is a character offset into its
     * text, and since() is the text after it.
     */
    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
    private static PrintStream tee;
    private static Console console;
    private static int mark;
    private static final Duration STEP = Duration.ofMillis(20);

    private HostSupport() {
    }

    /** A fresh install of the SDK in a new host activity, against the stand-in backend. */
    public static HostActivity start() throws Exception {
        // The tee is installed only once per JVM. A second tee would wrap the first, and every
        // byte would reach OUTPUT twice.
        if (tee == null) {
            PrintStream real = System.out;
            tee = new PrintStream(new java.io.OutputStream() {
                @Override
                public void write(int b) {
                    // Background threads print while the test thread reads through mark() and
                    // since(), so writes and reads share this lock.
                    synchronized (OUTPUT) {
                        OUTPUT.write(b);
                    }
                    real.write(b);
                }
            }, true);
            System.setOut(tee);
        }
        // The stub backend starts and the SDK is uninstalled before the activity is built, so that
        // activity's setup does a fresh install.
        StubBackend.start();
        ObterexSdk.uninstall();
        // The mark is set before the activity prints, so the wait below sees only this start's
        // install line and not one left by an earlier test.
        mark();
        // The device must be set up before setup() runs, because the install reads the ANDROID_ID,
        // the permissions and the notification state.
        device();
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        console = new Console(activity, System.out);
        // Console frames step the main looper in the same 20 ms slices as settle() and waitFor().
        console.frame = HostSupport::step;
        console.answer = words -> HostConsole.answer(console, words);
        waitFor("[host] install on", 10000);
        return activity;
    }

    /**
     * What a device has and Robolectric's JVM lacks: an ANDROID_ID, the media store's pictures, the VM name
     * Retrofit reads, and the manifest's normal permissions, granted at install (notifications off until
     * POST_NOTIFICATIONS is granted).
     */
    static void device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives every start the same device identity.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // the media store with the device's pictures
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // the soft keyboard: shown or hidden, the windows are laid out again (see Keyboard)
        shadowOf(app.getSystemService(InputMethodManager.class)).setSoftInputVisibilityHandler(shown -> {
            try {
                // The handler cannot throw checked exceptions, so a failure to read the windows is
                // rethrown unchecked.
                for (View root : windows()) root.requestLayout();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // normal (not runtime) permissions, as the framework's manifest defines them
        List<String> asked = Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        XmlResourceParser framework = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
        String android = "http://schemas.android.com/apk/res/android";
        for (int e; (e = framework.next()) != XmlResourceParser.END_DOCUMENT; ) {
            // The base protection level is kept in the low bits and flags sit above it, so the
            // value is masked. A missing attribute reads as 0, which is PROTECTION_NORMAL.
            if (e == XmlResourceParser.START_TAG && framework.getName().equals("permission")
                    && asked.contains(framework.getAttributeValue(android, "name"))
                    && (framework.getAttributeIntValue(android, "protectionLevel", 0)
                    & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) {
                shadowOf(app).grantPermissions(framework.getAttributeValue(android, "name"));
            }
        }
        // POST_NOTIFICATIONS is a runtime permission, so the loop never grants it, and a fresh
        // start has notifications off.
        notifications();
        // on a device Retrofit picks its Android platform (answers on the main thread) from the VM name
        String vm = System.getProperty("java.vm.name");
        // Class.forName initializes the class while the name reads Dalvik. The finally block
        // restores the real name even if loading fails.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** The app's notifications on or off as POST_NOTIFICATIONS is granted or not (target SDK 33+ on Android 13+). */
    static void notifications() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(
                app.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The device's soft keyboard, for a start or test that names this shadow in its config: while an input
     * has it shown it covers the bottom two fifths of the screen, so that every window's visible frame ends
     * above it, as on a device; hidden, the frame is the whole screen again.
     */
    @Implements(className = "com.android.internal.policy.DecorView", isInAndroidSdk = false)
    public static class Keyboard extends ShadowViewGroup {
        @Implementation
        @Override
        protected void getWindowVisibleDisplayFrame(Rect outRect) {
            super.getWindowVisibleDisplayFrame(outRect);
            InputMethodManager imm = RuntimeEnvironment.getApplication().getSystemService(InputMethodManager.class);
            // Integer arithmetic: on an 800 px tall frame, bottom moves up by 320, from 800 to
            // 480.
            if (shadowOf(imm).isSoftInputVisible()) outRect.bottom -= outRect.height() * 2 / 5;
        }
    }

    /** Runs one console line and returns what it printed while the main looper settles. */
    public static String run(String line) throws InterruptedException {
        mark();
        console.exec(line);
        // The looper settles so that replies to requests the line started are printed before the
        // output is read.
        settle(300);
        return since();
    }

    /** Idles the main looper until the output since the last line holds text; fails after ms. */
    public static String waitFor(String text, long ms) throws InterruptedException {
        // The deadline is wall-clock time. Each round lets 20 ms of device time pass and sleeps 20
        // ms of real time.
        long end = System.currentTimeMillis() + ms;
        while (!since().contains(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no \"" + text + "\" within " + ms + " ms in:\n" + since());
            }
            step();
            Thread.sleep(20);
        }
        return since();
    }

    /** Idles the main looper for ms of device time, and as much real time, letting background requests answer. */
    public static void settle(long ms) throws InterruptedException {
        // For 300 ms this makes 15 steps. The loop always runs at least once and goes on until the
        // steps are used up and the real time has passed, so ms under 20 still steps until the
        // deadline.
        long end = System.currentTimeMillis() + ms, steps = ms / 20;
        do {
            step();
            Thread.sleep(20);
        } while (--steps > 0 || System.currentTimeMillis() < end);
    }

    /**
     * Lets 20 ms of device time pass. Frames wait for the clock meanwhile: a view animation that
     * repeats forever (a spinner, also one left on a removed view, which Robolectric keeps stepping
     * unlike a device) would otherwise move the clock on frame by frame and idle() never return.
     */
    static void step() {
        // The choreographer is unpaused in finally, so a failing idle does not leave frames
        // stopped for later steps.
        ShadowChoreographer.setPaused(true);
        try {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
        } finally {
            ShadowChoreographer.setPaused(false);
        }
    }

    /** The console of the last start. */
    public static Console console() {
        return console;
    }

    public static void mark() {
        synchronized (OUTPUT) {
            mark = OUTPUT.toString().length();
        }
    }

    /** What was printed since the last line or mark. */
    public static String since() {
        synchronized (OUTPUT) {
            return OUTPUT.toString().substring(mark);
        }
    }

    /** The views of a type under root (root too), in tree order; shown: only those a player sees. */
    public static <T extends View> List<T> views(View root, Class<T> type, boolean shown) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root) && (!shown || root.isShown())) {
            out.add(type.cast(root));
        }
        // The instanceof check stops the loop at once for leaves; children are added after their
        // parent, in tree order.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) root).getChildAt(i), type, shown));
        }
        return out;
    }

    /** The first view of a type under root (root too), shown or not; null if there is none. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Tree order puts root first when it matches.
        List<T> found = views(root, type, false);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The root views of every window shown: the activity's, then dialogs and pop-ups above it. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        // The list is copied so that windows opened or closed later do not change what the caller
        // is iterating.
        return new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
    }

    /**
     * Picks a picture in the picture selector the SDK started (the activity of started), as a player
     * does: the selector opens, the picture is ticked and the done button tapped; the selector then
     * finishes and leaves the screen.
     */
    public static void pickPicture(Intent started, java.io.File picture) throws Exception {
        // The selector class is the one the started intent names, and it is built with that intent
        // so it sees the SDK's extras.
        ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(FragmentActivity.class), started).setup();
        FragmentActivity selector = controller.get();
        settle(300);
        // The selector's page is expected to be the first fragment, once settle() has let it
        // attach.
        PictureCommonFragment page = (PictureCommonFragment) selector.getSupportFragmentManager().getFragments().get(0);
        page.confirmSelect(LocalMedia.generateLocalMedia(selector, picture.getPath()), false);
        selector.findViewById(R.id.ps_complete_select).performClick();
        settle(300);
        // The selector is taken down through its lifecycle only when it finished, as it would
        // leave the screen on a device.
        if (selector.isFinishing()) controller.pause().stop().destroy();
    }
}
