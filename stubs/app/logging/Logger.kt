// Stand-in for the logging library the app registers in VpnApp (a small structured logger with
// hooks): a plain stand-in written from the app's calls, not the library itself.
package app.logging

import android.content.Context
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One logger for the whole app. Each call builds its fields, then hands the line to every hook in
 * [hooks]; while [enabled] is false nothing is written.
 */
object Logger {
    @JvmField
    var enabled: Boolean = true

    @JvmField
    var context: Context? = null

    @JvmField
    val hooks: MutableList<Hook> = CopyOnWriteArrayList()

    /** Receives every line the logger writes; level is an android.util.Log priority. */
    interface Hook {
        fun log(level: Int, tag: String, message: String, t: Throwable?, fields: Map<String, String>)
    }

    /** The key-value pairs a call attaches to its line, in the order they were put. */
    class Fields {
        internal val values = LinkedHashMap<String, String>()

        fun put(key: String, value: String?) {
            values[key] = value.toString()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun debug(tag: String, message: String = "", t: Throwable? = null, fields: (Fields.() -> Unit)? = null) =
        write(Log.DEBUG, tag, message, t, fields)

    @JvmStatic
    @JvmOverloads
    fun info(tag: String, message: String = "", t: Throwable? = null, fields: (Fields.() -> Unit)? = null) =
        write(Log.INFO, tag, message, t, fields)

    @JvmStatic
    @JvmOverloads
    fun warn(tag: String, message: String = "", t: Throwable? = null, fields: (Fields.() -> Unit)? = null) =
        write(Log.WARN, tag, message, t, fields)

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, message: String = "", t: Throwable? = null, fields: (Fields.() -> Unit)? = null) =
        write(Log.ERROR, tag, message, t, fields)

    /** Same as [debug]. */
    @JvmStatic
    @JvmOverloads
    fun log(tag: String, message: String = "", t: Throwable? = null, fields: (Fields.() -> Unit)? = null) =
        write(Log.DEBUG, tag, message, t, fields)

    /** Java's form of [info] with defaulted parameters: those arrive as their defaults (null), so [mask] needs no reading. */
    @JvmStatic
    fun infoWithDefaults(logger: Logger, tag: String, message: String, t: Throwable?, fields: (Fields.() -> Unit)?, mask: Int) =
        logger.info(tag, message, t, fields)

    /** Java's form of [error], as [infoWithDefaults]. */
    @JvmStatic
    fun errorWithDefaults(logger: Logger, tag: String, message: String, t: Throwable?, fields: (Fields.() -> Unit)?, mask: Int) =
        logger.error(tag, message, t, fields)

    private fun write(level: Int, tag: String, message: String, t: Throwable?, fields: (Fields.() -> Unit)?) {
        if (!enabled) return
        val collected = Fields()
        fields?.invoke(collected)
        val snapshot: Map<String, String> = collected.values
        for (hook in hooks) {
            hook.log(level, tag, message, t, snapshot)
        }
    }
}
