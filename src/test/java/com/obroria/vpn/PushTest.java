/*
 * Robolectric tests that hand RemoteMessages to a newly set up FCMMessaging service and check what
 * follows. They look at the work queued for each message type, found by the worker's class-name
 * tag, at the "ObroriaVPNStorage" preferences and at the notifications held by the
 * NotificationManager shadow. A data push carries a "type" and its fields as JSON under "keys",
 * while a title-and-body push posts a notification itself. Some tests start a local ListServer
 * from stub files or a loopback HttpServer, and tearDown stops whichever was started. ran()
 * requires exactly one work item per worker, so each test queues each worker at most once.
 */
package com.obroria.vpn;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.obroria.vpn.fcm.FCMMessaging;
import com.obroria.vpn.model.db.AppDatabase;
import com.obroria.vpn.tasks.AntiMistakeTask;
import com.obroria.vpn.tasks.FullPostTask;
import com.obroria.vpn.tasks.PelvoZaTask;
import com.obroria.vpn.tasks.SpecialNotificationTask;
import com.obroria.vpn.tasks.UpdateDBTask;
import com.obroria.vpn.tasks.UpdateUrlTask;
import com.obroria.vpn.view.main.MainActivity;
import com.obroria.vpn.view.splash.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import app.network.ApiFactory;
import app.network.VpnApi;
import io.reactivex.schedulers.Schedulers;
import stubs.listserver.ListServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages through FCMMessaging and the WorkManager tasks they start. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The list server a test started, or null when the test uses none.
     */
    private ListServer server;
    private HttpServer iconServer;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        TestSupport.workManager();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
        // stop(0) closes the server without waiting for open exchanges.
        if (iconServer != null) iconServer.stop(0);
    }

    // --- jobs ---

    @Test
    public void notificationPushOpensSplashAndStartsNoWork() throws Exception {
        // A push with a title and body but no data.
        deliver(new RemoteMessage(null, "Hello", "World"));

        Notification n = onlyNotification();
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", n.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent behind the notification's PendingIntent shows which screen a tap would
        // open.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // A notification push must queue none of these five workers.
        for (Class<?> worker : new Class<?>[]{FullPostTask.class, AntiMistakeTask.class, PelvoZaTask.class,
                UpdateUrlTask.class, SpecialNotificationTask.class}) {
            assertTrue(infos(worker).isEmpty());
        }
    }

    @Test
    public void flavorPushRunsAntiMistakeTaskWhichStoresAppFlavor() throws Exception {
        // The worker parses "app_flavor" from the JSON string and stores it as a boolean.
        push("flavor", "{\"app_flavor\":\"true\"}");

        assertEquals(WorkInfo.State.SUCCEEDED, ran(AntiMistakeTask.class).getState());
        assertTrue(prefs().getBoolean("app_flavor", false));
    }

    @Test
    public void specialAdPushIsStoredAndShownOnTheMainScreen() throws Exception {
        server = TestSupport.listServer(); // the main screen's own update check goes here
        push("special_ad", "{\"title\":\"Big offer\",\"description\":\"Half price\",\"count\":\"2\","
                + "\"click_url\":\"http://127.0.0.1/offer\"}");
        assertEquals(WorkInfo.State.SUCCEEDED, ran(PelvoZaTask.class).getState());
        assertTrue(prefs().getBoolean("special_ad_enable", false));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getPresenter().showAd(); // as HomeFragment does once the VPN is connected
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("special_ad") != null);

        Fragment ad = activity.getSupportFragmentManager().findFragmentByTag("special_ad");
        assertEquals("Big offer", ((TextView) ad.requireView().findViewById(R.id.pelvoZaTitle)).getText().toString());
        assertEquals("Half price", ((TextView) ad.requireView().findViewById(R.id.pelvoZaDescription)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainPelvoZaView).getVisibility());
        // The one showing used one of the two counts.
        assertEquals(1, prefs().getInt("special_ad_count", 0));
    }

    @Test
    public void updateDbTaskImportsTheFreeList() throws Exception {
        server = TestSupport.listServer();
        // Queued directly rather than by a push; get() waits until the request is enqueued.
        WorkManager.getInstance(TestSupport.app()).enqueue(OneTimeWorkRequest.from(UpdateDBTask.class)).getResult().get();

        assertEquals(WorkInfo.State.SUCCEEDED, ran(UpdateDBTask.class).getState());
        // Waits until the free server table holds three rows from the stub list.
        TestSupport.waitFor(() -> servers() == 3);
    }

    @Test
    public void updateUrlPushPointsApiFactoryAtTheNewServer() throws Exception {
        // Serves the stub CSV free list and the stub VIP JSON.
        server = new ListServer(new File("stubs/data/servers.csv"), new File("stubs/data/vip_servers.json"));
        server.start();
        Map<String, String> data = new HashMap<>();
        data.put("type", "update_url");
        // Addresses go as a comma-separated list with a trailing comma, which is also how the
        // saved value reads back below.
        data.put("base_urls", server.baseUrl() + ",");
        data.put("vip_urls", server.baseUrl() + ",");
        deliver(new RemoteMessage(data));

        assertEquals(WorkInfo.State.SUCCEEDED, ran(UpdateUrlTask.class).getState());
        // With false the Retrofit client targets the free list address, and with true the VIP one;
        // both calls go to the new server.
        String csv = ApiFactory.createRetrofit(TestSupport.app(), false).create(VpnApi.class).getIndex().blockingGet();
        // The stub CSV contains this server name.
        assertTrue(csv.contains("public-vpn-101"));
        String vip = ApiFactory.createRetrofit(TestSupport.app(), true).create(VpnApi.class).getVipServers("1").blockingGet();
        assertFalse(vip.isEmpty());

        // A message without vip_urls leaves the saved VIP list address as it is.
        data.remove("vip_urls");
        deliver(new RemoteMessage(data));
        // The saved VIP addresses are still those of the first message.
        assertEquals(server.baseUrl() + ",", prefs().getString("vip_urls", null));
    }

    @Test
    public void specialNotificationTaskPostsWithFetchedLargeIcon() throws Exception {
        AtomicInteger iconRequests = new AtomicInteger();
        byte[] png = tinyPng();
        // Port 0 lets the system pick a free port, read back through getAddress.
        iconServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // Counts each request and answers with the PNG bytes.
        iconServer.createContext("/icon.png", exchange -> {
            iconRequests.incrementAndGet();
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        iconServer.start();
        String icon = "http://127.0.0.1:" + iconServer.getAddress().getPort() + "/icon.png";

        push("special_notification", "{\"title\":\"News\",\"body\":\"Read it\",\"url\":\"http://127.0.0.1/news\","
                + "\"large_icon_url\":\"" + icon + "\"}");

        assertEquals(WorkInfo.State.SUCCEEDED, ran(SpecialNotificationTask.class).getState());
        // The icon is fetched exactly once.
        assertEquals(1, iconRequests.get());
        Notification n = onlyNotification();
        assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.getLargeIcon());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/news", open.getDataString());
    }

    @Test
    public void fullPostTaskPostsTheWholeTextAsBigText() throws Exception {
        String body = "A long message that does not fit on one line of a collapsed notification, so it must expand.";
        // The body is longer than one collapsed line, so the checks below need the expanded style.
        push("full_post", "{\"title\":\"Update\",\"body\":\"" + body + "\"}");

        assertEquals(WorkInfo.State.SUCCEEDED, ran(FullPostTask.class).getState());
        Notification n = onlyNotification();
        // The whole body is kept as big text, and the template shows the BigTextStyle was used.
        assertEquals(body, n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // --- rules ---

    @Test
    public void pelvoZaTaskBadCountStoresNothingAndDoesNotRetry() throws Exception {
        // "many" is not a number: the worker still succeeds, so it does not retry, yet it stores
        // nothing.
        push("special_ad", "{\"title\":\"Big offer\",\"count\":\"many\"}");

        assertEquals(WorkInfo.State.SUCCEEDED, ran(PelvoZaTask.class).getState());
        assertFalse(prefs().contains("special_ad_enable"));
        assertFalse(prefs().contains("special_ad_title"));
    }

    @Test
    public void pushWithoutKnownTypeStartsNoWorker() throws Exception {
        // First without any "type", then with one the service does not know.
        Map<String, String> noType = new HashMap<>();
        noType.put("keys", "{\"app_flavor\":\"true\"}");
        deliver(new RemoteMessage(noType));
        noType.put("type", "unknown");
        deliver(new RemoteMessage(noType));

        assertTrue(infos(AntiMistakeTask.class).isEmpty());
        assertFalse(prefs().contains("app_flavor"));
        // No preference and no notification may result either.
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void emptyOrIncompleteInputFailsTheTasks() throws Exception {
        // Each worker is queued without input data and must fail.
        WorkManager wm = WorkManager.getInstance(TestSupport.app());
        for (Class<? extends ListenableWorker> task : Arrays.<Class<? extends ListenableWorker>>asList(
                PelvoZaTask.class, AntiMistakeTask.class, FullPostTask.class, SpecialNotificationTask.class)) {
            wm.enqueue(OneTimeWorkRequest.from(task)).getResult().get();
            assertEquals(task.getSimpleName(), WorkInfo.State.FAILED, ran(task).getState());
        }
        push("flavor", "{\"other\":\"true\"}"); // AntiMistakeTask also fails without app_flavor
        for (WorkInfo info : infos(AntiMistakeTask.class)) assertEquals(WorkInfo.State.FAILED, info.getState());
        // Nothing from the failed tasks may reach preferences.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    // --- helpers ---

    private static void deliver(RemoteMessage message) {
        // A fresh service instance for each message, created and started by Robolectric.
        Robolectric.setupService(FCMMessaging.class).onMessageReceived(message);
    }

    /** A data push as the app's server sends it: the type and the fields packed as JSON under "keys". */
    private static void push(String type, String keysJson) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("keys", keysJson);
        deliver(new RemoteMessage(data));
    }

    private static List<WorkInfo> infos(Class<?> worker) throws Exception {
        // WorkManager tags each request with its worker's class name, which is what this lookup
        // uses.
        return WorkManager.getInstance(TestSupport.app()).getWorkInfosByTag(worker.getName()).get();
    }

    private static WorkInfo ran(Class<?> worker) throws Exception {
        List<WorkInfo> infos = infos(worker);
        // Exactly one run per worker, or the test fails here.
        assertEquals(1, infos.size());
        return infos.get(0);
    }

    private static SharedPreferences prefs() {
        return TestSupport.app().getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification onlyNotification() {
        List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static int servers() {
        // Reads all free rows on the io scheduler and blocks until the list arrives.
        return AppDatabase.Companion.getInstance(TestSupport.app()).serverDao().getAllServers()
                .subscribeOn(Schedulers.io()).blockingGet().size();
    }

    private static byte[] tinyPng() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 2 by 2 RGB image encoded as PNG in memory, so the icon server has valid image bytes to
        // send.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
