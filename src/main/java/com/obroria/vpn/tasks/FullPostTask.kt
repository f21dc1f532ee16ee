/*
 * Worker that turns a push message into a notification showing its full text. createWork parses
 * the JSON string under "keys" into a string map and hands its title and body to showNotification.
 * showNotification builds an auto-cancelling, expandable notification whose tap opens
 * SplashActivity, and posts it on one fixed channel. Empty input and any exception while parsing
 * or posting end as a failed Result. Otherwise the Result is success.
 */
package com.obroria.vpn.tasks

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import app.logging.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obroria.vpn.R
import com.obroria.vpn.view.splash.SplashActivity
import io.reactivex.Single

/**
 * Task that posts a push message as a notification showing its full text. Triggered from fcm.
 */
class FullPostTask(val context: Context, val workerParameters: WorkerParameters) : RxWorker(context, workerParameters) {
    override fun createWork(): Single<Result> {
        // The try also covers showNotification, so an error while posting returns failure rather
        // than throwing out of the worker.
        return try {
            val input = workerParameters.inputData.keyValueMap

            if (input.isEmpty()) Single.just(Result.failure())
            else {
                // Message fields are packed into the "keys" entry
                val metaData = Gson().fromJson<Map<String, String>>(input["keys"].toString(), object : TypeToken<Map<String, String>>() {}.type)
                // A missing title or body comes out of the map as null and is passed on as null.
                showNotification(metaData["title"], metaData["body"])
                Single.just(Result.success())
            }
        } catch (e: Exception) {
            Logger.error("FullPostTask", "Error", e, null)

            Single.just(Result.failure())
        }
    }

    fun showNotification(title: String?, body: String?) {
        val intent = Intent(context, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_ONE_SHOT gives a pending intent that can be sent only once.
        // FLAG_IMMUTABLE is needed from Android 12 on, where one of IMMUTABLE or MUTABLE is
        // required.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        // The builder and the channel created below share this id, so on Android 8 and later the
        // notification is posted to that channel.
        val channelId = context.getString(R.string.default_notification_channel_id)
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContentTitle(title)
            .setContentText(body)
            // The expanded notification shows the whole text, not one cut line
            .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(body))
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setContentIntent(pendingIntent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26. Creating a channel whose id already exists does not add
        // a second one, so running this for every message keeps one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // Id 0 is the same for every message, so a new notification replaces the previous one
        // instead of adding to the list.
        notificationManager.notify(0, notificationBuilder.build())
    }
}
