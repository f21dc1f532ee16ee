/*
 * Sets up process-wide services when the app starts: a default font applied during view inflation,
 * the logging flag and logcat output, Firebase, and the Mobile Ads SDK. onCreate runs these in a
 * fixed order before any activity is created, so views inflated later already go through the font
 * interceptor.
 */
package com.obroria.vpn

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.multidex.MultiDexApplication
import app.logging.LogcatHook
import app.logging.Logger
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

class VpnApp : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        initCalligraphy()
        regPulpHooker()
        FirebaseApp.initializeApp(this)
        MobileAds.initialize(this)
    }
    private fun initCalligraphy() {
        ViewPump.init(ViewPump.builder().addInterceptor(
                CalligraphyInterceptor(
                    CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/SFPro_Regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
                )
            ).build()
        )
    }

    private fun regPulpHooker() {
        Logger.context = applicationContext
        val metaBundle: Bundle? =
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        // Manifest meta-data can hold a Boolean, number or string, so the value is read untyped;
        // if the bundle or the key is missing, Logger.enabled keeps its previous value.
        val isPulpEnabled: Any? = metaBundle?.get("pulp_enabled")
        // Anything not explicitly listed as "off" counts as enabled
        isPulpEnabled?.let {
            // Example: "No" lowercases to "no", which is in the off list, giving false; "maybe" is
            // in neither list and gives true.
            Logger.enabled = listOf("true", "1", "yes", "ok").contains(it.toString().lowercase()) || !listOf("false", "0", "no", "nope").contains(it.toString().lowercase())
        }
        Logger.hooks.add(LogcatHook())
    }
    companion object {
        const val TAG = "Application"
    }
}
