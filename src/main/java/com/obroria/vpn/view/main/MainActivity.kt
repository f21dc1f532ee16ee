/*
 * Runs the main screen. It hosts HomeFragment, shows an END-side drawer that lists regular and VIP
 * servers from AppDatabase and lets a search box filter them, and sets up banner and interstitial
 * ads unless the presenter reports ads as blocked. onCreate creates the presenter first, then the
 * drawer, the fragment, the adapters and two database subscriptions whose results go to consumers
 * built on the presenter. The MainView callbacks showServers and showVipServers copy each new list
 * into an all* list and a filtered* list. The filtered lists are the same instances the adapters
 * display, so every update mutates them in place and then notifies the adapter. Back presses
 * either offer a rating prompt, kept in the shared preferences file, or need a second press within
 * two seconds to exit.
 */
package com.obroria.vpn.view.main

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.logging.Logger
import app.vpn.main.ui.BannerAdListener
import app.vpn.main.ui.DbReadErrorConsumer
import app.vpn.main.ui.DbSaveErrorConsumer
import app.vpn.main.ui.MainDrawerToggle
import app.vpn.main.ui.MainPresenter
import app.vpn.main.ui.ServerFilterConsumer
import app.vpn.main.ui.ServerListConsumer

import com.obroria.vpn.R
import app.dao.ServerDao
import app.dao.ServerUpdater
import com.obroria.vpn.model.db.AppDatabase
import app.model.ServerModel
import app.model.VipServerModel
import app.vpn.ui.util.DialogHelper
import com.obroria.vpn.view.base.BaseActivity
import app.ui.serverlist.ServerInfoAdapter
import app.ui.serverlist.ServerSummaryAdapter
import app.ui.home.handlers.HomeFragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Random

/**
 * The activity serves as the presenter's view and as a ServerUpdater, and passes itself three
 * times to the MainPresenter constructor.
 */
class MainActivity : BaseActivity(), MainPresenter.MainView, ServerUpdater {

    /**
     * Assigned in onCreate by casting HomeFragment. Until then it is null and the ?. calls in the
     * click handlers do nothing.
     */
    private var homeCallback: ServerDao? = null
    /**
     * Stays true for 2000 ms after a first back press. A second press inside that window goes on
     * to the back dispatcher.
     */
    private var exitPending: Boolean = false
    /**
     * Written by MainLayoutListener and read by hideKeyBoard.
     */
    @JvmField var keyboardVisible: Boolean = false
    @JvmField var serverAdapter: ServerInfoAdapter? = null
    @JvmField var vipServerAdapter: ServerSummaryAdapter? = null
    var presenter: MainPresenter? = null
    private var homeFragment: Fragment? = null
    private var vipServerList: RecyclerView? = null
    private var serverList: RecyclerView? = null
    private var drawerLayout: DrawerLayout? = null
    /**
     * These two filtered lists are passed to the adapters in onCreate. Reassigning them would
     * detach the adapters, so they are only cleared and refilled.
     */
    @JvmField var filteredVipServers: ArrayList<VipServerModel> = ArrayList()
    @JvmField var filteredServers: ArrayList<ServerModel> = ArrayList()
    /**
     * Keeps the last full lists from the database. searchServers rebuilds the filtered lists from
     * these.
     */
    @JvmField var allServers: ArrayList<ServerModel> = ArrayList()
    @JvmField var allVipServers: ArrayList<VipServerModel> = ArrayList()

    /**
     * index selects the button behaviour: 0 for Yes and 1 for Later, as showRateDialog wires them.
     */
    private class RateDialogListener(
        private val index: Int,
        private val activity: MainActivity
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            when (index) {
                0 -> {
                    // Yes sets rate_showed, which turns off the check in onBackPressed for good.
                    // Times are stored as whole hours since the epoch, e.g. 1,700,000,000,000 ms /
                    // 1000 / 3600 = 472222.
                    activity.getSharedPreferences(STORAGE_FILE_NAME, Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("rate_showed", true)
                        .apply()
                    activity.getSharedPreferences(STORAGE_FILE_NAME, Context.MODE_PRIVATE)
                        .edit()
                        .putLong("rate_showed_time", System.currentTimeMillis() / 1000 / 3600)
                        .apply()

                    try {
                        // The market: scheme is tried first. An ActivityNotFoundException falls
                        // back to the web URL, and any other failure, including a failed fallback,
                        // shows the toast.
                        val uri: Uri = Uri.parse("market://details?id=com.obroria.vpn")
                        val goToMarket: Intent = Intent(Intent.ACTION_VIEW, uri)
                        // NO_HISTORY keeps the store screen out of the history stack, and
                        // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
                        goToMarket.addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY or
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        )
                        try {
                            activity.startActivity(goToMarket)
                        } catch (e: ActivityNotFoundException) {
                            activity.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.obroria.vpn")
                                )
                            )
                        }
                    } catch (ex: Exception) {
                        Toast.makeText(
                            activity,
                            "Something went wrong, try again later",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // Dismisses the dialog whether or not the launch worked.
                    dialog.dismiss()
                }
                1 -> {
                    // Later stores the current hour plus one. onBackPressed requires now − stored
                    // > 0, so a press at hour 1000 stores 1001 and the prompt can return from hour
                    // 1002.
                    activity.getSharedPreferences(STORAGE_FILE_NAME, Context.MODE_PRIVATE)
                        .edit()
                        .putLong(
                            "rate_later_expire",
                            System.currentTimeMillis() / 1000 / 3600 + 1L
                        )
                        .apply()
                    dialog.dismiss()
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }
    }

    /**
     * Index 0, set on navbar_right, sends a back press. Index 1, set on navbar_left, toggles the
     * drawer.
     */
    private class NavbarClickListener(private val index: Int, private val activity: MainActivity) : View.OnClickListener {
        override fun onClick(view: View?) {
            when (index) {
                0 -> activity.onBackPressedDispatcher.onBackPressed()
                1 -> activity.toggleDrawer()
                else -> throw NullPointerException()
            }
        }
    }

    private class SearchClearListener(private val activity: MainActivity) : View.OnClickListener {
        override fun onClick(view: View?) {
            val searchList: EditText = activity.findViewById(R.id.serverListSearch)
            searchList.text.clear()
        }
    }


    /**
     * Reruns the filter on every text change. The other callbacks are intentionally empty.
     */
    private class SearchTextWatcher(private val activity: MainActivity) :TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            activity.searchServers(s.toString())
        }
    }

    /**
     * Runs on every layout pass of the root view. The keyboard height is taken as the part of the
     * root view's height below the visible window frame.
     */
    private class MainLayoutListener(private val activity: MainActivity) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val r = Rect()
            activity.findViewById<RelativeLayout>(R.id.mainRootView)
                .getWindowVisibleDisplayFrame(r)
            val screenHeight: Int =
                activity.findViewById<RelativeLayout>(R.id.mainRootView).rootView.height
            // r.bottom is the position above soft keypad or screen bottom.
            val keypadHeight: Int = screenHeight - r.bottom

            when {
                // For a root height of 2000, a frame bottom of 1200 gives 800 > 300, so the
                // keyboard counts as open, while 1900 gives 100. The closed branch runs only after
                // an open state, so layout params are not rewritten on every pass.
                keypadHeight > screenHeight * 0.15 -> {
                    // keyboard is opened
                    activity.keyboardVisible = true
                    // While the keyboard is up the list fills its parent. On close it goes back to
                    // wrapping its content.
                    activity.findViewById<RelativeLayout>(R.id.serverListLayout)
                        .layoutParams
                        .height = FrameLayout.LayoutParams.MATCH_PARENT
                }
                activity.keyboardVisible -> {
                    // keyboard is closed
                    activity.keyboardVisible = false
                    activity.findViewById<RelativeLayout>(R.id.serverListLayout)
                        .layoutParams
                        .height = FrameLayout.LayoutParams.WRAP_CONTENT
                    hideKeyBoard(activity)
                }
            }
        }
    }

    /**
     * position indexes filteredVipServers, the list the adapter shows, not allVipServers. The
     * server argument is not used.
     */
    override fun onVipServerClicked(position: Int, server: VipServerModel) {
        toggleDrawer()
        homeCallback?.selectVipServer(filteredVipServers[position])
    }

    /**
     * Replaces both lists. If the drawer is open and the search text is not blank, the filter is
     * applied again so results survive a refresh. With the drawer closed, the full list shows even
     * when text remains.
     */
    override fun showServers(list: List<ServerModel>) {
        allServers.clear()
        allServers.addAll(list)

        filteredServers.clear()
        filteredServers.addAll(list)
        serverAdapter?.notifyDataSetChanged()

        if (drawerLayout?.isDrawerOpen(GravityCompat.END) == true) {
            val searchList: EditText = findViewById(R.id.serverListSearch)
            if (searchList.text.toString().trim().isNotEmpty()) {
                searchServers(searchList.text.toString())
            }
        }
    }

    /**
     * As with VIP clicks, the position is looked up in the filtered list.
     */
    override fun onServerClicked(position: Int, server: ServerModel) {
        toggleDrawer()
        homeCallback?.selectServer(filteredServers[position])
    }

    /**
     * Like showOffline and showError, this restores the navbar icon from its progress state before
     * showing the toast.
     */
    override fun updateServerList() {
        resetNavbar()
        showToast("vpn list updated")
    }

    override fun showOffline() {
        resetNavbar()
        showToast("Check your internet connection")
    }

    override fun showVipDbReadError(error: Throwable) {
        Logger.debug("MainActivity", "onGetVipServersListFailed", error)
        // The VIP list stays hidden until showVipServers makes it visible again.
        vipServerList?.visibility = View.GONE
    }

    /**
     * The action passed to DialogHelper.showRetry finishes the activity.
     */
    override fun showDbReadError(error: Throwable) {
        Logger.debug("MainActivity", "onGetServersListFailed", error)
        DialogHelper.showRetry(
            findViewById(R.id.mainRootView),
            this,
            "Something went wrong, try again later",
            "EXIT",
            true
        ) {
            finish()
        }
    }

    /**
     * Same flow as showServers, and it also shows the VIP list again after showVipDbReadError hid
     * it.
     */
    override fun showVipServers(list: List<VipServerModel>) {
        vipServerList?.visibility = View.VISIBLE

        allVipServers.clear()
        allVipServers.addAll(list)

        filteredVipServers.clear()
        filteredVipServers.addAll(list)
        vipServerAdapter?.notifyDataSetChanged()

        if (drawerLayout?.isDrawerOpen(GravityCompat.END) == true) {
            val searchList: EditText = findViewById(R.id.serverListSearch)
            if (searchList.text.toString().trim().isNotEmpty()) {
                searchServers(searchList.text.toString())
            }
        }
    }

    override fun showError(error: Throwable) {
        resetNavbar()
        showToast("updating failed")
    }

    /**
     * onPelvoZaShown and onPelvoZaClosed only switch the visibility of mainPelvoZaView.
     */
    override fun onPelvoZaShown() {
        val adView: FrameLayout = findViewById(R.id.mainPelvoZaView)
        adView.visibility = View.VISIBLE
    }

    /**
     * Any exception while building or showing the dialog is logged and swallowed.
     */
    override fun showRateDialog() {
        try {
            AlertDialog.Builder(this)
                .setTitle("Disable Ads For Next 10 Days?")
                .setMessage("Rate us in Play Store to don't see any Ads for next 10 days")
                .setPositiveButton("Yes", RateDialogListener(0, this))
                .setNeutralButton("Later", RateDialogListener(1, this))
                .setIcon(R.drawable.ic_vote_us)
                .show()
        } catch (ex: Exception) {
            Logger.debug("MainActivity", "Error in showRateUsDialog", ex)
        }
    }

    override fun onPelvoZaClosed() {
        val adView: FrameLayout = findViewById(R.id.mainPelvoZaView)
        adView.visibility = View.GONE
    }

    override fun onBackPressed() {
        val presenter = this.presenter
        if (presenter != null) {
            // ask for a rating once the user has connected often enough
            val prefs = presenter.context.getSharedPreferences(STORAGE_FILE_NAME, Context.MODE_PRIVATE)
            // The prompt is offered only when it was never accepted, first_connect_set is true and
            // the Later window has passed. With no stored expiry the default of 0 passes at once.
            if (!prefs.getBoolean("rate_showed", false)
                && prefs.getBoolean("first_connect_set", false)
                && System.currentTimeMillis() / 1000 / 3600 - prefs.getLong("rate_later_expire", 0L) > 0L
            ) {
                val connectNumber = prefs.getLong("connect_number", 0L)
                val hoursSinceFirstConnect =
                    System.currentTimeMillis() / 1000 / 3600 - prefs.getLong("first_connect", 0L)
                // nextInt(10) returns 0–9 and values 0–6 pass. For example, with 11 connects and a
                // first connect 49 hours ago, about 7 in 10 presses show the dialog.
                val chance = Random().nextInt(10)
                if (hoursSinceFirstConnect > 48 && connectNumber > 10 && chance < 7) {
                    // showRateDialog shows the rating dialog. Returning here keeps this press from
                    // counting toward exit.
                    presenter.view.showRateDialog()
                    return
                }
            }
        }
        // The first press arms exitPending and shows a hint. A press within two seconds proceeds.
        if (exitPending) {
            onBackPressedDispatcher.onBackPressed()
        } else {
            exitPending = true
            Toast.makeText(this, "Press again to exit...", Toast.LENGTH_SHORT).show()
            // Posted to the main looper, so the reset runs on the UI thread after 2000 ms.
            Handler(Looper.getMainLooper()).postDelayed(
                { exitPending = false }, 2000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing resources is left to the presenter, whose disposables hold the two database
        // subscriptions made in onCreate.
        presenter?.disposeAll()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Everything below reads the presenter through presenter?.let, so it must be created here
        // first.
        presenter = MainPresenter(this, this, this)

        presenter?.let {
            // The ads SDK is initialised and a smart banner AdView with the configured unit id is
            // attached to the presenter, then an interstitial is loaded, all only when ads are not
            // blocked.
            if (!it.isAdBlocked()) {
                MobileAds.initialize(it.context)
                if (!it.isAdBlocked()) {
                    it.adView = AdView(it.context)
                    it.adView.adSize = AdSize.SMART_BANNER
                    it.adView.adUnitId = it.context.resources.getString(R.string.ad_banner_unit_id)
                }
                it.loadInterstitialAd()
            }
        }

        // Must be set before MainDrawerToggle and toggleDrawer use it.
        drawerLayout = findViewById(R.id.drawer_layout)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val actionBarDrawerToggle = MainDrawerToggle(
            this,
            this,
            drawerLayout,
            findViewById(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )

        drawerLayout?.addDrawerListener(actionBarDrawerToggle)
        findViewById<ImageView>(R.id.navbar_right).setOnClickListener(NavbarClickListener(0, this))
        findViewById<ImageView>(R.id.navbar_left).setOnClickListener(NavbarClickListener(1, this))

        resetNavbar()

        // The fragment goes into R.id.container under the tag "HomeTag". The cast to ServerDao
        // throws ClassCastException if HomeFragment does not implement it.
        homeFragment = HomeFragment()
        supportFragmentManager.beginTransaction().add(R.id.container, homeFragment as HomeFragment, "HomeTag").commit()
        homeCallback = homeFragment as ServerDao

        serverList = findViewById(R.id.serverListRv)
        // The adapter receives filteredServers itself, which ties it to the in-place updates in
        // showServers and searchServers.
        serverAdapter = ServerInfoAdapter(filteredServers, this)
        serverList?.adapter = serverAdapter
        serverList?.setHasFixedSize(true)
        serverList?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        presenter?.let {
            // The query runs on a new thread and results arrive on the main thread, so the
            // consumers can touch views.
            it.disposables.add(
                AppDatabase.getInstance(it.context).serverDao().getAllServers()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(ServerListConsumer(it), DbReadErrorConsumer(it))
            )
        }

        vipServerList = findViewById(R.id.vipServerListRv)
        vipServerAdapter = ServerSummaryAdapter(filteredVipServers, this)
        vipServerList?.adapter = vipServerAdapter
        vipServerList?.setHasFixedSize(true)
        vipServerList?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        presenter?.let {
            it.disposables.add(
                AppDatabase.getInstance(it.context).vipServerDao().getAllVipServers()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(ServerFilterConsumer(it), DbSaveErrorConsumer(it))
            )
        }

        // The clear button and the watcher make every edit go through searchServers.
        findViewById<ImageView>(R.id.serverListSearchBackSpace).setOnClickListener(app.vpn.main.ui.SearchClearListener(this))
        findViewById<EditText>(R.id.serverListSearch).addTextChangedListener(SearchTextWatcher(this))

        // The bottom banner in mainAdView is requested only when ads are not blocked. Its listener
        // gets the presenter, the view and a label.
        presenter?.let {
            val adView: AdView = findViewById(R.id.mainAdView)
            if (!it.isAdBlocked()) {
                adView.loadAd(AdRequest.Builder().build())
                adView.adListener = BannerAdListener(it, adView, "BottomBannerAd")
            }
        }

        // set keyboard observer
        findViewById<RelativeLayout>(R.id.mainRootView)
            .viewTreeObserver
            .addOnGlobalLayoutListener(MainLayoutListener(this))
    }

    /**
     * This is a plain findViewById with no caching of its own.
     */
    fun getCachedView(id: Int): View? = findViewById(id)

    /**
     * Uses the END side, the same side that showServers and showVipServers check.
     */
    fun toggleDrawer() {
        if (drawerLayout?.isDrawerOpen(GravityCompat.END) == true) {
            drawerLayout?.closeDrawer(GravityCompat.END)
        } else {
            drawerLayout?.openDrawer(GravityCompat.END)
        }
    }

    /**
     * Hides the left progress spinner and shows the navbar_left icon in its place.
     */
    fun resetNavbar() {
        findViewById<ProgressBar>(R.id.navbar_left_progress).visibility = View.GONE

        findViewById<ImageView>(R.id.navbar_left).visibility = View.VISIBLE
    }

    /**
     * Case-insensitive substring match, on countryName for VIP servers and countryNameLong for
     * regular ones, so "ger" matches "Germany". Text is not trimmed. Empty text restores the full
     * lists and hides the clear button, and any exception also restores both full lists.
     */
    fun searchServers(text: String){
        try {
            filteredServers.clear()
            filteredVipServers.clear()

            if (text.isNotEmpty()) {
                findViewById<ImageView>(R.id.serverListSearchBackSpace).visibility = View.VISIBLE
                allVipServers.forEach {
                    if (it.countryName.lowercase().contains(text.lowercase())) {
                        filteredVipServers.add(it)
                    }
                }

                allServers.forEach {
                    if (it.countryNameLong.lowercase().contains(text.lowercase())) {
                        filteredServers.add(it)
                    }
                }
            } else {
                findViewById<ImageView>(R.id.serverListSearchBackSpace).visibility = View.GONE
                filteredServers.addAll(allServers)
                filteredVipServers.addAll(allVipServers)
            }
        } catch (ex: Exception){
            Logger.error("MainActivity", "Error in searchInVpnList", ex)
            filteredServers.clear()
            filteredServers.addAll(allServers)
            filteredVipServers.clear()
            filteredVipServers.addAll(allVipServers)
        }
        // Both adapters are notified after every path, including the error path.
        serverAdapter?.notifyDataSetChanged()
        vipServerAdapter?.notifyDataSetChanged()
    }

    /**
     * Logs the message, then shows it. A failure to show is logged, not thrown.
     */
    private fun showToast(message: String) {
        try {
            Logger.info("new toast -> $message")
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        } catch (ex: Exception) {
            Logger.error("toast", "error in toast", ex)
        }
    }

    companion object {
        /**
         * Passed as the second flags argument of toggleSoftInput.
         */
        private const val DEFAULT_FLAG = 0
        /**
         * The preferences file that holds the rate-prompt keys read and written above.
         */
        private const val STORAGE_FILE_NAME = "ObroriaVPNStorage"

        /**
         * Does nothing while keyboardVisible is false. Otherwise it calls toggleSoftInput with
         * SHOW_FORCED and logs any exception.
         */
        @JvmStatic fun hideKeyBoard(activity: MainActivity) {
            if (activity.keyboardVisible) {
                try {
                    val imm: InputMethodManager =
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, DEFAULT_FLAG)
                } catch (e: Exception) {
                    Logger.error("MainActivity", "Error in hideKeyBoard", e)
                }
            }
        }
    }
}
