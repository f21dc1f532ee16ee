package com.obroria.vpn.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.work.ListenableWorker
import com.obroria.vpn.R
import com.obroria.vpn.tasks.AntiMistakeTask
import com.obroria.vpn.tasks.FullPostTask
import com.obroria.vpn.tasks.PelvoZaTask
import com.obroria.vpn.tasks.SpecialNotificationTask
import com.obroria.vpn.tasks.UpdateUrlTask
import com.obroria.vpn.view.splash.SplashActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import k.g0.e
import k.g0.n_2
import k.g0.w.l_2
import k.i.b.k_2
import kotlin.reflect.KClass
import o.a.a.b

class FCMMessaging : FirebaseMessagingService() {
        override fun onNewToken(token: String) {}

        override fun onMessageReceived(remoteMessage: RemoteMessage) {
                remoteMessage.U0()
                        ?.let { remoteMessageData ->
                                val channelId = getString(R.string.default_notification_channel_id)
                                val notification = k_2(this, channelId)
                                val intent = Intent(this, SplashActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                val contentPendingIntent =
                                        PendingIntent.getActivity(this,
                                                0,
                                                intent,
                                                PendingIntent.FLAG_ONE_SHOT)

                                notification.apply {
                                        r.icon = R.mipmap.ic_launcher_round
                                        e(remoteMessageData.a)
                                        d(remoteMessageData.b)
                                        c(true)
                                        g(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                        f = contentPendingIntent
                                }

                                val manager =
                                        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        val channel = NotificationChannel(channelId,
                                                "Channel human readable title",
                                                NotificationManager.IMPORTANCE_DEFAULT)
                                        manager.createNotificationChannel(channel)
                                }

                                manager.notify(0, notification.a())
                        }

                remoteMessage.T0().let { messageData ->
                        if (messageData.isNullOrEmpty()) return@let
                        if (remoteMessage.T0().isNullOrEmpty()) {
                                b.a(b.e_3,
                                        "MessageParser",
                                        "Remote message looks empty. Ignoring parsing.",
                                        null,
                                        null,
                                        12)
                                return
                        }
                        if (remoteMessage.T0()?.containsKey("type") != true) {
                                b.b(b.e_3,
                                        "MessageParser",
                                        "Message doesn't have 'type' key. Ignoring parsing.",
                                        null,
                                        null,
                                        12)
                        }

                        val type = remoteMessage
                                .T0()?.get("type")
                        val workerClass: KClass<out ListenableWorker>? = when (type) {
                                "full_post" -> FullPostTask::class
                                "flavor" -> AntiMistakeTask::class
                                "special_ad" -> PelvoZaTask::class
                                "update_url" -> UpdateUrlTask::class
                                "special_notification" -> SpecialNotificationTask::class

                                else -> null
                        }

                        val data = remoteMessage.T0()
                        workerClass?.let {
                                val requestBuilder = n_2.a(it.java)
                                // Message data becomes the worker's input data
                                requestBuilder.b.e_3 = e.a().b(data).a()
                                requestBuilder.a()
                                        .also { request -> l_2.c(this).a(request).a() }
                        }
                }
        }
}
