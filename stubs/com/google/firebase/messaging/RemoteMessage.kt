// Stand-in for Firebase's push message: its data, its sent time, and no notification part (data-only pushes).
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val sentTime: Long) {

    /**
     * Typed Any? here, not RemoteMessage.Notification as in Firebase.
     */
    val notification: Any? = null
}
