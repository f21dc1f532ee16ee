package com.obroria.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import stubs.listserver.ListServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, from the manifest's launcher activity: the stub list
 * server answers on 127.0.0.1, the app's own list settings point at it, VPN consent is granted when
 * asked, and the visible texts of each screen that shows are printed. Not a test: run it with
 * {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ListServer server = new ListServer(new File("stubs/data/servers.csv"), new File("stubs/data/vip_servers.json"));
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        // Android starts the manifest's content providers with the app; Robolectric leaves that to its host.
        Robolectric.setupContentProvider(InitializationProvider.class, context.getPackageName() + ".androidx-startup");
        server.pointApp(context);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        for (int screens = 0; intent != null && screens < 5; screens++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = settle(activity);
            System.out.println("== " + type.getSimpleName());
            View root = activity.getWindow().getDecorView();
            print(root, "");
            DrawerLayout drawer = find(root, DrawerLayout.class);
            if (drawer != null) {
                // What a swipe from the edge does: the drawer opens and shows its lists.
                drawer.openDrawer(GravityCompat.END, false);
                settle(activity);
                System.out.println("-- drawer");
                print(root, "");
            }
        }
        server.stop();
    }

    /** Runs the main looper until the activity starts another screen or nothing changes for a while. */
    private static Intent settle(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        for (int step = 0; step < 100; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadow.getNextStartedActivity();
            if (next == null) continue;
            if (VpnService.SERVICE_INTERFACE.equals(next.getAction()) || next.getComponent() != null
                    && next.getComponent().getClassName().contains("Vpn") && !next.getComponent().getPackageName().equals(activity.getPackageName())) {
                ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
                if (request != null) shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
                continue;
            }
            return next;
        }
        return null;
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            T found = find(group.getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
