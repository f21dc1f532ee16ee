/*
 * Robolectric tests that start MainActivity through ActivityControllers on a Room database holding
 * two free and two VIP server rows. They then check views, keys in the "ObroriaVPNStorage"
 * preferences, WorkManager work tagged with UpdateDBTask's class name, and the static last* fields
 * that OpenVpnApi and OpenVPNService record. setUp resets the work manager and the database, marks
 * the server list as fresh and clears the recorded VPN state, so each test begins the same way.
 * Every started controller is kept in `started` until close or tearDown destroys it. Results that
 * appear after background work are awaited with TestSupport.waitFor or settle rather than read at
 * once.
 */
package com.obroria.vpn;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdView;
import com.obroria.vpn.model.db.AppDatabase;
import com.obroria.vpn.tasks.UpdateDBTask;
import com.obroria.vpn.view.main.MainActivity;
import com.obroria.vpn.view.main.home.HomePresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.model.ServerModel;
import app.model.VipServerModel;
import app.ui.home.handlers.HomeFragment;
import app.vpn.main.ui.MainPresenter;
import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import stubs.listserver.ListServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen (drawer lists, search, ads, back press) and its home card (pick, connect, state). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Minimal OpenVPN configs as plain text; the rows hold them Base64 encoded through b64, and
     * tests compare the written file and OpenVpnApi.lastConfig with this text, so the decoding is
     * checked from end to end.
     */
    private static final String JP = "client\nremote 192.0.2.11 1194\n";
    private static final String KR = "client\nremote 192.0.2.12 1194\n";
    private static final String DE = "client\nremote 198.51.100.21 1194\n";
    private static final String NL = "client\nremote 198.51.100.22 1194\n";
    // Korea is stored first but Japan has the higher score.
    private static final List<ServerModel> FREE = Arrays.asList(
            new ServerModel("public-b", "192.0.2.12", 500, "23", "Korea Republic of", "KR", "17", "51200345", b64(KR)),
            new ServerModel("public-a", "192.0.2.11", 900, "12", "Japan", "JP", "41", "94370112", b64(JP)));
    /**
     * The first field is the id that a VIP pick saves under "server_name" ("2" for Netherlands),
     * and the second and third are the user and password passed to OpenVpnApi.
     */
    private static final List<VipServerModel> VIP = Arrays.asList(
            new VipServerModel("1", "vip-user-1", "vip-pass-1", "198.51.100.21", "DE", "Germany", "28", "100 Mbps", b64(DE)),
            new VipServerModel("2", "vip-user-2", "vip-pass-2", "198.51.100.22", "NL", "Netherlands", "31", "80 Mbps", b64(NL)));

    /**
     * Controllers in start order; tests reach a specific screen with get(0) or the last element,
     * and close removes each one it destroys.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();
    /**
     * The same preferences file the screen uses, so a test can seed keys before start and read
     * what the screen stored.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.workManager();
        TestSupport.resetDatabase();
        prefs = TestSupport.app().getSharedPreferences("ObroriaVPNStorage", 0);
        // A fresh list (no update work unless a test asks) and list hosts that answer nothing.
        prefs.edit().putLong("last_update_2", hour()).commit();
        ListServer.pointApp(TestSupport.app(), "http://127.0.0.1:9/");
        // These statics outlive a test in the same JVM, so they are cleared to keep one test's
        // connect from satisfying the next test's waits.
        OpenVPNService.lastState = "";
        OpenVpnApi.lastName = null;
    }

    @After
    public void tearDown() {
        // Iterates over a copy because close removes from `started`; looping over the list itself
        // would throw ConcurrentModificationException.
        for (ActivityController<MainActivity> c : new ArrayList<>(started)) close(c);
    }

    @Test
    public void listsShowDatabaseRows() throws Exception {
        MainActivity a = startWith(true, true);
        RecyclerView free = a.findViewById(R.id.serverListRv);
        RecyclerView vip = a.findViewById(R.id.vipServerListRv);
        TestSupport.waitFor(() -> rowName(free, 1) != null && rowName(vip, 1) != null);
        assertEquals("Korea Republic of", rowName(free, 0));
        assertEquals("Japan", rowName(free, 1));
        assertEquals("\uD83D\uDC51 Germany", rowName(vip, 0));
        assertEquals("\uD83D\uDC51 Netherlands", rowName(vip, 1));
    }

    @Test
    public void searchFiltersBothListsAndClearRestoresThem() throws Exception {
        MainActivity a = startWith(true, true);
        RecyclerView free = a.findViewById(R.id.serverListRv);
        RecyclerView vip = a.findViewById(R.id.vipServerListRv);
        EditText search = a.findViewById(R.id.serverListSearch);
        View clear = a.findViewById(R.id.serverListSearchBackSpace);
        search.setText("KOREA");
        assertEquals(1, free.getAdapter().getItemCount());
        assertEquals(0, vip.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, clear.getVisibility());
        search.setText("nether");
        assertEquals(0, free.getAdapter().getItemCount());
        assertEquals(1, vip.getAdapter().getItemCount());
        clear.performClick();
        assertEquals("", search.getText().toString());
        assertEquals(2, free.getAdapter().getItemCount());
        assertEquals(2, vip.getAdapter().getItemCount());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void pickingAFreeOrVipServerShowsSavesAndConnectsIt() throws Exception {
        MainActivity a = startWith(true, true);
        // A filtered row: the pick must be Japan although Korea is the first stored row.
        ((EditText) a.findViewById(R.id.serverListSearch)).setText("japan");
        // Row 0 of the filtered list, found by adapter position, so the pick has to come from the
        // filtered data.
        pick(a, R.id.serverListRv, 0);
        // Accepting the VPN permission request is what lets the connect go ahead.
        consent(a, Activity.RESULT_OK);
        TestSupport.waitFor(() -> "Japan".equals(OpenVpnApi.lastName) && "Connecting...".equals(text(a, R.id.logTv)));
        // The picked row's config is decoded and written to files/server.ovpn before it is handed
        // to OpenVpnApi.
        assertEquals(JP, read(new File(a.getFilesDir(), "server.ovpn")));
        assertFalse("server.ovpn is closed once read", openFiles().contains(new File(a.getFilesDir(), "server.ovpn").getCanonicalPath()));
        assertEquals(JP, OpenVpnApi.lastConfig);
        // Free servers connect with empty credentials, while VIP picks pass the row's user and
        // password.
        assertEquals("", OpenVpnApi.lastUser);
        assertEquals("", OpenVpnApi.lastPass);
        assertEquals("Japan", text(a, R.id.selectedServerName));
        assertEquals("192.0.2.11", text(a, R.id.selectedServerIP));
        // A free pick saves the row's first field ("public-a") with server_vip false; a VIP pick
        // saves its id ("2") with true.
        assertEquals("public-a", prefs.getString("server_name", null));
        assertFalse(prefs.getBoolean("server_vip", true));

        // Clearing the search first makes row 1 of the VIP list Netherlands again.
        a.findViewById(R.id.serverListSearchBackSpace).performClick();
        pick(a, R.id.vipServerListRv, 1);
        consent(a, Activity.RESULT_OK);
        TestSupport.waitFor(() -> "Netherlands".equals(OpenVpnApi.lastName) && "Connecting...".equals(text(a, R.id.logTv)));
        assertEquals(NL, read(new File(a.getFilesDir(), "server.ovpn")));
        assertEquals(NL, OpenVpnApi.lastConfig);
        assertEquals("vip-user-2", OpenVpnApi.lastUser);
        assertEquals("vip-pass-2", OpenVpnApi.lastPass);
        assertEquals("Netherlands", text(a, R.id.selectedServerName));
        assertEquals("2", prefs.getString("server_name", null));
        assertTrue(prefs.getBoolean("server_vip", false));
    }

    @Test
    public void refusedVpnConsentDoesNotConnect() throws Exception {
        MainActivity a = startWith(false, true);
        a.findViewById(R.id.vpnBtn).performClick();
        consent(a, Activity.RESULT_CANCELED);
        TestSupport.settle(300);
        assertEquals("You have to accept the permission", ShadowToast.getTextOfLatestToast());
        assertNull(OpenVpnApi.lastName);
        assertFalse(new File(a.getFilesDir(), "server.ovpn").exists());
        assertEquals(View.GONE, a.findViewById(R.id.vpnBtnConnecting).getVisibility());
    }

    @Test
    public void selectionIsRestoredOnTheNextStart() throws Exception {
        MainActivity first = startWith(true, true);
        pick(first, R.id.serverListRv, 0);
        assertEquals("Korea Republic of", text(first, R.id.selectedServerName));
        // Destroys the first screen so that the next one must restore the pick from preferences
        // and the database alone.
        close(started.get(0));

        MainActivity next = start();
        TestSupport.waitFor(() -> "Korea Republic of".equals(text(next, R.id.selectedServerName)));
        // A connection after the restart is counted once, by the screen that shows it.
        OpenVPNService.reportState(next, "CONNECTED");
        TestSupport.waitFor(() -> "connected".equals(text(next, R.id.logTv)));
        // Gives a second count time to land, so that the assertion below would catch one.
        TestSupport.settle(200);
        assertEquals(1, prefs.getLong("connect_number", 0));
    }

    @Test
    public void stateBroadcastsUpdateButtonTextAndStats() throws Exception {
        MainActivity a = startWith(false, true);
        HomeFragment home = home(a);
        OpenVPNService.reportState(a, "CONNECTED");
        TestSupport.waitFor(() -> "connected".equals(text(a, R.id.logTv)));
        assertTrue(home.isConnected());
        assertEquals(R.drawable.ic_vpn_button_on, buttonImage(a));
        assertEquals(View.GONE, a.findViewById(R.id.vpnBtnConnecting).getVisibility());
        assertEquals("Duration: 00:00:00", text(a, R.id.durationTv));
        assertEquals("Packet Received: 0 second ago", text(a, R.id.lastPacketReceiveTv));
        assertEquals("Bytes In: 0", text(a, R.id.byteInTv));
        assertEquals("Bytes Out: 0", text(a, R.id.byteOutTv));
        assertTrue(prefs.getBoolean("vpn_connected", false));

        OpenVPNService.reportState(a, "DISCONNECTED");
        TestSupport.waitFor(() -> !home.isConnected());
        assertEquals("", text(a, R.id.logTv));
        assertEquals(R.drawable.ic_vpn_button_off, buttonImage(a));
        assertFalse(prefs.getBoolean("vpn_connected", true));
    }

    @Test
    public void disconnectAsksFirstThenStops() throws Exception {
        MainActivity a = startWith(false, true);
        OpenVPNService.reportState(a, "CONNECTED");
        TestSupport.waitFor(() -> "connected".equals(text(a, R.id.logTv)));
        a.findViewById(R.id.vpnBtn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.settle(200);
        assertFalse(ask.isShowing());
        assertEquals("CONNECTED", OpenVPNService.lastState);
        assertTrue(home(a).isConnected());

        a.findViewById(R.id.vpnBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen shows "disconnected" by itself, before the engine's own report lands.
        while (dialog.isShowing()) shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(home(a).isConnected());
        assertEquals(View.GONE, a.findViewById(R.id.vpnBtnConnecting).getVisibility());
        // The engine's stop later brings lastState back to "" as well, and the log line stays
        // empty after it.
        TestSupport.waitFor(() -> "".equals(OpenVPNService.lastState) && "".equals(text(a, R.id.logTv)));
        assertEquals(R.drawable.ic_vpn_button_off, buttonImage(a));
    }

    @Test
    public void updateCheckQueuesUpdateDBTaskOnlyForAnOldListOrWhenForced() throws Exception {
        prefs.edit().putLong("last_update_2", hour() - 2).commit();
        MainActivity a = startWith(true, true);
        assertEquals(1, updateWork());
        HomePresenter presenter = home(a).presenter;
        prefs.edit().putLong("last_update_2", hour() - 1).commit();
        presenter.checkForUpdates(false);
        assertEquals(1, updateWork());
        presenter.checkForUpdates(true);
        assertEquals(2, updateWork());
    }

    @Test
    public void restorePathsAndTheirFallbacks() throws Exception {
        // Rows are filled once here and shared by every restoresOnStart call below.
        fill(true, true);
        restoresOnStart(true, null, "Germany");                 // nothing saved: the first VIP server
        restoresOnStart(true, "2", "Netherlands");
        restoresOnStart(true, "9", "Germany");                  // unknown id: the first VIP server
        restoresOnStart(false, "public-b", "Korea Republic of");
        restoresOnStart(false, "nope", "Japan");                // unknown name: the best score
        // The deletes run through db() because Room will not run them on the test's thread.
        db(() -> AppDatabase.getInstance(TestSupport.app()).vipServerDao().deleteAll());
        restoresOnStart(true, null, "Japan");                   // no VIP servers: the best score
        db(() -> AppDatabase.getInstance(TestSupport.app()).serverDao().deleteAll());
        prefs.edit().remove("server_name").commit();
        MainActivity a = start();
        // No server at all: a retry message, and a forced list update.
        TestSupport.waitFor(() -> shows(a.getWindow().getDecorView(), "Something went wrong, try again later(code 1)"));
        // Compares with > 0 because starting the screen can queue work in addition to the forced
        // update.
        assertTrue(updateWork() > 0);
    }

    @Test
    public void backPressExitsOnTheSecondPressOrAsksForARating() throws Exception {
        MainActivity a = start();
        a.onBackPressed();
        assertEquals("Press again to exit...", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // A fresh screen, made eligible; rating through the positive button records "rate_showed",
        // opens the store listing for the app's package and turns ads off.
        MainActivity b = start();
        eligibleForRating();
        assertTrue(ratingAskedWithin(b, 30));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(100);
        assertTrue(prefs.getBoolean("rate_showed", false));
        assertEquals("market://details?id=com.obroria.vpn", shadowOf(b).getNextStartedActivity().getDataString());
        assertTrue(b.getPresenter().isAdBlocked());
        // Once rated, further presses never ask again.
        assertFalse(ratingAskedWithin(b, 5));
    }

    @Test
    public void ratingEligibility() throws Exception {
        MainActivity a = start();
        eligibleForRating();
        prefs.edit().putLong("first_connect", hour() - 48).commit();
        assertFalse(ratingAskedWithin(a, 10));
        eligibleForRating();
        prefs.edit().putLong("connect_number", 10).commit();
        assertFalse(ratingAskedWithin(a, 10));
        eligibleForRating();
        prefs.edit().putBoolean("first_connect_set", false).commit();
        assertFalse(ratingAskedWithin(a, 10));
        eligibleForRating();
        prefs.edit().putLong("rate_later_expire", hour()).commit();
        assertFalse(ratingAskedWithin(a, 10));
        // "Later" waits until the hour after next.
        eligibleForRating();
        assertTrue(ratingAskedWithin(a, 30));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.settle(100);
        // At hour H, "Later" stores H + 1, and the check below shows that the dialog still stays
        // away at that value.
        assertEquals(hour() + 1, prefs.getLong("rate_later_expire", 0));
        assertFalse(ratingAskedWithin(a, 10));
    }

    @Test
    public void adsLoadOnlyWhenNotBlocked() throws Exception {
        prefs.edit().putBoolean("rate_showed", true).putLong("rate_showed_time", hour()).commit();
        MainActivity blocked = start();
        assertNull(blocked.getPresenter().interstitialAd);
        assertNull(((AdView) blocked.findViewById(R.id.mainAdView)).getAdListener());

        prefs.edit().remove("rate_showed").commit();
        MainActivity open = start();
        assertNotNull(open.getPresenter().interstitialAd);
        assertNotNull(((AdView) open.findViewById(R.id.mainAdView)).getAdListener());
    }

    @Test
    public void adBlockRuleExpiryHourAnd240HoursAfterRating() {
        MainPresenter presenter = new MainPresenter(null, TestSupport.app(), null);
        assertFalse(presenter.isAdBlocked());
        // The expiry is compared with the current hour: H + 1 blocks, and H no longer does.
        prefs.edit().putLong("ad_expire_time_sec", hour() + 1).commit();
        assertTrue(presenter.isAdBlocked());
        prefs.edit().putLong("ad_expire_time_sec", hour()).commit();
        assertFalse(presenter.isAdBlocked());
        // A rating blocks ads for 240 hours after rate_showed_time inclusive: H - 240 blocks, H -
        // 241 does not, and rate_showed false ignores the time.
        prefs.edit().putBoolean("rate_showed", true).putLong("rate_showed_time", hour() - 240).commit();
        assertTrue(presenter.isAdBlocked());
        prefs.edit().putLong("rate_showed_time", hour() - 241).commit();
        assertFalse(presenter.isAdBlocked());
        prefs.edit().putBoolean("rate_showed", false).putLong("rate_showed_time", hour()).commit();
        assertFalse(presenter.isAdBlocked());
    }

    @Test
    public void specialAdShowsOnConnectWhileItsCountLasts() throws Exception {
        prefs.edit().putBoolean("special_ad_enable", true).putInt("special_ad_count", 2)
                .putString("special_ad_title", "Offer").commit();
        MainActivity a = startWith(false, true);
        // Gives the ActivityManager shadow one running task whose base activity is MainActivity,
        // before the connect report arrives.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(a, MainActivity.class);
        shadowOf((ActivityManager) a.getSystemService(Activity.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        OpenVPNService.reportState(a, "CONNECTED");
        // The title view only exists once the ad fragment has been added, so its presence is the
        // signal to go on.
        TestSupport.waitFor(() -> a.findViewById(R.id.pelvoZaTitle) != null);
        assertEquals("Offer", text(a, R.id.pelvoZaTitle));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainPelvoZaView).getVisibility());
        // One showing uses one count (2 to 1) and leaves the ad enabled.
        assertEquals(1, prefs.getInt("special_ad_count", 0));
        assertTrue(prefs.getBoolean("special_ad_enable", false));
        a.findViewById(R.id.pelvoZaCancel).performClick();
        TestSupport.settle(100);
        assertEquals(View.GONE, a.findViewById(R.id.mainPelvoZaView).getVisibility());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("special_ad"));

        MainPresenter presenter = a.getPresenter();
        presenter.showAd();   // the last showing turns the special ad off
        TestSupport.settle(100);
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainPelvoZaView).getVisibility());
        // The second showing brings the count from 1 to 0 and turns the ad off.
        assertEquals(0, prefs.getInt("special_ad_count", -1));
        assertFalse(prefs.getBoolean("special_ad_enable", true));
        // Closed after the screen's state is saved: the ad is still removed.
        ActivityController<MainActivity> c = started.get(0);
        c.pause().saveInstanceState(new Bundle()).stop();
        a.findViewById(R.id.pelvoZaCancel).performClick();
        TestSupport.settle(100);
        c.restart().resume();
        assertEquals(View.GONE, a.findViewById(R.id.mainPelvoZaView).getVisibility());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("special_ad"));
        prefs.edit().putBoolean("special_ad_enable", true).commit();
        presenter.showAd();   // enabled with no showings left: turned off, not shown
        assertEquals(View.GONE, a.findViewById(R.id.mainPelvoZaView).getVisibility());
        assertFalse(prefs.getBoolean("special_ad_enable", true));
    }

    // --- helpers ---

    private static void fill(boolean free, boolean vip) throws Exception {
        // Inserts through the Room-generated insertion adapters, off the main thread through db().
        db(() -> {
            AppDatabase db = AppDatabase.getInstance(TestSupport.app());
            if (free) db.serverDao().__insertionAdapterOfServer.insert(FREE);
            if (vip) db.vipServerDao().__insertionAdapterOfVipServer.insert(VIP);
        });
    }

    /** Starts the screen on these rows; the home card restores twice (create, resume), so both land first. */
    private MainActivity startWith(boolean free, boolean vip) throws Exception {
        fill(free, vip);
        MainActivity a = start();
        // The expected counts are 2 for each loaded list and 0 for each empty one, and a non-empty
        // selected name shows that the home card has restored once.
        TestSupport.waitFor(() -> a.allServers.size() == (free ? 2 : 0) && a.allVipServers.size() == (vip ? 2 : 0)
                && text(a, R.id.selectedServerName).length() > 0);
        // A fixed wait after the first restore, for the second one to land.
        TestSupport.settle(500);
        return a;
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume, so its views exist when it
        // returns.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        return c.get();
    }

    private void close(ActivityController<MainActivity> c) {
        started.remove(c);
        // The lifecycle is walked down in order so the screen can release what it holds before the
        // next one starts.
        c.pause().stop().destroy();
    }

    /** Room refuses the main thread, which is the test's thread here. */
    private static void db(Runnable work) throws Exception {
        // runAsync runs the work on the common pool, and get() blocks until it ends and rethrows
        // any failure as an ExecutionException.
        CompletableFuture.runAsync(work).get();
    }

    private static HomeFragment home(MainActivity a) {
        // Null if no fragment with the "HomeTag" tag has been added.
        return (HomeFragment) a.getSupportFragmentManager().findFragmentByTag("HomeTag");
    }

    /** Opens the drawer by the home card, as the user does, and taps a row of one of its lists. */
    private static void pick(MainActivity a, int list, int row) throws Exception {
        a.findViewById(R.id.selectedServerView).performClick();
        RecyclerView rv = a.findViewById(list);
        TestSupport.waitFor(() -> rowName(rv, row) != null);
        // The view holder is looked up by adapter position, so on a filtered list row 0 is the
        // first match and not the first stored row.
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        TestSupport.settle(100);
    }

    private static void consent(MainActivity a, int result) {
        // The VPN permission request shows up as the next activity started for a result;
        // receiveResult hands the chosen result code back to the screen.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("VPN consent asked", request);
        shadowOf(a).receiveResult(request.intent, result, null);
    }

    private void restoresOnStart(boolean vip, String saved, String shown) throws Exception {
        // A null name is passed to putString, which for SharedPreferences removes the key, giving
        // the "nothing saved" case.
        prefs.edit().putBoolean("server_vip", vip).putString("server_name", saved).commit();
        MainActivity a = start();
        TestSupport.waitFor(() -> shown.equals(text(a, R.id.selectedServerName)));
        // Closes the screen just started so that each case starts on its own.
        close(started.get(started.size() - 1));
    }

    private void eligibleForRating() {
        // The baseline every rating check starts from: not yet rated, the first connect 49 hours
        // ago, 11 connects and no pending "later".
        prefs.edit().putBoolean("rate_showed", false).putBoolean("first_connect_set", true)
                .putLong("first_connect", hour() - 49).putLong("connect_number", 11)
                .putLong("rate_later_expire", 0).commit();
    }

    /** Presses back up to n times, each past the 2 s exit window, as the dialog shows on 7 of 10 presses. */
    private static boolean ratingAskedWithin(MainActivity a, int presses) {
        // Counts the dialogs already shown, so that only a dialog shown by these presses counts as
        // asked.
        int before = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < presses; i++) {
            a.onBackPressed();
            // Moves the main looper clock 2.1 s ahead, past the exit window, so that the next
            // press acts as a first press again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            if (ShadowDialog.getShownDialogs().size() > before) return true;
        }
        // After all the presses, none may have finished the screen.
        assertFalse(a.isFinishing());
        return false;
    }

    private static int updateWork() throws Exception {
        // Counts every work item tagged with UpdateDBTask's class name in any state, so each
        // queueing adds one.
        List<WorkInfo> work = WorkManager.getInstance(TestSupport.app()).getWorkInfosByTag(UpdateDBTask.class.getName()).get();
        return work.size();
    }

    private static String rowName(RecyclerView rv, int row) {
        // Null until the row has a view holder, which makes it the readiness signal in waits.
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(row);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.serverItemName)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int buttonImage(Activity a) {
        // Reads the resource id that the shown drawable was created from.
        return shadowOf(((ImageView) a.findViewById(R.id.vpnBtnNotConnecting)).getDrawable()).getCreatedFromResId();
    }

    private static boolean shows(View view, String text) {
        // Searches the view tree depth first for a TextView whose text matches exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The files this process holds open, as Linux lists them. */
    private static List<String> openFiles() throws IOException {
        List<String> open = new ArrayList<>();
        // Each entry in /proc/self/fd is a symbolic link to an open file, so this needs Linux.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    open.add(Files.readSymbolicLink(fd).toString());
                } catch (IOException closedMeanwhile) {
                    // the descriptor went away while listing
                }
            }
        }
        return open;
    }

    private static String read(File file) throws Exception {
        // Reads the whole file and decodes it as UTF-8 to compare it with the config texts.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String b64(String text) {
        // Standard Base64 alphabet with padding, the form the server rows hold.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static long hour() {
        // Whole hours since the Unix epoch, the unit the tests write into time keys; for example 7
        // 200 000 ms gives 2.
        return System.currentTimeMillis() / 3_600_000L;
    }
}
