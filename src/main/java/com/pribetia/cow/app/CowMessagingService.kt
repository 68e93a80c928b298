/*
 * Turns each new Firebase data push into a high-priority notification plus an immediate start of
 * MainActivity. onMessageReceived drops pushes that isDuplicate rejects, makes sure the channel
 * exists on Android O and later, posts a notification built from the title, message and url keys,
 * and passes that url to MainActivity through both the tap intent and a direct launch.
 */
package com.pribetia.cow.app

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import kotlin.random.Random

class CowMessagingService : FirebaseMessagingService() {

    private val tag = CowMessagingService::class.java.simpleName

    /**
     * Only logs the event; the token is not kept here, since MainActivity fetches it on its own.
     */
    @SuppressLint("LongLogTag")
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        Log.e(tag, "Firebase NewToken received")
    }

    /**
     * Newest accepted sent time in milliseconds; it starts at 0 and lives only in this service
     * instance.
     */
    var last_received_timestamp = 0L

    /*
    last_received_timestamp < 서버 전송시간이면 false, 아니면 true (duplicate)
     */
    fun isDuplicate(timestamp: Long): Boolean {
        // With 1000 stored, a push sent at 1001 passes and moves the mark, while 1000 or 999 both
        // count as duplicates.
        if(last_received_timestamp < timestamp) {
            last_received_timestamp = timestamp

            return false
        } else {
            return true
        }
    }

    @SuppressLint("LongLogTag")
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        Log.e("PUSH_TAG", "INSIDE onMessageReceived")

        if(isDuplicate(message.sentTime)) {
            Log.e("PUSH_TAG", "DUPLICATE MESSAGE: ignoring...")
            return
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Serves as both the notification ID and the PendingIntent request code, so pushes get
        // separate PendingIntents, each with its own url extra.
        val notificationID = Random.nextInt()


        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) {
            createNotificationChannel(notificationManager)
        }

        val url = message.data["url"]
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("url", url)

        val pendingIntent = PendingIntent.getActivity(this, notificationID, intent, PendingIntent.FLAG_IMMUTABLE)
        val bundle = Bundle()
        bundle.putString("url", url)
        // This channel ID must match the one registered in createNotificationChannel; on Android O
        // and later the channel's importance, not setPriority, decides how it alerts.
        val notification = NotificationCompat.Builder(this, "my_channel")
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setContentTitle(message.data["title"])
            .setContentText(message.data["message"])
            .setSmallIcon(R.drawable.ic_launcher_background_hsg)
            .addExtras(bundle)
            .setContentIntent(pendingIntent)
            .setFullScreenIntent(pendingIntent, true)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .build()

        notificationManager.notify(notificationID, notification)

        Log.e(tag, """
            !!!Firebase data: ${message.data}
              /// noti: ${message.notification}
            """.trimIndent())

        // NEW_TASK is needed because a service has no task of its own to start an activity into.
        Intent(this, MainActivity::class.java).also {
            Log.e("PUSH_TAG", "onMessageReceived: Intent.also")
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            it.putExtra("url", url)
            startActivity(it)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun createNotificationChannel(notificationManager: NotificationManager) {
        val channelName = "channelName"
        val channel = NotificationChannel("my_channel", channelName, NotificationManager.IMPORTANCE_HIGH).apply {
            description = "My channel description"
            enableLights(true)
            enableVibration(true)
            lightColor = Color.GREEN
        }

        notificationManager.createNotificationChannel(channel)
    }


}
