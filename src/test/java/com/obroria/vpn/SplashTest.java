/*
 * Drives the splash screen in Robolectric against the stub list server and an empty database,
 * checking where the VPN lists come from and when MainActivity starts. setUp resets the database
 * singleton and installs a synchronous WorkManager. tearDown stops any server, undoes RxJava
 * scheduler hooks and clears the static logger. Tests either build a real SplashActivity and
 * advance the main looper with waitFor or settle, or drive a SplashPresenter whose proxy view
 * records the names of its calls. The shared preference keys vpn_connected, last_update_2 and
 * app_flavor pick the path, and the helpers write and read rows on the io scheduler.
 */
package com.obroria.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obroria.vpn.model.db.AppDatabase;
import com.obroria.vpn.view.main.MainActivity;
import com.obroria.vpn.view.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import app.logging.LogcatHook;
import app.logging.Logger;
import app.model.ServerModel;
import app.model.VipServerModel;
import app.splash.SplashPresenter;
import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import stubs.listserver.ListServer;

import static com.obroria.vpn.TestSupport.app;
import static com.obroria.vpn.TestSupport.settle;
import static com.obroria.vpn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App start and the splash screen: where the lists come from, and when the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Only some tests start the stub server; when it stays null, tearDown has nothing to stop.
     */
    private ListServer server;

    /**
     * Runs once before the class and again after every test, so a true enabled flag or a non-null
     * context seen in a test can only have been set by that test's own app start.
     */
    @BeforeClass
    public static void forgetLogger() {
        // The logger is static: each test sees only what its own VpnApp.onCreate registered.
        Logger.hooks.clear();
        Logger.enabled = false;
        Logger.context = null;
    }

    @Before
    public void setUp() throws Exception {
        // The reset must come first: otherwise AppDatabase.getInstance would hand back the
        // previous test's instance and its rows.
        TestSupport.resetDatabase();
        // Initialized before any activity is built, so work the app enqueues runs on the calling
        // thread.
        TestSupport.workManager();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
        // Clears scheduler handlers such as the io handler one test installs, which would
        // otherwise reroute io work in later tests.
        RxJavaPlugins.reset();
        forgetLogger();
    }

    @Test
    public void appStartRegistersTheLoggerFromTheManifest() {
        // Robolectric creates the application before the test body, so the logger state checked
        // here is what app start registered.
        assertSame(app(), Logger.context);
        assertTrue(Logger.enabled); // pulp_enabled=true
        assertEquals(1, Logger.hooks.size());
        assertTrue(Logger.hooks.get(0) instanceof LogcatHook);
        Logger.info("SplashTest", "started", null, null);
        // The one LogcatHook writes through android.util.Log, so ShadowLog captures the line under
        // the tag it was logged with.
        assertEquals("started", ShadowLog.getLogsForTag("SplashTest").get(0).msg);
    }

    @Test
    public void vipListIsDownloadedSavedAndMainOpensAfterTheLogo() throws Exception {
        server = TestSupport.listServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        // Main opening needs both the saved list and the finished logo animation, so isAnimEnd
        // must already be true.
        assertTrue(splash.isAnimEnd);
        assertMainOpened(splash);
        assertEquals(2, vipRows().size());
    }

    @Test
    public void connectedReadsTheVipListFromTheDatabase() throws Exception {
        prefs().edit().putBoolean("vpn_connected", true).commit();
        // Any download against this address fails, so reaching main with the local-read message
        // shows the list came from the inserted row.
        ListServer.pointApp(app(), "http://127.0.0.1:1/"); // nothing answers there
        insertVip("7");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        assertMainOpened(splash);
        assertEquals("loading vpn list from your device...", text(splash, R.id.splashServerLog));
    }

    @Test
    public void failedVipDownloadFallsBackToTheFreeCsvList() throws Exception {
        File csv = new File("stubs/data/servers.csv");
        // The CSV is served but the VIP file does not exist, so the VIP download fails and the
        // free CSV list is loaded instead.
        server = TestSupport.listServer(csv, new File("stubs/data/missing.json"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        assertMainOpened(splash);
        // The downloaded list is kept byte for byte as servers.csv in the app's cache directory.
        assertEquals(new String(Files.readAllBytes(csv.toPath())),
                new String(Files.readAllBytes(new File(app().getCacheDir(), "servers.csv").toPath())));
        List<String> names = new ArrayList<>();
        for (ServerModel row : serverRows()) names.add(row.serverName);
        // The short last row of the list is skipped.
        assertEquals(Arrays.asList("public-vpn-101", "public-vpn-102", "public-vpn-103"), names);
        assertTrue(vipRows().isEmpty());
    }

    @Test
    public void vipListTheDatabaseRefusesFallsBackOnceOnTheMainThread() throws Exception {
        File vipJson = new File(app().getCacheDir(), "vip.json");
        // The database refuses a row without an Id, so saving this list fails and the presenter
        // falls back to the free list.
        Files.write(vipJson.toPath(), "[{\"User\":\"u\",\"IP\":\"198.51.100.9\"}]".getBytes()); // no Id
        server = TestSupport.listServer(new File("stubs/data/servers.csv"), vipJson);
        insertServer("db-row");
        // Hours since the epoch, the unit choice() also uses; an age of 0 hours keeps the free
        // list fresh, so the fallback reads db-row instead of downloading.
        prefs().edit().putLong("last_update_2", System.currentTimeMillis() / 3600_000).commit();
        List<String> calls = new CopyOnWriteArrayList<>();
        recordingPresenter(calls).loadVpnServers(false);
        waitFor(() -> calls.contains("showServers")); // the free list, read from the database
        // Gives any late second outcome time to arrive before asserting it did not.
        settle(500);
        assertTrue(vipRows().isEmpty());
        // Not also "saved" (navigateToMain), and no view call from a background thread.
        assertFalse(calls.toString(), calls.contains("navigateToMain"));
        assertFalse(calls.toString(), calls.stream().anyMatch(call -> call.startsWith("off main thread")));
    }

    @Test
    public void leavingTheSplashWhileItLoadsOpensNothing() throws Exception {
        prefs().edit().putBoolean("vpn_connected", true).commit();
        insertVip("7");
        // The database read waits on the io thread until the splash is gone.
        CountDownLatch gone = new CountDownLatch(1);
        ExecutorService ioThread = Executors.newSingleThreadExecutor();
        ioThread.submit(() -> gone.await(10, TimeUnit.SECONDS));
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(ioThread));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The activity is torn down while its read is still queued; countDown then releases it,
        // and settle lets its result reach the main thread.
        splash.pause().stop().destroy();
        gone.countDown();
        settle(1000);
        ioThread.shutdown();
        // No started intent means the result that arrived after destroy opened nothing.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void offlineShowsRetryThatReloadsAndAppFlavorStaysOnSplash() throws Exception {
        server = TestSupport.listServer();
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored after it is removed.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle(1000);
        assertEquals("Something went wrong, try again", text(splash, com.google.android.material.R.id.snackbar_text));
        assertEquals(View.GONE, splash.findViewById(R.id.splashProgress).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Clicking the retry action with the network back shows progress again and runs the normal
        // download through to main.
        find(splash, com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashProgress).getVisibility());
        waitFor(splash::isFinishing);
        assertMainOpened(splash);
        assertEquals(2, vipRows().size());

        // The remote switch keeps the app on the splash with its message, loading nothing.
        prefs().edit().putBoolean("app_flavor", true).commit();
        // A new splash is built so the flag is read at its start.
        SplashActivity stopped = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle(1500);
        assertEquals("please contact with developer...", text(stopped, R.id.splashServerLog));
        assertEquals(View.GONE, stopped.findViewById(R.id.splashProgress).getVisibility());
        assertNull(shadowOf(stopped).getNextStartedActivity());
        assertFalse(stopped.isFinishing());
    }

    @Test
    public void loadServersChoosesDatabaseOrServerByAgeForceAndConnection() throws Exception {
        server = TestSupport.listServer();
        List<String> calls = new CopyOnWriteArrayList<>();
        SplashPresenter presenter = recordingPresenter(calls);
        insertServer("db-row");
        // showServers: the rows were read from the database; navigateToMain: the list was downloaded and saved.
        assertEquals("showServers", choice(presenter, calls, 23, false, false));
        assertEquals("navigateToMain", choice(presenter, calls, 24, false, false));
        assertEquals("navigateToMain", choice(presenter, calls, 0, true, false));
        assertEquals("showServers", choice(presenter, calls, 24, true, true));
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("showOffline", choice(presenter, calls, 24, false, false));
    }

    @Test
    public void mainOpensOnceDataAndLogoAnimationAreBothDone() throws Exception {
        // The three ways the data can be ready: free list read, free list saved, VIP list read.
        List<Consumer<SplashActivity>> ready = Arrays.asList(
                SplashActivity::showServers, SplashActivity::navigateToMain, SplashActivity::showVipServers);
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // Neither ready state is reached on its own, so each test calls the ready callback
        // directly.
        shadowOf(connectivity).setActiveNetworkInfo(null); // nothing loads by itself
        // With frames paused, the logo animation only advances as settle moves the looper clock.
        ShadowChoreographer.setPaused(true); // the logo animates only as the test's clock runs
        // Each ready callback is tried in both orders; main opens when the second of data and logo
        // finishes.
        for (Consumer<SplashActivity> dataReady : ready) {
            SplashActivity dataFirst = Robolectric.buildActivity(SplashActivity.class).setup().get();
            dataReady.accept(dataFirst);
            // Data alone opens nothing while the logo animation has not yet run.
            assertNull(shadowOf(dataFirst).getNextStartedActivity());
            settle(1000);
            assertMainOpened(dataFirst);

            SplashActivity logoFirst = Robolectric.buildActivity(SplashActivity.class).setup().get();
            settle(1000);
            assertNull(shadowOf(logoFirst).getNextStartedActivity());
            dataReady.accept(logoFirst);
            assertMainOpened(logoFirst);
        }
    }

    /** A presenter whose view records the names of its calls. */
    private static SplashPresenter recordingPresenter(List<String> calls) {
        // The dynamic proxy implements every SplashView method, records each call's name and
        // returns null.
        SplashPresenter.SplashView view = (SplashPresenter.SplashView) Proxy.newProxyInstance(
                SplashPresenter.SplashView.class.getClassLoader(), new Class<?>[]{SplashPresenter.SplashView.class},
                (proxy, method, args) -> {
                    boolean main = Looper.myLooper() == Looper.getMainLooper();
                    // Calls made away from the main looper get a prefix, so a test can detect a
                    // view called from a background thread.
                    calls.add((main ? "" : "off main thread: ") + method.getName());
                    return null;
                });
        // The presenter gets a built but not set-up Activity together with the application
        // context.
        return new SplashPresenter(Robolectric.buildActivity(Activity.class).get(), app(), view);
    }

    /**
     * For example, ageHours 24 at current hour H stores H minus 24 as the last update, then runs
     * loadServers once.
     */
    private static String choice(SplashPresenter presenter, List<String> calls, long ageHours, boolean force,
                                 boolean connected) throws Exception {
        long hours = System.currentTimeMillis() / 3600_000;
        prefs().edit().putLong("last_update_2", hours - ageHours).putBoolean("vpn_connected", connected).commit();
        // Clearing first keeps names from an earlier case out of this one.
        calls.clear();
        presenter.loadServers(force);
        List<String> outcomes = Arrays.asList("showServers", "navigateToMain", "showOffline");
        waitFor(() -> calls.stream().anyMatch(outcomes::contains));
        // After the first outcome, a short settle lets a second outcome show up. Keeping only
        // outcome names and requiring exactly one rejects paths that report twice.
        settle(200);
        List<String> seen = new ArrayList<>(calls);
        seen.retainAll(outcomes);
        assertEquals(seen.toString(), 1, seen.size());
        return seen.get(0);
    }

    /** The splash started the main screen once and left. */
    private static void assertMainOpened(SplashActivity splash) {
        // getNextStartedActivity removes the intent it returns, so the null on the second call
        // shows exactly one screen was started.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE);
    }

    private static <T> T io(Callable<T> work) {
        // Database work runs on the io scheduler while the test thread blocks until its value
        // returns.
        return Single.fromCallable(work).subscribeOn(Schedulers.io()).blockingGet();
    }

    private static AppDatabase db() {
        return AppDatabase.getInstance(app());
    }

    private static List<VipServerModel> vipRows() {
        return io(() -> db().vipServerDao().getAllVipServers().blockingGet());
    }

    private static List<ServerModel> serverRows() {
        return io(() -> db().serverDao().getAllServerByScore().blockingGet());
    }

    private static void insertVip(String id) {
        io(() -> {
            // Rows go in through the DAO's insertion adapter field, not through any app code path.
            db().vipServerDao().__insertionAdapterOfVipServer.insert(
                    new VipServerModel(id, "u", "p", "198.51.100.7", "DE", "Germany", "30", "10 Mbps", "Y2xpZW50Cg=="));
            // The callable must yield a non-null value, because an RxJava 2 Single cannot emit
            // null.
            return true;
        });
    }

    private static void insertServer(String name) {
        io(() -> {
            db().serverDao().__insertionAdapterOfServer.insert(
                    new ServerModel(name, "192.0.2.7", 5L, "10", "Japan", "JP", "1", "100", "Y2xpZW50Cg=="));
            return true;
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    private static View find(Activity activity, int id) {
        // Searching the window's decor view also finds views added at run time, such as the
        // snackbar, and a missing view fails with its resource entry name.
        View view = activity.getWindow().getDecorView().findViewById(id);
        if (view == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        return view;
    }
}
