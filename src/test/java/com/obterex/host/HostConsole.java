package com.obterex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Picture;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewProvider;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obterex.host.backend.AccountRoutes;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

/**
 * The start: the example host activity under Robolectric, with the engine's scripts read as console lines
 * from standard input (stubs/run-host.sh). The main looper runs between lines and while waiting for one, and
 * device time moves on meanwhile. The app's data (shared preferences, files) is kept between starts in KEPT
 * (after each line, and when the start ends whatever way), the stand-in backend's passport data beside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSupport.Keyboard.class)
public class HostConsole {

    private static final String EOF = "\u0000eof";
    private static final Path KEPT = Paths.get("target/host-data");
    /** The window that had focus at the last frame. */
    private static View focused;

    @Test
    public void console() throws Exception {
        if (!Boolean.getBoolean("host.console")) {
            return; // started by a test run's pattern, not by stubs/run-host.sh: no console to read
        }
        StubBackend.start();
        AccountRoutes.keep(Paths.get("target/host-passport.json"));
        HostSupport.device();
        Path data = RuntimeEnvironment.getApplication().getDataDir().toPath();
        copy(KEPT, data);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Console console = new Console(activity, System.out);
        console.frame = HostSupport::step;
        console.answer = words -> answer(console, words);
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.put(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(EOF);
        }, "console-input");
        reader.setDaemon(true);
        reader.start();
        try {
            idle(console, Long.getLong("host.settle.ms", 1500));
            keep(data);
            while (true) {
                String line = lines.poll();
                idle(console, 0);
                if (line == null) continue;
                if (line.equals(EOF)) break;
                System.out.println("> " + line);
                console.exec(line);
                idle(console, Long.getLong("host.settle.ms", 1500));
                keep(data);
            }
        } finally {
            keep(data); // also when the app crashes
        }
    }

    /** The app's data kept in KEPT, in place of what was kept before. */
    private static void keep(Path data) throws IOException {
        if (Files.isDirectory(KEPT)) {
            try (Stream<Path> old = Files.walk(KEPT)) {
                old.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        copy(data, KEPT);
    }

    /**
     * The system's part, run between lines: an activity of this app that was started opens with that intent
     * (the one below pauses), one that finished closes and its result goes back to the activity that asked;
     * an intent that leaves the app is printed. Alarms whose time has come reach their receivers. When focus
     * moves to a window with no editor focused, the soft keyboard goes. Each shown window, once attached, is
     * drawn, as a device draws a frame: view animations end (a view closed with one detaches); its web views
     * are laid out at their size and their pages finish loading.
     */
    static void system(Console console) throws Exception {
        Activity top = console.top();
        for (ShadowActivity.IntentForResult start; (start = shadowOf(top).getNextStartedActivityForResult()) != null; ) {
            ResolveInfo info = top.getPackageManager().resolveActivity(start.intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(top.getPackageName())) {
                System.out.println("[host] started " + start.intent);
                if (start.requestCode >= 0) console.asked.add(new Object[]{top, start});
                continue;
            }
            Activity open = console.top().getClass().getName().equals(info.activityInfo.name) ? console.top() : null;
            // single task, below other activities of the app (each opened one's caller lies under it): those
            // above it finish (closed below, where it resumes), and it gets the new intent
            int below = open == null && info.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK ? console.opened.size() - 1 : -1;
            while (below >= 0 && !console.opened.get(below)[1].getClass().getName().equals(info.activityInfo.name)) below--;
            if (below >= 0) {
                for (int i = below; i < console.opened.size(); i++) ((Activity) console.opened.get(i)[0]).finish();
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent((Activity) console.opened.get(below)[1], start.intent);
                continue;
            }
            if (open != null && info.activityInfo.launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
                // single top or single task, already on top: it gets the new intent
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(open);
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(open, start.intent);
                InstrumentationRegistry.getInstrumentation().callActivityOnResume(open);
                continue;
            }
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(top);
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, start.intent);
            // started for a result, it knows the activity that asked (getCallingActivity), as on a device
            if (start.requestCode >= 0) shadowOf(controller.get()).setCallingActivity(top.getComponentName());
            controller.setup();
            console.opened.add(new Object[]{controller.get(), top, controller, start});
            top = console.top();
        }
        for (int i = console.opened.size() - 1; i >= 0; i--) {
            Object[] row = console.opened.get(i);
            ActivityController<?> controller = (ActivityController<?>) row[2];
            if (!controller.get().isFinishing()) continue;
            console.opened.remove(i);
            Activity caller = (Activity) row[1];
            ShadowActivity.IntentForResult start = (ShadowActivity.IntentForResult) row[3];
            ShadowActivity shadow = shadowOf(controller.get());
            controller.pause().stop().destroy();
            if (start.requestCode >= 0) shadowOf(caller).receiveResult(start.intent, shadow.getResultCode(), shadow.getResultIntent());
            if (caller == console.top()) InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
        }
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowOf(alarms).getScheduledAlarms())) {
            // RTC times are the wall clock the SDK reads, elapsed times the device's
            boolean rtc = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime > (rtc ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) continue;
            alarms.cancel(alarm.operation);
            if (alarm.interval > 0) alarms.setRepeating(alarm.type, alarm.triggerAtTime + alarm.interval, alarm.interval, alarm.operation);
            System.out.println("[host] alarm " + shadowOf(alarm.operation).getSavedIntent());
            alarm.operation.send();
        }
        // focus goes to the top shown window that takes it: when it moves to one whose focused view is no editor
        // (also when the window of the input is gone), the device's keyboard goes
        View focus = null;
        for (View root : console.roots()) {
            int flags = ((WindowManager.LayoutParams) root.getLayoutParams()).flags;
            if (root.isShown() && (flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) focus = root;
        }
        InputMethodManager imm = RuntimeEnvironment.getApplication().getSystemService(InputMethodManager.class);
        View editor = focus == null ? null : focus.findFocus();
        if (focus != focused && shadowOf(imm).isSoftInputVisible() && (editor == null || !editor.onCheckIsTextEditor())) {
            imm.toggleSoftInput(0, 0);
        }
        focused = focus;
        for (View root : HostSupport.windows()) {
            if (!root.isShown() || !root.isAttachedToWindow()) continue; // framed once attached (its first traversal), not once removed
            for (WebView web : HostSupport.views(root, WebView.class, false)) layOut(web);
            Picture frame = new Picture();
            Console.draw(root, frame.beginRecording(root.getWidth(), root.getHeight()));
            frame.endRecording();
        }
    }

    /** A web view's provider as the host hands it on: its view delegate takes the frame of each layout. */
    interface Framed {
    }

    /**
     * A device's web view takes the frame its layout gives it through its provider's view delegate, which
     * Robolectric's provider answers with nothing (the view stays 0x0): the delegate's setFrame sets it.
     * Its pages finish loading, as a device's do (after an error too): the page it asked for and later ones.
     */
    static void layOut(WebView web) throws Exception {
        Field field = WebView.class.getDeclaredField("mProvider");
        field.setAccessible(true);
        Object provider = field.get(web);
        if (provider instanceof Framed) return;
        WebView.PrivateAccess access = web.new PrivateAccess();
        Object delegate = ((WebViewProvider) provider).getViewDelegate();
        Object framing = Proxy.newProxyInstance(HostConsole.class.getClassLoader(), new Class<?>[]{WebViewProvider.ViewDelegate.class},
                (proxy, method, args) -> method.getName().equals("setFrame")
                        ? access.super_setFrame((int) args[0], (int) args[1], (int) args[2], (int) args[3]) : method.invoke(delegate, args));
        field.set(web, Proxy.newProxyInstance(HostConsole.class.getClassLoader(), new Class<?>[]{WebViewProvider.class, Framed.class},
                (proxy, method, args) -> method.getName().equals("getViewDelegate") ? framing : method.invoke(provider, args)));
        web.requestLayout();
        ShadowWebView shadow = shadowOf(web);
        shadow.performSuccessfulPageLoadClientCallbacks();
        if (shadow.getWebViewClient() != null && shadow.getLastLoadedUrl() != null) {
            shadow.getWebViewClient().onPageStarted(web, shadow.getLastLoadedUrl(), null);
            shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        }
    }

    /**
     * The system's or another app's answer to the last request asked of it, as a console line: `allow` or
     * `deny` the permissions the system's dialog asks for (granted or denied, the result goes back through
     * onRequestPermissionsResult), `result CODE [URI]` for another app started for a result (OK, CANCELED
     * or a number; the URI as the result's data; a crop answers with the picture cropped).
     */
    static void answer(Console console, List<String> words) {
        boolean permission = !words.get(0).equals("result");
        for (int i = console.asked.size() - 1; i >= 0; i--) {
            Activity caller = (Activity) console.asked.get(i)[0];
            ShadowActivity.IntentForResult start = (ShadowActivity.IntentForResult) console.asked.get(i)[1];
            if (permission != PackageManager.ACTION_REQUEST_PERMISSIONS.equals(start.intent.getAction())) continue;
            console.asked.remove(i);
            Intent data = new Intent();
            int code = Activity.RESULT_OK;
            if (permission) {
                String[] names = start.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                int[] results = new int[names.length];
                boolean allow = words.get(0).equals("allow");
                Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
                HostSupport.notifications();
                data.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            } else {
                String what = words.size() > 1 ? words.get(1) : "OK";
                code = what.equals("OK") ? Activity.RESULT_OK : what.equals("CANCELED") ? Activity.RESULT_CANCELED : Integer.parseInt(what);
                if (words.size() > 2) data.setData(Uri.parse(words.get(2)));
                if (code == Activity.RESULT_OK && "com.android.camera.action.CROP".equals(start.intent.getAction())) {
                    // the device's crop app: the picture at the size asked for, in the result
                    Bitmap picture;
                    try (InputStream in = caller.getContentResolver().openInputStream(start.intent.getData())) {
                        picture = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    data.putExtra("data", Bitmap.createScaledBitmap(picture, start.intent.getIntExtra("outputX", picture.getWidth()),
                            start.intent.getIntExtra("outputY", picture.getHeight()), true));
                }
            }
            shadowOf(caller).receiveResult(start.intent, code, data);
            return;
        }
        throw new IllegalStateException("no request waits for " + words.get(0));
    }

    /** Copies a folder's tree into another, as far as it exists. */
    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Lets ms of device time pass (20 ms at least), and as much real time, while the console does the system's part. */
    public static void idle(Console console, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms, steps = ms / 20;
        do {
            HostSupport.step();
            try {
                system(console);
            } catch (Exception | LinkageError e) {
                System.out.println("error: " + e); // as a line's call that fails: the console goes on
            }
            Thread.sleep(20);
        } while (--steps > 0 || System.currentTimeMillis() < end);
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(HostConsole.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
