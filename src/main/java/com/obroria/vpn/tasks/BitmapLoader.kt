/*
 * Downloads an image from a URL and decodes it into a Bitmap when called, closing the stream
 * afterward. The connection goes through Firebase Performance monitoring, and network errors reach
 * the caller.
 */
package com.obroria.vpn.tasks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.net.URL
import java.util.concurrent.Callable

class BitmapLoader(private val url: String) : Callable<Bitmap> {
        override fun call(): Bitmap {
                return FirebasePerfUrlConnection.openStream(URL(url)).use { BitmapFactory.decodeStream(it) }
        }
}
