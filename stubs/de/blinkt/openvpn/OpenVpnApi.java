// Stand-in for the OpenVPN engine's start call (de.blinkt.openvpn, an ics-openvpn based VPN
// engine and device service), which these machines can't have: a plain stand-in, not the engine.
// It keeps the profile it is given and reports the state as the engine's service does; no tunnel
// is made and nothing connects anywhere.
package de.blinkt.openvpn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import de.blinkt.openvpn.core.OpenVPNService;

public final class OpenVpnApi {
    /** The profile of the last start, readable by tests. */
    public static volatile String lastConfig;
    public static volatile String lastName;
    public static volatile String lastUser;
    public static volatile String lastPass;

    private OpenVpnApi() {
    }

    /**
     * Keeps the profile and, as the engine does once its tunnel is up a moment later, reports
     * CONNECTED by the local broadcast "connectionState".
     */
    public static void startVpn(final Context context, String inlineConfig, String name, String user, String pass) {
        lastConfig = inlineConfig;
        lastName = name;
        lastUser = user;
        lastPass = pass;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                OpenVPNService.reportState(context, "CONNECTED");
            }
        }, CONNECT_DELAY_MS);
    }

    /** How long the stand-in takes to bring its tunnel up. */
    public static final long CONNECT_DELAY_MS = 500;
}
