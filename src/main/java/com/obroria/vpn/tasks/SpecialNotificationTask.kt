package com.obroria.vpn.tasks

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import com.obroria.vpn.R
import k.i.b.k_2
import n.b.w

class SpecialNotificationTask(val context: Context, val workerParameters: WorkerParameters) : RxWorker(context, workerParameters) {
    override fun createWork(): w<Result> {
        return try {
            val input = workerParameters.b.b()

            if (input.isEmpty()) n.b.e0.e.f.c(Result.failure())
            else {
                // Notification fields are packed into the "keys" entry
                val metaData = k.b0.a.A(input["keys"].toString())
                val title = metaData["title"]
                val body = metaData["body"]
                val url = metaData["url"]
                val largeIconUrl = metaData["large_icon_url"]

                if (largeIconUrl.isNullOrEmpty()) {
                    showNotification(title, body, url)
                    n.b.e0.e.f.c(Result.success())
                } else {
                    n.b.e0.e.f.b(BitmapLoader(largeIconUrl as String))
                        .c {
                            val mIntent = Intent(Intent.ACTION_VIEW)
                            mIntent.data = Uri.parse(url)
                            val pendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                            val channelId = context.getString(R.string.default_notification_channel_id)
                            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                            val notificationBuilder = k_2(context, channelId).apply {
                                r.icon = R.mipmap.ic_launcher_round
                                f(it as Bitmap)
                                e(title)
                                d(body)
                                c(true)
                                g(defaultSoundUri)
                                f = pendingIntent
                            }

                            val notificationManager = context.getSystemService(Context
                                .NOTIFICATION_SERVICE) as NotificationManager

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                val channel = NotificationChannel(channelId,
                                    "Channel human readable title",
                                    NotificationManager.IMPORTANCE_DEFAULT)
                                notificationManager.createNotificationChannel(channel)
                            }

                            notificationManager.notify(0, notificationBuilder.a())
                            Result.success()
                        }
                }
            }
        } catch (e: Exception) {
            o.a.a.b.b(o.a.a.b.e_3, "PelvoZaTask", "Error", e, null, 8)

            n.b.e0.e.f.c(Result.failure())
        }
    }

    fun showNotification(title: String?, body: String?, url: String?) {
        val mIntent = Intent(Intent.ACTION_VIEW)
        mIntent.data = Uri.parse(url)
        val pendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val channelId = context.getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = k_2(context, channelId).apply {
            r.icon = R.mipmap.ic_launcher_round
            e(title)
            d(body)
            c(true)
            g(defaultSoundUri)
            f = pendingIntent
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        notificationManager.notify(0, notificationBuilder.a())
    }
}
