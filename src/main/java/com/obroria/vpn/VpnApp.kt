package com.obroria.vpn

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.multidex.MultiDexApplication
import f.e.d.c
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import n.a.a.a.e
import o.a.a.a
import o.a.a.b

class VpnApp : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        initCalligraphy()
        regPulpHooker()
        c.e(this)
        k.b0.a.o(this)
    }
    private fun initCalligraphy() {
        e.e_3 = e(
            listOf(
                CalligraphyInterceptor(
                    CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/SFPro_Regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
                )
            ), true, true, false, null
        )
    }

    private fun regPulpHooker() {
        b.d_4 = applicationContext
        val metaBundle: Bundle? =
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        val isPulpEnabled: Any? = metaBundle?.get("pulp_enabled")
        // Anything not explicitly listed as "off" counts as enabled
        isPulpEnabled?.let {
            b.b_3 = listOf("true", "1", "yes", "ok").contains(it.toString().lowercase()) || !listOf("false", "0", "no", "nope").contains(it.toString())
        }
        b.a_4.add(a())
    }
    companion object {
        const val TAG = "Application"
    }
}
