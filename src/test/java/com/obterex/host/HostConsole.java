package com.obterex.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: the example host activity under Robolectric, with the engine's scripts read as console lines
 * from standard input (stubs/run-host.sh). The main looper runs between lines and while waiting for one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostConsole {

    private static final String EOF = "\u0000eof";

    @Test
    public void console() throws Exception {
        if (!Boolean.getBoolean("host.console")) {
            return; // started by a test run's pattern, not by stubs/run-host.sh: no console to read
        }
        StubBackend.start();
        HostSupport.device();
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Console console = new Console(activity, System.out);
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
        idle(Long.getLong("host.settle.ms", 1500));
        while (true) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            if (line == null) continue;
            if (line.equals(EOF)) break;
            System.out.println("> " + line);
            console.exec(line);
            idle(Long.getLong("host.settle.ms", 1500));
        }
    }

    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(HostConsole.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
