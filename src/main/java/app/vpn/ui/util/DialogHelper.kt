package app.vpn.ui.util

import android.content.Context
import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * The app's one retry message: a Snackbar on [view] whose action button runs [actionClick]. A null
 * message or action text shows the default one.
 */
object DialogHelper {

    fun showRetry(view: View, context: Context, message: String? = null, actionText: String? = null, isLong: Boolean, actionClick: () -> Unit) {
        Snackbar.make(view, message ?: "Something went wrong, try again", if (isLong) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT)
            .setAction(actionText ?: "Retry") { actionClick() }
            .show()
    }

    /** Java's form of [showRetry] with defaulted parameters: those arrive as their defaults (null), so [mask] needs no reading. */
    @JvmStatic
    fun showRetryWithDefaults(helper: DialogHelper, view: View, context: Context, message: String?, actionText: String?, isLong: Boolean, actionClick: () -> Unit, mask: Int) =
        helper.showRetry(view, context, message, actionText, isLong, actionClick)
}
