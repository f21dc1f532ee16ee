// Stand-in for the logging library's logcat hook (the one hook the app registers): a plain
// stand-in that writes each line to android.util.Log, not the library itself.
package app.logging

import android.util.Log

/** Writes each logger line to logcat: the message, then the fields, then the stack trace. */
class LogcatHook : Logger.Hook {
    override fun log(level: Int, tag: String, message: String, t: Throwable?, fields: Map<String, String>) {
        val text = StringBuilder(message)
        if (fields.isNotEmpty()) {
            text.append(' ').append(fields)
        }
        if (t != null) {
            text.append('\n').append(Log.getStackTraceString(t))
        }
        Log.println(level, tag, text.toString())
    }
}
