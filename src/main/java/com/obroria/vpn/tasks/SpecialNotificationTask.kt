/*
 * Background worker that posts a notification described by a JSON object in its input data,
 * optionally with a large icon downloaded first. createWork parses the "keys" entry into title,
 * body, url and large_icon_url. Without an icon it posts at once through showNotification;
 * otherwise it loads the bitmap through BitmapLoader and builds the notification inside the
 * Single's map step. Tapping the notification opens url with ACTION_VIEW.
 */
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
import androidx.core.app.NotificationCompat
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import app.logging.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obroria.vpn.R
import io.reactivex.Single

class SpecialNotificationTask(val context: Context, val workerParameters: WorkerParameters) : RxWorker(context, workerParameters) {
    override fun createWork(): Single<Result> {
        return try {
            val input = workerParameters.inputData.keyValueMap

            // With no input at all, the work fails without posting anything.
            if (input.isEmpty()) Single.just(Result.failure())
            else {
                // Notification fields are packed into the "keys" entry
                val metaData = Gson().fromJson<Map<String, String>>(input["keys"].toString(), object : TypeToken<Map<String, String>>() {}.type)
                // If "keys" is absent, toString gives "null", Gson parses that to null and these
                // lookups throw, so the catch returns failure.
                val title = metaData["title"]
                val body = metaData["body"]
                val url = metaData["url"]
                val largeIconUrl = metaData["large_icon_url"]

                // An empty icon URL counts as no icon.
                if (largeIconUrl.isNullOrEmpty()) {
                    showNotification(title, body, url)
                    Single.just(Result.success())
                } else {
                    // The catch covers only this synchronous setup; a download or decode error, or
                    // a throw inside map, becomes the Single's error instead.
                    Single.fromCallable(BitmapLoader(largeIconUrl as String))
                        .map {
                            val mIntent = Intent(Intent.ACTION_VIEW)
                            // Uri.parse throws on a null url, so a payload without "url" posts
                            // nothing.
                            mIntent.data = Uri.parse(url)
                            val pendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                            val channelId = context.getString(R.string.default_notification_channel_id)
                            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                            val notificationBuilder = NotificationCompat.Builder(context, channelId).apply {
                                setSmallIcon(R.mipmap.ic_launcher_round)
                                setLargeIcon(it as Bitmap)
                                setContentTitle(title)
                                setContentText(body)
                                setAutoCancel(true)
                                setSound(defaultSoundUri)
                                setContentIntent(pendingIntent)
                            }

                            val notificationManager = context.getSystemService(Context
                                .NOTIFICATION_SERVICE) as NotificationManager

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                val channel = NotificationChannel(channelId,
                                    "Channel human readable title",
                                    NotificationManager.IMPORTANCE_DEFAULT)
                                notificationManager.createNotificationChannel(channel)
                            }

                            // Id 0 is shared with FCMMessaging, so this replaces any earlier
                            // notification from either one.
                            notificationManager.notify(0, notificationBuilder.build())
                            // Success is emitted only after notify has returned.
                            Result.success()
                        }
                }
            }
        } catch (e: Exception) {
            Logger.error("PelvoZaTask", "Error", e, null)

            Single.just(Result.failure())
        }
    }

    /**
     * Posts the notification without a large icon; it repeats the builder steps of the icon path
     * in createWork, so a change to the notification's look has to be made in both places. A null
     * url makes Uri.parse throw here, and createWork's catch turns that into failure.
     */
    fun showNotification(title: String?, body: String?, url: String?) {
        val mIntent = Intent(Intent.ACTION_VIEW)
        mIntent.data = Uri.parse(url)
        val pendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val channelId = context.getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(context, channelId).apply {
            setSmallIcon(R.mipmap.ic_launcher_round)
            setContentTitle(title)
            setContentText(body)
            setAutoCancel(true)
            setSound(defaultSoundUri)
            setContentIntent(pendingIntent)
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        notificationManager.notify(0, notificationBuilder.build())
    }
}
