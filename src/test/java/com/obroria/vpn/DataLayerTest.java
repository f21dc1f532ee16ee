/*
 * Robolectric tests that drive the data layer through its entry points and check the results in
 * the database, the cache file, preferences and views. Each test starts from a reset database and
 * a new Recorder, which records the name of every presenter callback in the order they fire. Tests
 * that need a list server start a stub one, and tearDown stops it. Tests wait for an expected
 * event before asserting. Helpers build CSV rows and models with fixed field values and run every
 * Room call on the io scheduler.
 */
package com.obroria.vpn;

import android.app.Activity;
import android.content.ContextWrapper;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.EmptyResultSetException;

import com.bumptech.glide.Glide;
import com.obroria.vpn.model.db.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.dao.ServerUpdater;
import app.dao.impl.ServerDaoImpl;
import app.dao.impl.VipServerDaoImpl;
import app.model.ServerModel;
import app.model.VipServerModel;
import app.splash.SplashDbCallback;
import app.splash.SplashPresenter;
import app.ui.serverlist.ServerInfoAdapter;
import app.vip.presenter.ServerCsvImporter;
import app.vip.presenter.VipListDecodeConsumer;
import app.vip.presenter.VipListPresenter;
import app.vip.presenter.VpnListPresenter;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import stubs.listserver.ListServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The data layer: free list download and CSV import, VIP list save, DAO reads, the free list's speed text. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * The two header lines of the list format, fifteen columns in all; row() writes values in the
     * same column order.
     */
    private static final String HEAD = "*vpn_servers\n#HostName,IP,Score,Ping,Speed,CountryLong,CountryShort,"
            + "NumVpnSessions,Uptime,TotalUsers,TotalTraffic,LogType,Operator,Message,OpenVPN_ConfigData_Base64\n";

    /**
     * Each test gets a fresh directory, removed afterwards, so names such as "servers.csv" cannot
     * collide between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ListServer server;
    private Recorder presenter;

    @Before
    public void setUp() throws Exception {
        // Clears rows left by an earlier test, because the database is one shared instance.
        TestSupport.resetDatabase();
        presenter = new Recorder();
    }

    @After
    public void tearDown() throws Exception {
        // Stays null in tests that never start a list server.
        if (server != null) server.stop();
    }

    @Test
    public void freeListIsDownloadedSavedImportedAndReadBackByScore() throws Exception {
        // Scores 5, 300 and 40 are stored in that order, so reading back "high", "mid", "low"
        // shows that the sorting comes from the score query, not from insertion order.
        String csv = HEAD + row("low", "5") + row("high", "300") + row("mid", "40") + "*\n";
        server = TestSupport.listServer(file("list.csv", csv), new File("stubs/data/vip_servers.json"));

        // With true the presenter downloads; the expected events are exactly onDownloadStarted
        // then onSaveComplete, with no load or error callback.
        presenter.fetchFromServer(true);
        TestSupport.waitFor(() -> presenter.events.contains("onSaveComplete"));

        assertEquals(Arrays.asList("onDownloadStarted", "onSaveComplete"), presenter.events);
        // The downloaded text must be kept unchanged in the cache directory as servers.csv.
        File saved = new File(TestSupport.app().getCacheDir(), "servers.csv");
        assertEquals(csv, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertEquals(Arrays.asList("high", "mid", "low"), names(get(dao().getAllServerByScore())));
        // Whole hours since the epoch. The stored value may be one less when an hour boundary
        // falls between the save and this line, for example a save at 9:59:59.9 and a check at
        // 10:00:00.1.
        long hours = System.currentTimeMillis() / 3600000L;
        long stored = TestSupport.app().getSharedPreferences("ObroriaVPNStorage", 0).getLong("last_update_2", 0);
        assertTrue("last_update_2 in hours: " + stored, stored == hours || stored == hours - 1);
    }

    @Test
    public void failedDownloadIsReportedOrFallsBackToTheDatabase() throws Exception {
        int port;
        // Binding to port 0 picks a free port. Closing the socket straight away leaves a port
        // where nothing listens, so the download fails with a refused connection.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        ListServer.pointApp(TestSupport.app(), "http://127.0.0.1:" + port + "/");
        // This row is what the fallback run below should return.
        insertServers(model("stored", 1));

        presenter.fetchFromServer(true);
        TestSupport.waitFor(() -> presenter.events.contains("onDownloadError"));
        // Cleared so the second run's events are checked on their own.
        presenter.events.clear();

        // With false, the failed download does not report an error: the presenter loads the stored
        // rows instead, so the only events are onDownloadStarted and onListLoaded.
        presenter.fetchFromServer(false);
        TestSupport.waitFor(() -> presenter.events.contains("onListLoaded"));
        assertEquals(Arrays.asList("onDownloadStarted", "onListLoaded"), presenter.events);
        assertEquals(Collections.singletonList("stored"), names(presenter.loaded));
    }

    @Test
    public void csvImportSkipsHeadersLastAndShortRowsAndReadsBadScoreAsZero() throws Exception {
        // "old" does not appear in the result below, which shows that an import replaces the
        // stored list rather than adding to it.
        insertServers(model("old", 9));
        // The last row is dropped whatever it holds (in the server's format it is "*").
        File csv = file("servers.csv", HEAD + row("good", "77") + row("noscore", "n/a")
                + "short,192.0.2.9,12,30\n" + row("last", "99"));

        // The importer is run as an action on the io thread, and the test blocks until it has
        // finished.
        Completable.fromAction(new ServerCsvImporter(presenter, csv, dao())).subscribeOn(Schedulers.io()).blockingAwait();

        List<ServerModel> rows = get(dao().getAllServerByScore());
        // "short" has only four fields and is dropped, "last" is dropped as the final row, and
        // "noscore" stays with the score text "n/a" read as 0.
        assertEquals(Arrays.asList("good", "noscore"), names(rows));
        assertEquals(0L, rows.get(1).serverScore);
        // The speed column is stored as the raw text from the file, not as a formatted value.
        assertEquals("1048576", rows.get(0).serverSpeed);
        assertEquals("Y2xpZW50", rows.get(0).ovpnConfigBase64);
        long logged = ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                .filter(l -> l.msg.contains("error in add model to array list")).count();
        // The short row should produce exactly one log line under this tag.
        assertEquals("the short row is logged once", 1, logged);

        // A list with no usable row keeps the stored servers.
        File unusable = file("unusable.csv", HEAD + "short,192.0.2.9,12,30\n*\n");
        // After the header lines, the short row is skipped and "*" is the last row, so nothing
        // usable is left and the table keeps "good" and "noscore".
        Completable.fromAction(new ServerCsvImporter(presenter, unusable, dao())).subscribeOn(Schedulers.io()).blockingAwait();
        assertEquals(Arrays.asList("good", "noscore"), names(get(dao().getAllServerByScore())));
    }

    @Test
    public void firstServerLookupsFindTheKeyOrFailOnAnUnknownOne() throws Exception {
        insertServers(model("a", 1), model("b", 2));

        // The lookup uses the server name, the table's key.
        assertEquals(2L, get(dao().getFirstServer("b")).serverScore);
        // An unknown key makes the Single fail with EmptyResultSetException rather than emit a
        // null model.
        dao().getFirstServer("zz").subscribeOn(Schedulers.io()).test()
                .awaitDone(10, TimeUnit.SECONDS).assertError(EmptyResultSetException.class);
        vipDao().getFirstVipServer("9").subscribeOn(Schedulers.io()).test()
                .awaitDone(10, TimeUnit.SECONDS).assertError(EmptyResultSetException.class);
    }

    @Test
    public void vipListIsSavedAndReadBack() throws Exception {
        // Copy-on-write, because the view may be called from another thread while the test thread
        // reads the list.
        List<String> viewCalls = new CopyOnWriteArrayList<>();
        // A dynamic proxy stands in for the view and records each method name called on it.
        // Returning null works only for methods that return void or an object; a method returning
        // a primitive would throw.
        SplashPresenter.SplashView view = (SplashPresenter.SplashView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{SplashPresenter.SplashView.class},
                (proxy, method, args) -> {
                    viewCalls.add(method.getName());
                    return null;
                });
        // get() without setup() gives an activity that was never created; it serves only as the
        // presenter's context arguments.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // SplashDbCallback is abstract, so the test subclasses it here: onLoadFailed is recorded
        // and onStatus is ignored.
        SplashDbCallback vip = new SplashDbCallback(TestSupport.app(), new SplashPresenter(activity, activity, view)) {
            @Override
            public void onLoadFailed() {
                viewCalls.add("onLoadFailed");
            }

            @Override
            public void onStatus(String str) {
            }
        };
        byte[] json = Files.readAllBytes(new File("stubs/data/vip_servers.json").toPath());

        // As the VIP download delivers it: Base64 of the JSON list.
        new VipListDecodeConsumer(vip).accept(Base64.encodeToString(json, Base64.DEFAULT));
        // navigateToMain on the splash view marks the end of the save.
        TestSupport.waitFor(() -> viewCalls.contains("navigateToMain"));

        // The JSON file holds two servers.
        assertEquals(2, get(vipDao().getAllVipServers()).size());
        VipServerModel second = get(vipDao().getFirstVipServer("2"));
        // The fields of the server with Id "2", compared in one list so a mismatch shows all of
        // them.
        assertEquals(Arrays.asList("vip-user-2", "vip-pass-2", "198.51.100.22", "NL", "Netherlands", "31", "200 Mbps"),
                Arrays.asList(second.user, second.pass, second.ip, second.countryShort, second.countryName, second.ping, second.speed));
        assertTrue(second.ovpnConfigBase64.startsWith("Y2xpZW50"));

        // A new list replaces the stored one.
        viewCalls.clear();
        // This list has Id "7" only, while "1" and "2" are stored.
        VipListPresenter.saveVpnList(vip, Collections.singletonList(
                new VipServerModel("7", "u", "p", "192.0.2.7", "FR", "France", "9", "1 Mbps", "Y2xpZW50")));
        TestSupport.waitFor(() -> viewCalls.contains("navigateToMain"));
        List<VipServerModel> stored = get(vipDao().getAllVipServers());
        // One row afterwards shows that the save replaces the whole table instead of merging by
        // Id.
        assertEquals(1, stored.size());
        assertEquals("France", stored.get(0).countryName);
        assertTrue(!viewCalls.contains("onLoadFailed"));
    }

    @Test
    public void freeListShowsSpeedInLargestUnitAndZeroBelowOne() throws Exception {
        // Units step by 1024: 2560 / 1024 = 2.5 Kbps, 94371840 / 1024² = 90 Mbps, 1024³ gives 1
        // Gbps and 2 × 1024⁴ gives 2 Tbps. 512 stays in bps, and zero, negative and non-numeric
        // text all show "0".
        List<String> speeds = Arrays.asList("512", "2560", "94371840", "1073741824", "2199023255552", "0", "-3", "fast");
        List<String> shown = Arrays.asList("512 bps", "2.5 Kbps", "90 Mbps", "1 Gbps", "2 Tbps", "0", "0", "0");
        ArrayList<ServerModel> list = new ArrayList<>();
        for (String speed : speeds) {
            // Names s0 to s7 keep each row distinct.
            ServerModel m = model("s" + list.size(), 1);
            m.serverSpeed = speed;
            list.add(m);
        }
        // The flags come from a web host; the test keeps Glide from starting those loads.
        Glide.with(TestSupport.app()).pauseAllRequests();
        try {
            RecyclerView rv = new RecyclerView(TestSupport.app());
            rv.setLayoutManager(new LinearLayoutManager(TestSupport.app()));
            // A 20000-pixel height gives every row room on screen; rows outside the laid-out area
            // would have no view holder, and the lookup below would return null.
            rv.setLayoutParams(new FrameLayout.LayoutParams(1000, 20000));
            rv.setAdapter(new ServerInfoAdapter(list, new Host()));
            rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1000, 20000);

            List<String> texts = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                ServerInfoAdapter.ServerInfoViewHolder holder =
                        (ServerInfoAdapter.ServerInfoViewHolder) rv.findViewHolderForAdapterPosition(i);
                texts.add(holder.speed.getText().toString());
            }
            assertEquals(shown, texts);
        } finally {
            // Resets Glide's shared instance, so the paused requests do not carry over to other
            // tests.
            Glide.tearDown();
        }
    }

    /** The free list's host: the adapter reports clicks to its context. */
    private static final class Host extends ContextWrapper implements ServerUpdater {
        /**
         * Wraps the test application so the adapter gets a real context that also implements
         * ServerUpdater; both click callbacks do nothing.
         */
        Host() {
            super(TestSupport.app());
        }

        @Override
        public void onVipServerClicked(int position, VipServerModel vipServerModel) {
        }

        @Override
        public void onServerClicked(int position, ServerModel serverModel) {
        }
    }

    /**
     * Records the name of each callback in order, and keeps the last loaded list for checks on its
     * contents.
     */
    private static final class Recorder extends VpnListPresenter {
        final List<String> events = new CopyOnWriteArrayList<>();
        List<ServerModel> loaded;

        Recorder() {
            super(TestSupport.app());
        }

        @Override public void showMessage(String message) { }
        @Override public void onDownloadStarted() { events.add("onDownloadStarted"); }
        @Override public void onListLoaded(List<ServerModel> models) { loaded = models; events.add("onListLoaded"); }
        @Override public void onListEmpty() { events.add("onListEmpty"); }
        @Override public void onNetworkError(Throwable er) { events.add("onNetworkError"); }
        @Override public void onDbError(Throwable er) { events.add("onDbError"); }
        @Override public void onDownloadError(Throwable er) { events.add("onDownloadError"); }
        @Override public void onSaveError(Throwable er) { events.add("onSaveError"); }
        @Override public void onSaveComplete() { events.add("onSaveComplete"); }
        @Override public void onFileError(Throwable er) { events.add("onFileError"); }
    }

    private static String row(String name, String score) {
        // Fifteen fields in HEAD's order, with the score as given and a speed of 1048576; the
        // Message field is empty.
        return name + ",192.0.2.1," + score + ",10,1048576,Japan,JP,3,100,20,300,2weeks,Operator,,Y2xpZW50\n";
    }

    private static ServerModel model(String name, long score) {
        // Every model shares the same IP, country, speed and config; only the name and score vary.
        return new ServerModel(name, "192.0.2.2", score, "10", "Japan", "JP", "3", "1048576", "Y2xpZW50");
    }

    private File file(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    private static ServerDaoImpl dao() {
        return AppDatabase.getInstance(TestSupport.app()).serverDao();
    }

    private static VipServerDaoImpl vipDao() {
        return AppDatabase.getInstance(TestSupport.app()).vipServerDao();
    }

    /** Room refuses the main thread, which is the test's thread under Robolectric. */
    private static <T> T get(Single<T> single) {
        return single.subscribeOn(Schedulers.io()).blockingGet();
    }

    /**
     * Rows go straight in through the DAO's insertion adapter on the io thread, without a download
     * or import.
     */
    private static void insertServers(ServerModel... models) {
        Completable.fromAction(() -> dao().__insertionAdapterOfServer.insert(Arrays.asList(models)))
                .subscribeOn(Schedulers.io()).blockingAwait();
    }

    private static List<String> names(List<ServerModel> models) {
        List<String> names = new ArrayList<>();
        for (ServerModel m : models) names.add(m.serverName);
        return names;
    }
}
