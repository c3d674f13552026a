package com.obterex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Picture;
import android.os.SystemClock;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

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
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

/**
 * The start: the example host activity under Robolectric, with the engine's scripts read as console lines
 * from standard input (stubs/run-host.sh). The main looper runs between lines and while waiting for one, and
 * device time moves on meanwhile. The app's data (shared preferences, files) is kept between starts in KEPT.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostConsole {

    private static final String EOF = "\u0000eof";
    private static final Path KEPT = Paths.get("target/host-data");

    @Test
    public void console() throws Exception {
        if (!Boolean.getBoolean("host.console")) {
            return; // started by a test run's pattern, not by stubs/run-host.sh: no console to read
        }
        StubBackend.start();
        HostSupport.device();
        Path data = RuntimeEnvironment.getApplication().getDataDir().toPath();
        copy(KEPT, data);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Console console = new Console(activity, System.out);
        console.frame = HostSupport::step;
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
        idle(console, Long.getLong("host.settle.ms", 1500));
        while (true) {
            String line = lines.poll();
            idle(console, 0);
            if (line == null) continue;
            if (line.equals(EOF)) break;
            System.out.println("> " + line);
            console.exec(line);
            idle(console, Long.getLong("host.settle.ms", 1500));
        }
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
     * an intent that leaves the app is printed. Alarms whose time has come reach their receivers. Each shown
     * window is drawn, as a device draws a frame: view animations end (a view closed with one detaches).
     */
    static void system(Console console) throws Exception {
        Activity top = console.top();
        for (ShadowActivity.IntentForResult start; (start = shadowOf(top).getNextStartedActivityForResult()) != null; ) {
            ResolveInfo info = top.getPackageManager().resolveActivity(start.intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(top.getPackageName())) {
                System.out.println("[host] started " + start.intent);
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
        for (View root : HostSupport.windows()) {
            if (!root.isShown()) continue;
            Picture frame = new Picture();
            root.draw(frame.beginRecording(root.getWidth(), root.getHeight()));
            frame.endRecording();
        }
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

    /** Lets about ms of device time pass (20 ms at least) while the console does the system's part. */
    static void idle(Console console, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            HostSupport.step();
            try {
                system(console);
            } catch (Exception | LinkageError e) {
                System.out.println("error: " + e); // as a line's call that fails: the console goes on
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(HostConsole.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
