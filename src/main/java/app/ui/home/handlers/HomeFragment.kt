/*
 * Drives the home screen of a VPN client. It turns VPN state into the button, status text and
 * stats views, and it turns taps and server picks into calls on HomePresenter. The fragment
 * creates its presenter in onCreateView and passes itself as the view; the presenter then calls
 * back into the HomeView methods such as showConnecting, onStateChanged and showStats. The
 * isConnected flag and the presenter's serverState are the shared state: picking a server rewrites
 * serverState, disconnects if isConnected, then runs prepareVpn. prepareVpn either asks for VPN
 * consent, finishing in onActivityResult, or writes the config at once; both paths end in
 * setConnectionStatus.
 */
package app.ui.home.handlers

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.dao.ServerDao
import app.model.ServerModel
import app.model.VipServerModel
import app.vip.presenter.BaseFragment
import app.vpn.ui.util.DialogHelper

import com.obroria.vpn.R
import com.obroria.vpn.view.main.MainActivity
import com.obroria.vpn.view.main.home.HomePresenter
import com.bumptech.glide.Glide

import de.blinkt.openvpn.core.OpenVPNService

import java.util.Locale

import app.logging.Logger


/**
 * Home screen: the VPN button, the selected-server card and connection stats. It receives HomeView
 * callbacks from HomePresenter, and server picks arrive through the ServerDao selectServer
 * overloads.
 */
@SuppressLint("SetTextI18n")
class HomeFragment : BaseFragment(), HomePresenter.HomeView, View.OnClickListener, ServerDao {

    /**
     * JvmField exposes this to Java callers as a plain field. It stays null until onCreateView,
     * and every use goes through a safe call, so calls made before then do nothing.
     */
    @JvmField
    var presenter: HomePresenter? = null
    /**
     * Becomes true as soon as a connection starts (showConnecting) or is reported CONNECTED, and
     * false after showDisconnected or DISCONNECTED. So while a connection is still being made, the
     * button offers to disconnect and prepareVpn takes its disconnect branch.
     */
    var isConnected = false

    /**
     * Sets the inherited TAG, mContext and views before creating the presenter, since the
     * presenter receives mContext and this fragment, and the HomeView callbacks it triggers read
     * views.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        TAG = "HomeFragment"
        mContext = inflater.context
        views = inflater.inflate(R.layout.fragment_home, container, false)

        // The cast assumes the host activity is MainActivity; any other host throws
        // ClassCastException here.
        presenter = HomePresenter(activity as MainActivity, mContext, this)
        presenter?.initialize()
        // Passes false at startup; showNoServer later calls checkForUpdates(true).
        presenter?.checkForUpdates(false)
        return views
    }

    override fun onDestroy() {
        // Unregisters the presenter's connection receiver from the activity's
        // LocalBroadcastManager before disposing the presenter, so no broadcast reaches a fragment
        // that is being torn down.
        presenter?.let { LocalBroadcastManager.getInstance(it.activity).unregisterReceiver(it.connectionReceiver) }
        presenter?.disposeAll()
        super.onDestroy()
        logEvent(TAG, "onDestroy")
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        presenter?.let {
            try {
                // Restores the saved server only when neither a regular nor a VIP server is held,
                // so a server picked in this session is not replaced each time the screen resumes.
                if (it.serverState.server == null && it.serverState.vipServer == null) {
                    it.restoreServerConnection()
                }
            } catch (e: Exception) {
                it.logException(it.context, "HP8-1", e)
            }
        }
        super.onResume()
        logEvent(TAG, "onResume")
    }

    /**
     * Persists the current selection every time the fragment stops; an error is only logged, and
     * super.onStop still runs.
     */
    override fun onStop() {
        presenter?.let {
            try {
                it.saveSelectedServer()
            } catch (e: Exception) {
                it.logException(it.context, "HP9", e)
            }
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both the power button and the server card route to onClick, which tells them apart by
        // view id.
        views.findViewById<RelativeLayout>(R.id.vpnBtn).setOnClickListener(this)
        views.findViewById<CardView>(R.id.selectedServerView).setOnClickListener(this)
        presenter?.let {
            try {
                // Replays OpenVPNService.lastState through onStateChanged, so the button and log text
                // match the service after the view is rebuilt.
                it.view.onStateChanged(OpenVPNService.lastState)
            } catch (e: Exception) {
                it.logException(it.context, "HP11", e)
            }
        }
        presenter?.let {
            try {
                // Deletes the cache directory each time the view is created. A failure is only
                // reported to logException.
                it.context.cacheDir.deleteRecursively()
            } catch (e: Exception) {
                it.logException(it.context, "HP1", e)
            }
        }
    }

    // Showing that something is wrong and we are trying to fix it
    override fun showNoServer() {
        Logger.error(TAG, "initError")
        // The retry action reruns presenter initialize, the same call made in onCreateView.
        presenter?.checkForUpdates(true)
        DialogHelper.showRetry(
            view = views.findViewById<RelativeLayout>(R.id.homeRootView),
            context = mContext,
            message = "Something went wrong, try again later(code 1)",
            isLong = true,
            actionClick = {
                presenter?.initialize()
            }
        )
    }

    /**
     * Marks the fragment connected before the tunnel is up, so the button now offers to disconnect
     * while the spinner shows.
     */
    override fun showConnecting() {
        Logger.info(TAG, "onStartVpn -> Connecting...")
        isConnected = true
        views.findViewById<TextView>(R.id.logTv).text = "Connecting..."
        setConnectionStatus("connecting")
    }

    /**
     * Only flips the flag and the button; the log text keeps whatever onStateChanged last wrote.
     */
    override fun showDisconnected() {
        Logger.info(TAG, "onStopVpn -> connect")
        isConnected = false
        setConnectionStatus("connect")
    }

    override fun showError() {
        Logger.error(TAG, "startVPNError")
        // The retry action calls prepareVpn again, which starts over from the consent check as
        // long as isConnected is still false.
        DialogHelper.showRetry(
            view = views.findViewById<RelativeLayout>(R.id.homeRootView),
            context = mContext,
            message = "Something went wrong, try again later(code 2)",
            isLong = false,
            actionClick = {
                prepareVpn()
            }
        )
    }

    /**
     * Maps OpenVPN state names to the button and log text. Any other name, including null or the
     * empty string, matches no branch and changes nothing. RECONNECTING shows the spinner but
     * leaves isConnected as it was, and NONETWORK changes only the text.
     */
    override fun onStateChanged(state: String?) {
        when (state) {
            "CONNECTED" -> {
                isConnected = true
                // CONNECTED is the only state that reaches setConnectionState(1), which also
                // updates the connection counters and may request an ad.
                setConnectionStatus("connected")
                views.findViewById<TextView>(R.id.logTv).text = "connected"
            }
            "RECONNECTING" -> {
                setConnectionStatus("connecting")
                views.findViewById<TextView>(R.id.logTv).text = "Reconnecting..."
            }
            "NONETWORK" -> {
                views.findViewById<TextView>(R.id.logTv).text = "No network connection"
            }
            "AUTH" -> {
                setConnectionStatus("connecting")
                views.findViewById<TextView>(R.id.logTv).text = "server authenticating!!"
            }
            "WAIT" -> {
                setConnectionStatus("connecting")
                views.findViewById<TextView>(R.id.logTv).text = "waiting for server connection!!"
            }
            "DISCONNECTED" -> {
                setConnectionStatus("connect")
                isConnected = false
                presenter?.let {
                    try {
                        // Clearing the stored state means the replay in onViewCreated after a
                        // later rebuild matches no branch, instead of showing DISCONNECTED again.
                        OpenVPNService.lastState = ""
                    } catch (e: Exception) {
                        it.logException(it.context, "HP10", e)
                    }
                }
                views.findViewById<TextView>(R.id.logTv).text = ""
            }
        }
    }

    override fun selectServer(serverModel: ServerModel?) {
        presenter?.let {
            try {
                // Exactly one of server and vipServer stays set, and vip matches the one that is
                // set. The VIP overload mirrors this.
                it.serverState.server = serverModel
                it.serverState.vipServer = null
                it.serverState.vip = false
                it.view.showServer(serverModel, null, false)
            } catch (e: Exception) {
                it.logException(it.context, "HP2-1", e)
            }
        }
        // After the selection is updated, a live connection is dropped and prepareVpn then
        // connects to the new server. If isConnected is still true when prepareVpn runs, it takes
        // its disconnect branch instead.
        if (isConnected)
            presenter?.disconnectVpn()
        prepareVpn()
    }

    /**
     * Mirror of selectServer for VIP entries: it clears the regular server, sets vip to true and
     * fills the card from the VIP model.
     */
    override fun selectVipServer(vipServerModel: VipServerModel?) {
        presenter?.let {
            try {
                it.serverState.server = null
                it.serverState.vipServer = vipServerModel
                it.serverState.vip = true
                it.view.showServer(null, vipServerModel, true)
            } catch (e: Exception) {
                it.logException(it.context, "HP2-2", e)
            }
        }
        if (isConnected)
            presenter?.disconnectVpn()
        prepareVpn()
    }

    /**
     * Writes the presenter's already formatted strings into the four stat views; lastPacketReceive
     * is shown as a count of seconds.
     */
    override fun showStats(duration: String, lastPacketReceive: String, byteIn: String, byteOut: String) {
        views.findViewById<TextView>(R.id.durationTv).text = "Duration: $duration"
        views.findViewById<TextView>(R.id.lastPacketReceiveTv).text = "Packet Received: $lastPacketReceive second ago"
        views.findViewById<TextView>(R.id.byteInTv).text = "Bytes In: $byteIn"
        views.findViewById<TextView>(R.id.byteOutTv).text = "Bytes Out: $byteOut"
    }

    /**
     * Saves the selection first, then fills the card from whichever model isFromVip picks. A null
     * model on that side leaves the card's name, IP and flag unchanged. The two models use
     * different field names for the same data: countryName and ip versus countryNameLong and
     * serverIp.
     */
    override fun showServer(serverModel: ServerModel?, vipServerModel: VipServerModel?, isFromVip: Boolean) {

        presenter?.saveSelectedServer()
        if (isFromVip) {
            vipServerModel?.let {
                views.findViewById<TextView>(R.id.selectedServerName).text = it.countryName.capitalize(
                    Locale.ROOT
                )
                views.findViewById<TextView>(R.id.selectedServerIP).text = it.ip
                // Glide fetches the flag image from a URL built from the country short code and
                // loads it into the card icon.
                Glide.with(mContext)
                    .load("https://www.countryflags.io/${it.countryShort}/flat/64.png")
                    .into(views.findViewById<ImageView>(R.id.selectedServerIcon))
            }
        }
        else {
            serverModel?.let {
                views.findViewById<TextView>(R.id.selectedServerName).text = it.countryNameLong.capitalize(
                    Locale.ROOT
                )
                views.findViewById<TextView>(R.id.selectedServerIP).text = it.serverIp
                Glide.with(mContext)
                    .load("https://www.countryflags.io/${it.countryNameShort}/flat/64.png")
                    .into(views.findViewById<ImageView>(R.id.selectedServerIcon))
            }
        }
        // Both server lists on the activity are refreshed so their rows redraw against the new
        // selection.
        val mainActivity = (activity as MainActivity)
        mainActivity.serverAdapter?.notifyDataSetChanged()
        mainActivity.vipServerAdapter?.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.vpnBtn -> {
                // When connected, a confirm dialog guards the disconnect, and its negative button
                // does nothing. If building the dialog throws, for example when activity is null
                // and the !! fails, the VPN is disconnected at once without asking.
                if (isConnected) {
                    // close
                    try {
                        val alertDialog = AlertDialog.Builder(activity!!)
                        alertDialog.setTitle(mContext.getString(R.string.connection_close_title))
                        alertDialog.setMessage(mContext.getString(R.string.connection_close_confirm))
                        alertDialog.setPositiveButton(mContext.getString(R.string.yes)) { _, _ ->
                            presenter?.disconnectVpn()
                        }
                        alertDialog.setNegativeButton(mContext.getString(R.string.no)) { _, _ -> }
                        alertDialog.create().show()
                    } catch (e: Exception) {
                        Logger.error(TAG, "Error in confirmDisconnect", e)
                        presenter?.disconnectVpn()
                    }
                } else {
                    // open
                    prepareVpn()
                }
            }
            // A tap on the server card toggles the activity's drawer.
            R.id.selectedServerView -> {
                (activity as MainActivity).toggleDrawer()
            }
            else -> {}
        }
    }

    /**
     * Handles the consent screen started in prepareVpn. requestCode is not checked, so any result
     * arriving here is treated as that consent. RESULT_OK continues the same way as the
     * already-granted path in prepareVpn; any other result shows a toast and leaves the state as
     * it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            presenter?.writeConfigFile()
            setConnectionStatus("connecting")
        } else {
            try {
                toast(mContext, "You have to accept the permission")
            } catch (e: Exception) {
                Logger.error(TAG, "Error", e)
                activity?.let {
                    toast(it.applicationContext, "You have to accept the permission")
                }
            }
        }
    }

    // Shows a short toast; failures while showing it are only logged
    private fun toast(context: Context, message: String) {
        try {
            Logger.debug("new toast -> $message")
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Logger.warn("toast", "error in toast", e)
        }
    }

    // -1: not connected, 0: connecting, 1: connected
    fun setConnectionState(state: Int) {
        // Every case also writes vpn_connected to shared preferences, true only for state 1.
        // Values other than -1, 0 and 1 fall through to else and do nothing. The catch blocks
        // store false and show an error toast.
        when (state) {
            -1 -> {
                try {
                    views.findViewById<ImageView>(R.id.vpnBtnNotConnecting).visibility = View.VISIBLE
                    views.findViewById<RelativeLayout>(R.id.vpnBtnConnecting).visibility = View.GONE
                    views.findViewById<ImageView>(R.id.vpnBtnNotConnecting).setImageResource(R.drawable.ic_vpn_button_off)
                    mContext.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE).edit().putBoolean("vpn_connected", false)
                        .apply()
                } catch (e: Exception) {
                    views.findViewById<ImageView>(R.id.vpnBtnNotConnecting).visibility = View.GONE
                    views.findViewById<RelativeLayout>(R.id.vpnBtnConnecting).visibility = View.VISIBLE
                    mContext.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE).edit().putBoolean("vpn_connected", false)
                        .apply()
                    try {
                        toast(mContext, "Something went wrong, try again later")
                    } catch (e: Exception) {
                        Logger.error(TAG, "Error", e)
                        activity?.let {
                            toast(it.applicationContext, "Something went wrong, try again later")
                        }
                    }
                }
            }
            0 -> {
                try {
                    views.findViewById<ImageView>(R.id.vpnBtnNotConnecting).visibility = View.GONE
                    views.findViewById<RelativeLayout>(R.id.vpnBtnConnecting).visibility = View.VISIBLE
                    mContext.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE).edit().putBoolean("vpn_connected", false)
                        .apply()
                } catch (e: Exception) {
                    views.findViewById<ImageView>(R.id.vpnBtnNotConnecting).visibility = View.GONE
                    views.findViewById<RelativeLayout>(R.id.vpnBtnConnecting).visibility = View.VISIBLE
                    mContext.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE).edit().putBoolean("vpn_connected", false)
                        .apply()
                    try {
                        toast(mContext, "Something went wrong, try again later")
                    } catch (e: Exception) {
                        Logger.error(TAG, "Error", e)
                        activity?.let {
                            toast(it.applicationContext, "Something went wrong, try again later")
                        }
                    }
                }
            }
            1 -> {
                try {
                    views.findViewById<ImageView>(R.id.vpnBtnNotConnecting).visibility = View.VISIBLE
                    views.findViewById<RelativeLayout>(R.id.vpnBtnConnecting).visibility = View.GONE
                    views.findViewById<ImageView>(R.id.vpnBtnNotConnecting).setImageResource(R.drawable.ic_vpn_button_on)
                    mContext.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE).edit().putBoolean("vpn_connected", true)
                        .apply()

                    // Connection counters: once rate_showed is true they are left alone. Otherwise
                    // the first success stores first_connect as whole hours since the epoch
                    // (7,200,000 ms gives 7200 s, then 2) and sets first_connect_set. Every
                    // success, including the first, adds one to connect_number.
                    if (mContext.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE).getBoolean("rate_showed", false)) {
                    }
                    else if (!mContext.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE).getBoolean("first_connect_set", false)) {
                        mContext.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE).edit().putLong("first_connect",System.currentTimeMillis()/1000/3600).apply()
                        mContext.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE).edit().putBoolean("first_connect_set", true).apply()
                        mContext.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE).edit().putLong("connect_number", mContext.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE).getLong("connect_number",0)+1).apply()
                    }
                    else {
                        mContext.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE).edit().putLong("connect_number", mContext.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE).getLong("connect_number",0)+1).apply()
                    }

                    // Show Ad
                    try {
                        // The ad is requested only when the activity is present and reports itself
                        // running. Failures here are logged and do not reach the outer catch, so
                        // the button keeps its connected look.
                        val mainActivity = activity as MainActivity?
                        if (mainActivity != null && mainActivity.isActivityRunning(MainActivity::class.java)) {
                            // Show ad routine
                            mainActivity.presenter?.showAd()
                        }
                    } catch (e: Exception) {
                        Logger.error(TAG, "Error in (activity as MainActivity).presenter?.checkAndShowMainAd()", e)
                    }
                } catch (e: Exception) {
                    views.findViewById<ImageView>(R.id.vpnBtnNotConnecting).visibility = View.GONE
                    views.findViewById<RelativeLayout>(R.id.vpnBtnConnecting).visibility = View.VISIBLE
                    mContext.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE).edit().putBoolean("vpn_connected", false)
                        .apply()
                    try {
                        toast(mContext, "Something went wrong, try again later")
                    } catch (e: Exception) {
                        Logger.error(TAG, "Error", e)
                        activity?.let {
                            toast(it.applicationContext, "Something went wrong, try again later")
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Maps the string names used across the fragment to the numeric states; an unknown name is
     * treated as connecting.
     */
    fun setConnectionStatus(state: String) {
        when(state){
            "connect"->{
                setConnectionState(-1)
            }
            "connecting"->{
                setConnectionState(0)
            }
            "connected"->{
                setConnectionState(1)
            }
            else ->{
                setConnectionState(0)
            }
        }
    }

    /**
     * Toggles the VPN based on isConnected. To connect, presenter serverStore must report
     * available; otherwise the no-internet toast is shown. A null presenter counts as unavailable.
     */
    fun prepareVpn() {
        try {
            if (!isConnected) {
                if (presenter?.serverStore?.isAvailable() == true) {
                    // Android's VpnService.prepare returns null once this app holds VPN consent,
                    // so the config is written at once. Otherwise the system consent screen is
                    // launched with request code 1 and the flow resumes in onActivityResult.
                    val intent = VpnService.prepare(mContext)
                    // Permission for VPN not granted yet
                    if (intent != null) {
                        startActivityForResult(intent, 1)
                    } else {
                        presenter?.writeConfigFile()
                        setConnectionStatus("connecting")
                    }
                } else {
                    try {
                        toast(mContext, "you have no internet connection!!")
                    } catch (e: Exception) {
                        Logger.error(TAG, "Error in prepareVpn 1", e)
                        activity?.let {
                            toast(it.applicationContext, "you have no internet connection!!")
                        }
                    }
                }
            } else {
                // When connected, the success toast appears only if disconnectVpn returns true;
                // isConnected is not changed here and is left for the state callbacks to clear.
                if (presenter?.disconnectVpn() == true) {
                    try {
                        toast(mContext, "Disconnect Successfully")
                    } catch (e: Exception) {
                        Logger.error(TAG, "Error in prepareVpn 2", e)
                        activity?.let {
                            toast(it.applicationContext, "Disconnect Successfully")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any unexpected failure ends in a generic toast through the activity's application
            // context, and nothing is shown if activity is null.
            Logger.error(TAG, "Error in prepareVpn 3", e)
            activity?.let {
                toast(it.applicationContext, "Something went wrong, try again later")
            }
        }
    }
}
