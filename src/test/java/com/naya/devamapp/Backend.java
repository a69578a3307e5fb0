package com.naya.devamapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.StandInServer;

/**
 * Test side of the stand-in backend: one server for the whole run, a fresh data folder per test,
 * and waiting for the app's replies by idling the main looper.
 */
public final class Backend {
    /**
     * One server for the whole run; ports 80 and 443 are bound only on the first start().
     */
    private static StandInServer server;

    private Backend() {
    }

    /** The running server, with a new empty data folder and no recorded requests. */
    public static StandInServer start() {
        try {
            // A new temporary folder on every call, so replies written by an earlier test are
            // never served.
            File data = Files.createTempDirectory("backend").toFile();
            if (server == null) {
                server = new StandInServer(data);
                String ks = System.getProperty("test.tls.keystore");
                // The keystore path comes from test.tls.keystore; when that property is unset,
                // null is passed.
                server.start(System.getProperty("backend.ip", "127.0.0.1"), 80, 443, ks == null ? null : new File(ks), "changeit".toCharArray());
            }
            server.setData(data);
            // Recorded requests are cleared so last() and requests() see only the current test's
            // traffic.
            server.clear();
            dataDir = data;
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static File dataDir;

    /** Serves body for host + path (path starts with /), or for that path's `type` when given. */
    public static void reply(String host, String path, String type, String body) {
        // start() must come first so dataDir is the current folder. Example: host
        // "service.example", path "/api/customer.php", type "login" writes
        // service.example/api/customer.php#login.
        File f = new File(new File(dataDir, host), path + (type == null ? "" : "#" + type));
        f.getParentFile().mkdirs();
        try {
            Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void reply(String host, String path, String body) {
        reply(host, path, null, body);
    }

    /** Idles the main looper until the condition holds; fails after timeoutMs. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before each step, so one that already holds costs only the
        // final idle.
        while (!condition.getAsBoolean()) {
            // The deadline is checked between steps, so a timeout can come about one step late.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            step();
        }
        // One more idle runs whatever was posted by the change that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper for about ms of real time (lets Volley's threads answer). */
    public static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Measured in real time, not looper time, because the replies come from other threads.
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs what is due on the main looper, moving its clock on as much as real time goes. */
    private static void step() {
        // Moves the looper clock 10 ms, then sleeps 10 ms of real time so background threads can
        // post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStarted(long timeoutMs) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's started list, so each intent
        // is returned once; the array carries it out of the lambda.
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                timeoutMs);
        return next[0];
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Intent intent) {
        try {
            // Needs an explicit intent: getComponent() is null for an implicit one, and this line
            // then throws.
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static android.content.SharedPreferences prefs(String name) {
        // The same preference file, by name, that the app itself reads and writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
    }
}
