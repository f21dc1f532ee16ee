// Stand-in for the OpenVPN engine's device service (de.blinkt.openvpn.core.OpenVPNService, an
// ics-openvpn based VPN engine), which these machines can't have: a plain stand-in, not the
// engine. It keeps the last state and reports each change by the local broadcast
// "connectionState", with the extras the engine's service sends. No traffic passes, so the byte
// counts stay 0.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

public final class OpenVPNService {
    /** The last state reported, e.g. "CONNECTED" or "DISCONNECTED". */
    public static volatile String lastState = "";

    private static Context appContext;
    private static long connectedAt;

    private OpenVPNService() {
    }

    /**
     * Sets lastState and broadcasts it with the connection's duration. A null context uses the one
     * of the last start; with none known the state is kept but not broadcast.
     */
    public static synchronized void reportState(Context context, String state) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        long now = System.currentTimeMillis();
        if ("CONNECTED".equals(state)) {
            connectedAt = now;
        }
        long seconds = connectedAt == 0 ? 0 : (now - connectedAt) / 1000;
        lastState = state;
        if (appContext == null) {
            return;
        }
        Intent intent = new Intent("connectionState");
        intent.putExtra("state", state);
        intent.putExtra("duration", String.format(Locale.ROOT, "%02d:%02d:%02d",
                seconds / 3600, seconds / 60 % 60, seconds % 60));
        intent.putExtra("lastPacketReceive", "0");
        intent.putExtra("byteIn", "0");
        intent.putExtra("byteOut", "0");
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        if (!"CONNECTED".equals(state)) {
            connectedAt = 0;
        }
    }
}
