// Stand-in for the OpenVPN engine's process thread (de.blinkt.openvpn.core, an ics-openvpn based
// VPN engine), which these machines can't have: a plain stand-in, not the engine. Stopping reports
// DISCONNECTED as the engine's service does.
package de.blinkt.openvpn.core;

public final class OpenVPNThread {
    private OpenVPNThread() {
    }

    /** Reports DISCONNECTED by the local broadcast "connectionState". */
    public static void stop() {
        OpenVPNService.reportState(null, "DISCONNECTED");
    }
}
