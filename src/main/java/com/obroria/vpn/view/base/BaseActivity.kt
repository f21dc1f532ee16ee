/*
 * Gives every screen that extends it a shared setup: ViewPump wraps the base context, and onCreate
 * fixes the orientation, forces left-to-right layout and hides the support action bar. Each
 * lifecycle callback first calls the parent implementation. It then reports the screen's local
 * class name and the callback's name through logScreenEvent, which writes to the app logger and to
 * Firebase Analytics. isActivityRunning is a separate helper that scans running tasks for a given
 * activity class.
 */
package com.obroria.vpn.view.base

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import app.logging.Logger

@Suppress("DEPRECATION")
abstract class BaseActivity : AppCompatActivity() {
    /**
     * This runs before onCreate, so views inflated later go through the ViewPump wrapper.
     */
    public override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * Compares the class's canonical name with each task's base activity only, ignoring case. Any
     * exception, including a failed cast, counts as running and returns true.
     */
    open fun isActivityRunning(activityClass: Class<*>): Boolean {
        try {
            val activityManager: ActivityManager = baseContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val tasks = activityManager.getRunningTasks(Int.MAX_VALUE)
            for (task in tasks) {
                if (activityClass.canonicalName.equals(task.baseActivity?.className, true)) {
                    return true
                }
            }
            return false
        } catch (e: Exception) {
            return true
        }
    }

    /**
     * The local log entry is written before the analytics call. A Firebase exception is caught and
     * logged, so it does not propagate into the calling lifecycle callback.
     */
    fun logScreenEvent(screenName: String, eventName: String) {
        Logger.info("BaseActivity", "Submitting Event") {
            this.put("Screen", screenName)
            this.put("Event", eventName)
        }
        try {
            val firebaseAnalytics: FirebaseAnalytics = Firebase.analytics
            val bundle = Bundle()
            bundle.putString("log_screen_name", screenName)
            bundle.putString("log_event", eventName)
            firebaseAnalytics.logEvent("ActivityLog", bundle)
        } catch (e: Exception) {
            Logger.error("BaseActivity", "Error logging with fireBase", e)
        }
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        logScreenEvent(localClassName, "onCreate")
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Replaces the previous assignment, so only NOSENSOR stays requested.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        // This is applied whatever the device locale's direction is.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        supportActionBar?.hide()
    }

    public override fun onDestroy() {
        super.onDestroy()
        logScreenEvent(localClassName, "onDestroy")
    }

    public override fun onPause() {
        super.onPause()
        logScreenEvent(localClassName, "onPause")
    }

    public override fun onRestart() {
        super.onRestart()
        logScreenEvent(localClassName, "onRestart")
    }

    public override fun onResume() {
        super.onResume()
        logScreenEvent(localClassName, "onResume")
    }

    public override fun onStart() {
        super.onStart()
        logScreenEvent(localClassName, "onStart")
    }

    public override fun onStop() {
        super.onStop()
        logScreenEvent(localClassName, "onStop")
    }
}
