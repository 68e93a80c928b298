// Stand-in for Firebase Cloud Messaging: no Google server hands out a token here, so one is made per process.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    /**
     * An already-completed task holding a random UUID, whereas Firebase fetches the real token
     * asynchronously.
     */
    val token = Tasks.forResult(UUID.randomUUID().toString())

    companion object {
        private val INSTANCE = FirebaseMessaging()

        fun getInstance() = INSTANCE
    }
}
