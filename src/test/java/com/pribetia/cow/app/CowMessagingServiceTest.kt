/*
 * Feeds pushes to CowMessagingService through the stub's start-intent path. Each test then checks
 * the notification channel, the posted notifications, where their content intents lead and which
 * activities were started. A push carries title, message, url and sentTime extras: the stub turns
 * the string extras into message data and reads sentTime as the message's sent time. Each test
 * gets its own service instance from the fields.
 */
package com.pribetia.cow.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CowMessagingServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val service = Robolectric.buildService(CowMessagingService::class.java).create()
    private val manager = app.getSystemService(NotificationManager::class.java)!!
    private val page = "https://webapp.example/"

    /**
     * startCommand hands the intent to onStartCommand, which in the stub sends any action other
     * than NEW_TOKEN to onMessageReceived.
     */
    private fun push(sentTime: Long, url: String) = service.withIntent(Intent(app, CowMessagingService::class.java)
        .putExtra("title", "Title").putExtra("message", "Text").putExtra("url", url).putExtra("sentTime", sentTime))
        .startCommand(0, 1)

    /**
     * savedIntent is the intent that the notification's PendingIntent would deliver when it is
     * tapped.
     */
    private fun opens(notification: Notification) = shadowOf(notification.contentIntent).savedIntent

    private fun nextStarted() = shadowOf(app).nextStartedActivity?.getStringExtra("url")

    @Test
    fun pushPostsNotificationAndOpensItsUrl() {
        push(100, page + 1)
        assertNotNull(manager.getNotificationChannel("my_channel"))
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(R.drawable.ic_launcher_background_hsg, notification.smallIcon.resId)
        assertEquals(MainActivity::class.java.name, opens(notification).component!!.className)
        assertEquals(page + 1, opens(notification).getStringExtra("url"))
        // Besides posting the notification, the push also starts MainActivity with the same url.
        assertEquals(page + 1, nextStarted())
    }

    @Test
    fun dropsPushesNotNewerThanLastAndEachNotificationOpensItsOwnUrl() {
        push(100, page + 1)
        // This has the same sentTime as the last accepted push, so it is dropped, as is the older
        // one below.
        push(100, page + "same")
        push(50, page + "older")
        push(200, page + 2)
        // A set comparison: each notification's PendingIntent keeps its own url instead of all of
        // them carrying the latest one.
        assertEquals(setOf(page + 1, page + 2),
            shadowOf(manager).allNotifications.map { opens(it).getStringExtra("url") }.toSet())
        // Only the two accepted pushes started MainActivity, so the third call finds nothing left
        // and gives null.
        assertEquals(listOf(page + 2, page + 1, null), List(3) { nextStarted() })
    }

    @Test
    fun newTokenIsLogged() {
        // The NEW_TOKEN action makes the stub call onNewToken instead of onMessageReceived.
        service.withIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t")).startCommand(0, 1)
        assertEquals("Firebase NewToken received", ShadowLog.getLogsForTag("CowMessagingService").single().msg)
    }
}
