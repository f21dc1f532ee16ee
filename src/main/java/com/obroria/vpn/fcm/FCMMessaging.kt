/*
 * Turns each incoming Firebase Cloud Messaging message into a local notification, background work,
 * or both. The notification part, when present, is shown at once with a tap action that opens the
 * splash screen. The data part, when non-empty, is matched on its "type" entry to one of five
 * worker classes, and the whole data map is passed to that worker as its input. The two parts are
 * handled independently, so one message can do both.
 */
package com.obroria.vpn.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.logging.Logger
import com.obroria.vpn.R
import com.obroria.vpn.tasks.AntiMistakeTask
import com.obroria.vpn.tasks.FullPostTask
import com.obroria.vpn.tasks.PelvoZaTask
import com.obroria.vpn.tasks.SpecialNotificationTask
import com.obroria.vpn.tasks.UpdateUrlTask
import com.obroria.vpn.view.splash.SplashActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlin.reflect.KClass

class FCMMessaging : FirebaseMessagingService() {
        /**
         * Token refreshes are ignored; the body is empty.
         */
        override fun onNewToken(token: String) {}

        override fun onMessageReceived(remoteMessage: RemoteMessage) {
                remoteMessage.notification
                        ?.let { remoteMessageData ->
                                val channelId = getString(R.string.default_notification_channel_id)
                                val notification = NotificationCompat.Builder(this, channelId)
                                val intent = Intent(this, SplashActivity::class.java)
                                // If the splash screen is already in the task, the activities
                                // above it are cleared instead of stacking a new copy on top.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                // FLAG_ONE_SHOT lets this pending intent be sent only once, so the
                                // tap action works a single time.
                                val contentPendingIntent =
                                        PendingIntent.getActivity(this,
                                                0,
                                                intent,
                                                PendingIntent.FLAG_ONE_SHOT)

                                notification.apply {
                                        setSmallIcon(R.mipmap.ic_launcher_round)
                                        setContentTitle(remoteMessageData.title)
                                        setContentText(remoteMessageData.body)
                                        setAutoCancel(true)
                                        setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                        setContentIntent(contentPendingIntent)
                                }

                                val manager =
                                        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                // Channels exist only from API 26; creating a channel whose id
                                // already exists does not reset the user's settings for it, so
                                // this runs on every message.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        val channel = NotificationChannel(channelId,
                                                "Channel human readable title",
                                                NotificationManager.IMPORTANCE_DEFAULT)
                                        manager.createNotificationChannel(channel)
                                }

                                // Fixed id 0 means each new notification replaces the previous one
                                // with that id, including one posted by SpecialNotificationTask.
                                manager.notify(0, notification.build())
                        }

                // Skips messages without data, such as notification-only ones; return@let leaves
                // only this block, after any notification has already been posted.
                remoteMessage.data.let { messageData ->
                        if (messageData.isNullOrEmpty()) return@let
                        if (remoteMessage.data.isNullOrEmpty()) {
                                Logger.debug(
                                        "MessageParser",
                                        "Remote message looks empty. Ignoring parsing.",
                                        null,
                                        null,
                                        )
                                return
                        }
                        // A missing type is logged but parsing continues; the lookup below then
                        // gives null, no worker matches and nothing is enqueued.
                        if (remoteMessage.data?.containsKey("type") != true) {
                                Logger.error(
                                        "MessageParser",
                                        "Message doesn't have 'type' key. Ignoring parsing.",
                                        null,
                                        null,
                                        )
                        }

                        val type = remoteMessage
                                .data?.get("type")
                        // Unknown types also map to null and are dropped without a log entry.
                        val workerClass: KClass<out ListenableWorker>? = when (type) {
                                "full_post" -> FullPostTask::class
                                "flavor" -> AntiMistakeTask::class
                                "special_ad" -> PelvoZaTask::class
                                "update_url" -> UpdateUrlTask::class
                                "special_notification" -> SpecialNotificationTask::class

                                else -> null
                        }

                        val data = remoteMessage.data
                        workerClass?.let {
                                // Every entry, "type" included, is copied as a string into the
                                // input Data; Data.Builder.build throws if the serialized map
                                // exceeds WorkManager's size limit.
                                val requestBuilder = OneTimeWorkRequest.Builder(it.java)
                                // Message data becomes the worker's input data
                                requestBuilder.setInputData(Data.Builder().putAll(data).build())
                                // Each message enqueues a new, unnamed one-time request, so a
                                // repeated message runs the task again instead of being merged
                                // with earlier work.
                                requestBuilder.build()
                                        .also { request -> WorkManager.getInstance(this).beginWith(request).enqueue() }
                        }
                }
        }
}
