/*
 * Drives the home screen: it picks a server from saved settings or the database and keeps that
 * choice in serverState. It also passes VPN connection broadcasts to the view, writes the chosen
 * server's config file, schedules server list updates and stops the VPN. initialize must run
 * first, because it creates the settings, database and serverStore that restoreServerConnection
 * reads; the fallback loaders recreate them before querying. Database queries run on the io
 * scheduler and deliver on the main thread, and each subscription created here is added to
 * disposables. Failures are logged with an HP tag and mostly end in showNoServer or showError.
 */
package com.obroria.vpn.view.main.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.logging.Logger
import app.model.ServerModel
import app.model.VipServerModel
import app.vpn.core.data.prefs.SettingsStore
import app.vpn.core.store.ServerStore
import app.vip.presenter.BasePresenter
import app.ui.home.handlers.ServerInfoErrorConsumer
import app.ui.home.handlers.ServerInfoSuccessConsumer
import app.ui.home.handlers.ServerSummaryErrorConsumer
import app.ui.home.handlers.ServerSummarySuccessConsumer
import com.obroria.vpn.model.db.AppDatabase
import com.obroria.vpn.tasks.UpdateDBTask
import com.obroria.vpn.view.main.MainActivity
import de.blinkt.openvpn.core.OpenVPNThread
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Constructor arguments are not properties themselves; the init block at the end copies them into
 * the declared vals.
 */
class HomePresenter(
    activity: MainActivity,
    context: Context,
    view: HomePresenter.HomeView
) : BasePresenter() {
    /**
     * Null until initialize or a loader runs. Before that, restoreServerConnection reads no name,
     * finds no database, gets a null disposable and shows no server.
     */
    var settings: SettingsStore? = null
    var database: AppDatabase? = null
    val activity: MainActivity
    @JvmField
    val context: Context
    var serverStore: ServerStore? = null
    @JvmField
    val view: HomeView
    @JvmField
    var serverState = ServerState()
    /**
     * Registered for the connectionState action only once a server is shown. State and stats are
     * handled in separate try blocks, so a failure updating the state still lets the stats
     * through.
     */
    var connectionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // getStringExtra yields null when the extra is absent, and onStateChanged takes a
                // nullable state.
                view.onStateChanged(intent.getStringExtra("state"))
            } catch (e1: Exception) {
                logException(context, "HP12", e1)
            }
            try {
                var duration = intent.getStringExtra("duration")
                var lastPacketReceive = intent.getStringExtra("lastPacketReceive")
                var byteIn = intent.getStringExtra("byteIn")
                var byteOut = intent.getStringExtra("byteOut")
                // Missing extras get placeholders: a zero duration, 0 for the last packet and one
                // space for each byte count, so showStats never receives null.
                if (duration == null) duration = "00:00:00"
                if (lastPacketReceive == null) lastPacketReceive = "0"
                if (byteIn == null) byteIn = " "
                if (byteOut == null) byteOut = " "
                view.showStats(duration, lastPacketReceive, byteIn, byteOut)
            } catch (e1: Exception) {
                e1.printStackTrace()
                logException(context, "HP13", e1)
            }
        }
    }

    interface HomeView {
        fun showConnecting()
        fun showDisconnected()
        fun showError()
        fun showServer(server: ServerModel?, vipServer: VipServerModel?, vip: Boolean)
        fun showNoServer()
        fun showStats(duration: String, lastPacketReceive: String, byteIn: String, byteOut: String)
        fun onStateChanged(state: String?)
    }

    /**
     * Shared with ConfigFileTask, which reads it to choose the config; vip true means vipServer is
     * the selection, and the restore paths clear the other field.
     */
    class ServerState {
        @JvmField
        var server: ServerModel? = null
        @JvmField
        var vipServer: VipServerModel? = null
        @JvmField
        var vip = false
    }

    /**
     * Creating the stores first lets restoreServerConnection find them; if any constructor throws,
     * the restore is skipped and no server is shown.
     */
    fun initialize() {
        try {
            settings = SettingsStore(context)
            database = AppDatabase.getInstance(context)
            serverStore = ServerStore(context)
            restoreServerConnection()
        } catch (e: Exception) {
            logException(context, "HP0-7", e)
            view.showNoServer()
        }
    }

    /**
     * Writes the two keys that restoreServerConnection reads back. For a VIP selection server_name
     * holds the VIP server's id; otherwise it holds the regular server's serverName.
     */
    fun saveSelectedServer() {
        try {
            val state = serverState
            settings?.putBoolean("server_vip", state.vip)
            if (state.vip) {
                // A missing VIP server is stored as the text "null"
                settings?.putString("server_name", (if (state.vipServer != null) state.vipServer!!.id else null).toString())
            } else {
                // With no regular server selected, null is passed as the value for server_name.
                settings?.putString("server_name", if (state.server != null) state.server!!.serverName else null)
            }
        } catch (e: Exception) {
            logException(context, "HP14", e)
        }
    }

    /**
     * Chooses one of three queries from the saved settings. A saved name with vip true loads that
     * VIP server by id. A saved name with vip false loads the regular server by name. With no
     * saved name, the whole VIP list is loaded.
     */
    fun restoreServerConnection() {
        try {
            val id = settings?.getString("server_name", null)
            // Defaults to true, so a saved name without a saved flag is looked up as a VIP id.
            val vip = settings?.getBoolean("server_vip", true)
            val disposable: Disposable?
            if (id != null) {
                if (vip == true) {
                    // subscribeOn applies wherever it sits in the chain, so the query runs on io
                    // and results still arrive on the main thread.
                    disposable = database?.vipServerDao()?.getFirstVipServer(id)
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribeOn(Schedulers.io())
                        ?.subscribe({ vipServer ->
                            try {
                                serverState.vipServer = vipServer
                                serverState.server = null
                                serverState.vip = true
                                view.showServer(null, vipServer, true)
                                // The receiver is registered only after a server is shown, so
                                // stats updates follow a visible server.
                                // Unregistering first keeps one registration, however often the selection is restored.
                                LocalBroadcastManager.getInstance(activity).unregisterReceiver(connectionReceiver)
                                LocalBroadcastManager.getInstance(activity).registerReceiver(
                                    connectionReceiver, IntentFilter("connectionState")
                                )
                            } catch (e: Exception) {
                                // An exception while showing the result falls back to the whole
                                // VIP list, the same fallback ErrorConsumer step 0 gives a failed
                                // query.
                                logException(
                                    context,
                                    "HP0-1 / Error in get server info from db",
                                    e
                                )
                                loadVipServers(this@HomePresenter)
                            }
                        }, ErrorConsumer<Throwable>(0, this))
                } else {
                    disposable = database?.serverDao()?.getFirstServer(id)
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribeOn(Schedulers.io())
                        ?.subscribe({ server ->
                            try {
                                serverState.vipServer = null
                                serverState.server = server
                                serverState.vip = false
                                view.showServer(server, null, false)
                                LocalBroadcastManager.getInstance(activity).unregisterReceiver(connectionReceiver)
                                LocalBroadcastManager.getInstance(activity).registerReceiver(
                                    connectionReceiver, IntentFilter("connectionState")
                                )
                            } catch (e: Exception) {
                                logException(
                                    context,
                                    "HP0-3 / Error in get server info from db",
                                    e
                                )
                                // An exception while showing the server, or ErrorConsumer step 1
                                // on a failed query, falls back to loading servers by score.
                                loadServersByScore(this@HomePresenter)
                            }
                        }, ErrorConsumer<Throwable>(1, this))
                }
            } else {
                // With no saved selection, the first entry of the VIP list becomes the selection.
                disposable = database?.vipServerDao()?.getVipServers()
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe({ servers ->
                        try {
                            if (servers.isNotEmpty()) {
                                serverState.vipServer = servers[0]
                                serverState.server = null
                                serverState.vip = true
                                view.showServer(null, serverState.vipServer, true)
                                LocalBroadcastManager.getInstance(activity).unregisterReceiver(connectionReceiver)
                                LocalBroadcastManager.getInstance(activity).registerReceiver(
                                    connectionReceiver, IntentFilter("connectionState")
                                )
                            } else {
                                // An empty VIP list hands over to the scored regular servers.
                                loadServersByScore(this@HomePresenter)
                            }
                        } catch (e: Exception) {
                            logException(context, "HP0-5 / Error in get server info from db", e)
                            // Here an exception goes straight to showNoServer; a failed query
                            // reaches ErrorConsumer step 2, which also ends in showNoServer.
                            view.showNoServer()
                        }
                    }, ErrorConsumer<Throwable>(2, this))
            }
            // disposable is null when database or a DAO call yields null, for example before
            // initialize, and the view then shows no server.
            if (disposable != null) {
                disposables.add(disposable)
            } else {
                view.showNoServer()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Enqueues a one-time UpdateDBTask when force is set or more than one hour has passed.
     */
    fun checkForUpdates(force: Boolean) {
        val currentTime = System.currentTimeMillis() / 1000
        // Hours elapsed since the last stored server list update
        val lastUpdate = currentTime / 3600 - context.getSharedPreferences(
            "ObroriaVPNStorage", Context.MODE_PRIVATE
        ).getLong("last_update_2", 0)
        Logger.info(
            "BasePresenter",
            "specialCheckAndUpdateServersList"
        ) {
            put("lastUpdate", lastUpdate.toString())
            put("force", force.toString())
        }
        if (lastUpdate > 1 || force) {
            // WorkManager runs the task in the background; this method returns without waiting for
            // it.
            val workRequest = OneTimeWorkRequest.Builder(UpdateDBTask::class.java).build()
            WorkManager.getInstance(context)
                .beginWith(workRequest)
                .enqueue()
        }
    }

    /**
     * Step 0 of ConfigFileTask runs on a new thread and step 1 on the main thread once the file is
     * written. A failure in step 0 skips step 1, is logged as HP3 and shows the error view.
     */
    fun writeConfigFile() {
        disposables.add(
            Completable.fromAction(ConfigFileTask(0, this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(
                    /* onComplete = */
                    ConfigFileTask(1, this),
                    /* onError = */
                    object : io.reactivex.functions.Consumer<Throwable> {
                        @Throws(Exception::class)
                        override fun accept(throwable: Throwable) {
                            logThrowable(context, "HP3", throwable)
                            view.showError()
                        }
                    }
                )
        )
    }

    /**
     * Returns true only when every call completes without an exception. The view then shows the
     * disconnected state.
     */
    fun disconnectVpn(): Boolean {
        return try {
            // OpenVPNThread.stop is called statically, so no connection handle is needed; if it
            // throws, showDisconnected is skipped.
            OpenVPNThread.stop()
            view.showDisconnected()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            logException(context, "HP7", e)
            false
        }
    }

    /**
     * Fallback loaders called from restoreServerConnection's handlers and from ErrorConsumer,
     * which reach them through the presenter passed in.
     */
    companion object {
        @JvmStatic
        fun loadServersByScore(presenter: HomePresenter) {
            try {
                // Recreating settings, database and serverStore replaces any earlier instances, so
                // the loader works even when initialize failed.
                presenter.settings = SettingsStore(presenter.context)
                presenter.database = AppDatabase.getInstance(presenter.context)
                presenter.serverStore = ServerStore(presenter.context)
                // Results go to ServerInfoSuccessConsumer and failures to ServerInfoErrorConsumer,
                // each given the presenter.
                val disposable = presenter.database?.serverDao()?.getAllServerByScore()
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe(ServerInfoSuccessConsumer<Any>(presenter), ServerInfoErrorConsumer<Any>(presenter))
                if (disposable != null) {
                    presenter.disposables.add(disposable)
                } else {
                    presenter.view.showNoServer()
                }
            } catch (e: Exception) {
                presenter.logException(presenter.context, "HP0-11 / Error in get server info from db", e)
                presenter.view.showNoServer()
            }
        }

        @JvmStatic
        fun loadVipServers(presenter: HomePresenter) {
            try {
                presenter.settings = SettingsStore(presenter.context)
                presenter.database = AppDatabase.getInstance(presenter.context)
                presenter.serverStore = ServerStore(presenter.context)
                val disposable = presenter.database?.vipServerDao()?.getVipServers()
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe(ServerSummarySuccessConsumer<Any>(presenter), ServerSummaryErrorConsumer<Any>(presenter))
                if (disposable != null) {
                    presenter.disposables.add(disposable)
                } else {
                    presenter.view.showNoServer()
                }
            } catch (e: Exception) {
                presenter.logException(presenter.context, "HP0-9 / Error in get server info from db", e)
                presenter.view.showNoServer()
            }
        }
    }

    /**
     * These vals have no initializer and get their values here. Init blocks run in order with the
     * property initializers, after serverState and connectionReceiver are created.
     */
    init {
        this.view = view
        this.context = context
        this.activity = activity
    }
}
