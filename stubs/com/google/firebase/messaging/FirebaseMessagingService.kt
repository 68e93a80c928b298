// Stand-in for Firebase Cloud Messaging's service: the real one needs Google Play services and Google's servers.
// Pushes come as start intents: NEW_TOKEN with a "token" extra, or any other intent as a message.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent

abstract class FirebaseMessagingService : Service() {

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val extras = intent.extras ?: android.os.Bundle()
        if (intent.action == "com.google.firebase.messaging.NEW_TOKEN") {
            onNewToken(extras.getString("token")!!)
        } else {
            val data = extras.keySet().mapNotNull { key -> extras.getString(key)?.let { key to it } }.toMap()
            // Non-string extras are dropped and a missing sentTime reads as 0, unlike Firebase's
            // payload-built messages.
            onMessageReceived(RemoteMessage(data, extras.getLong("sentTime")))
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent) = null
}
