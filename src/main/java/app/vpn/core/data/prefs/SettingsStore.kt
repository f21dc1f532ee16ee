/*
 * Reads and writes single string and boolean settings in one private preferences file, the same
 * file AntiMistakeTask writes. Each put uses apply(), so it returns before the value reaches disk.
 */
package app.vpn.core.data.prefs

import android.content.Context

/**
 * String and Boolean settings kept in the app's "ObroriaVPNStorage" preferences.
 */
class SettingsStore(context: Context) {
    private val prefs = context.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE)

    fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}
