package app.vpn.core.store

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells whether the device has a network connection up, before a VPN connection is tried.
 */
class ServerStore(private val context: Context) {
    @Suppress("DEPRECATION")
    fun isAvailable(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
