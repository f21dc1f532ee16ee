/*
 * Decides where the splash screen gets its server lists and reports each outcome to a SplashView.
 * loadServers reads the normal list from the local database or downloads it through dbCallback.
 * loadVpnServers does the same for the VIP list through serverCallback. Each decision first checks
 * connectivity and SharedPreferences flags. A failed VIP load falls back to loadServers(false),
 * and every subscription ends up in the presenter's disposables.
 */
package app.splash

import android.app.Activity
import android.net.ConnectivityManager
import android.content.Context
import app.logging.Logger
import app.vip.presenter.BasePresenter
import app.vip.presenter.VipDbReadErrorConsumer
import app.vip.presenter.VipDbReadSuccessConsumer
import app.vip.presenter.VipListDecodeConsumer
import app.vip.presenter.VipListPresenter
import app.vip.presenter.VipStreamErrorConsumer
import app.vip.presenter.VpnListPresenter
import app.model.ServerModel
import app.network.ApiFactory
import app.network.VpnApi
import com.obroria.vpn.model.db.AppDatabase
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SplashPresenter(activity: Activity, @JvmField val context: Context, @JvmField val view: SplashView) : BasePresenter() {

    /**
     * This block runs before dbCallback and serverCallback exist. TopicSubscriber.INSTANCE runs
     * once on a new thread and is subscribed without callbacks. The subscription is kept so that
     * disposing the presenter cancels it.
     */
    init {

        Logger.enabled = false
        Completable.fromAction(TopicSubscriber.INSTANCE)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe()
            .also { disposables.add(it) }
    }

    /**
     * Handles the normal server list. Every event is logged, and all except onDownloadStarted and
     * onDownloadError also update the view. onSaveComplete is the event that leaves the splash
     * screen.
     */
    private val dbCallback : VpnListPresenter = object : VpnListPresenter(context){
        override fun onListEmpty() {
            Logger.log("SplashPresenter", "onDBReadEmpty")
            view.showEmptyState()
        }

        override fun onDbError(throwable: Throwable) {
            Logger.log("SplashPresenter", "onDBReadFailed", throwable)
            view.showDbReadError(throwable)
        }

        override fun onSaveError(throwable: Throwable) {
            Logger.log("SplashPresenter", "onDBSavingFailed", throwable)
            view.showSaveError(throwable)
        }
        override fun onFileError(throwable: Throwable) {
            Logger.log("SplashPresenter", "onFileSavingFailed", throwable)
            view.showFileError(throwable)
        }

        override fun onNetworkError(throwable: Throwable) {
            Logger.log("SplashPresenter", "onGetVpnServersFailed", throwable)
            view.showServerError(throwable)
        }

        override fun onDownloadError(throwable: Throwable) {
            Logger.log("SplashPresenter", "onServerGetSavedSuccessfully", throwable)
        }

        override fun showMessage(log: String) {
            Logger.log("SplashPresenter", "onServerGettingLog") { put("log", log) }
            view.showLog(log)
        }

        override fun onListLoaded(list: List<ServerModel>) {
            Logger.log("SplashPresenter", "onDBReadSuccessfully") { put("list.size", list.size.toString()) }
            view.showServers()
        }

        override fun onDownloadStarted() {
            Logger.log("SplashPresenter", "onMakeRequestDone")
        }

        override fun onSaveComplete() {
            Logger.log("SplashPresenter", "onServerGetSavedSuccessfully")
            view.navigateToMain()
        }

    }
    private val serverCallback : VipListPresenter = object : SplashDbCallback(context, this){
        // Any VIP failure that reaches this callback drops to the normal list without forcing, so
        // the 24-hour rule in loadServers still applies.
        override fun onLoadFailed() {
            Logger.log("SplashPresenter", "getNormalVPNServers")
            loadServers(false)
        }

        override fun onStatus(log: String) {
            Logger.log("SplashPresenter", "onServerGettingLog") { put("log", log) }
            view.showLog(log)
        }
    }

    /**
     * This block runs after both property initializers above, because Kotlin runs initializers and
     * init blocks in declaration order. Placed earlier, it would read null callbacks.
     */
    init {
        // The callbacks hold their own subscriptions: they end with this presenter's (onDestroy), so
        // a list that lands after the splash is gone opens nothing.
        disposables.addAll(dbCallback.disposables, serverCallback.disposables)
    }


    fun loadServers(forceServer: Boolean) {
        val connectivityManager =  context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        // When there is no active network, or it is neither connected nor connecting, the screen
        // shows offline and no load starts.
        if (!(activeNetwork != null && activeNetwork.isConnectedOrConnecting)) {
            view.showOffline()
        } else {
            val sharedPreferences =
                context.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE)
            val lastUpdate = sharedPreferences.getLong("last_update_2", 0)
            // Whole hours since the epoch, truncated. For example, 1,700,000,000,000 ms gives
            // 472,222. So last_update_2 must be stored in hours for the 24 comparison below to work.
            // When last_update_2 is unset it reads as 0, the gap is huge, and the server is used.
            val currentTimeInHours = System.currentTimeMillis() / 1000 / 3600
            val timeDiff = currentTimeInHours - lastUpdate
            val isConnected = context
                .getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE)
                .getBoolean("vpn_connected", false)

            // Example: last_update_2 of 472,200 and a current value of 472,222 give 22, so the
            // database is read unless forceServer is true. At 472,224 or later the server is
            // asked. A true vpn_connected reads the database even when forceServer is true.
            if ((timeDiff < 24 && !forceServer) || isConnected) dbCallback.loadFromDb()
            else dbCallback.fetchFromServer(false)
        }
    }


    fun loadVpnServers(forceServer: Boolean) {



        val connectivityManager =  context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        if ((activeNetwork != null && activeNetwork.isConnectedOrConnecting)) {

            var observable : Disposable ?=null
            val sharedPreferences = context.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE)
            // This reads the same vpn_connected flag that loadServers checks.
            val isLoggedIn = sharedPreferences.getBoolean("vpn_connected", false)

            // A true vpn_connected with no force reads the saved VIP servers. In every other case,
            // including every forced call, the list is fetched.
            if (isLoggedIn && !forceServer)    {
                serverCallback.onStatus("loading vpn list from your device...")
                // The read runs on the io scheduler, and its success and error consumers run on
                // the main thread, both reporting to serverCallback.
                observable = AppDatabase.getInstance(serverCallback.context).vipServerDao()
                    .getVipServers().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(VipDbReadSuccessConsumer(serverCallback), VipDbReadErrorConsumer(serverCallback))
            }else{
                serverCallback.onStatus("getting vpn list from our server...")
                // Every step is a null-checked call, so a null Retrofit instance, or a null at any
                // later step, leaves observable null and lands in the else branch below. The
                // current time in milliseconds is passed as a string argument.
                observable = ApiFactory.createRetrofit(serverCallback.context, true)
                    ?.create(VpnApi::class.java)
                    ?.getVipServers("" + System.currentTimeMillis())?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())
                    ?.subscribe(VipListDecodeConsumer(serverCallback), VipStreamErrorConsumer(serverCallback))
            }

            // This disposable is added to serverCallback.disposables, which the second init block
            // placed in the presenter's set, so disposing the presenter ends this request too.
            if(observable != null) serverCallback.disposables.add(observable)
            else {
                Throwable("Failed to get the network manager instance.").let {
                    Logger.log("SplashPresenter", "onGetVipVpnServersFailed", it)
                    view.showVipError(it)
                }
            }

        }else{
            view.showOffline()
        }
    }

    /**
     * Screen-side outcomes reached from the callbacks, loadServers and loadVpnServers. A Throwable
     * passed to showVipError may be one the presenter built itself when no request could start.
     */
    interface SplashView {
        fun navigateToMain()
        fun showVipDbReadError(throwable: Throwable)
        fun showVipServers()
        fun showServerError(throwable: Throwable)
        fun showFileError(throwable: Throwable)
        fun showDbReadError(throwable: Throwable)
        fun showSaveError(throwable: Throwable)


        fun showVipError(throwable: Throwable?)
        fun showOffline()
        fun showEmptyState()
        fun showServers()
        fun showVipEmptyState()
        fun showLog(log: String)


    }
}
