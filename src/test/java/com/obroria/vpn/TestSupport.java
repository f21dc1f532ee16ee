package com.obroria.vpn;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.obroria.vpn.model.db.AppDatabase;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.listserver.ListServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the list server stand-in, a test WorkManager, a fresh database, waiting. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stub list server on its data files and points the app's list settings at it. */
    public static ListServer listServer() throws Exception {
        return listServer(new File("stubs/data/servers.csv"), new File("stubs/data/vip_servers.json"));
    }

    public static ListServer listServer(File csv, File vipJson) throws Exception {
        ListServer server = new ListServer(csv, vipJson);
        server.start();
        server.pointApp(app());
        return server;
    }

    /** WorkManager as the app's manifest would start it, running work on the calling thread. */
    public static void workManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app(), new Configuration.Builder()
                .setMinimumLoggingLevel(Log.DEBUG).setExecutor(new SynchronousExecutor()).build());
    }

    /** The database singleton outlives a test in Robolectric; each test starts from an empty one. */
    public static void resetDatabase() throws Exception {
        Field field = AppDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        AppDatabase db = (AppDatabase) field.get(null);
        if (db != null) db.close();
        field.set(null, null);
    }

    /** Runs the main looper (and its clock) until the condition holds, for up to ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Runs the main looper for the given time of its clock, letting background work land. */
    public static void settle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
