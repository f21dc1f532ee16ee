package com.obroria.vpn.utils

import android.content.Context
import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * The app's one retry message: a Snackbar on [view] whose action button runs [action]. A null
 * message or action text shows the default one.
 */
object WarningToastObj {

    @JvmStatic
    fun show(view: View, context: Context, message: String? = null, actionText: String? = null, isLong: Boolean, action: () -> Unit) {
        Snackbar.make(view, message ?: "Something went wrong, try again", if (isLong) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT)
            .setAction(actionText ?: "Retry") { action() }
            .show()
    }
}
