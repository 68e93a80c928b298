/*
 * Launches MainActivity under Robolectric with an optional url extra. It inspects the shadowed
 * WebView, the window styling, permission requests, the looper-driven token hand-off and back
 * handling. launch runs the activity through setup and returns the controller, so tests can
 * recreate the activity or send it new intents. A null or empty url, or one on another host, is
 * expected to fall back to the home address.
 */
package com.pribetia.cow.app

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val home = "https://webapp.example"

    private fun launch(url: String? = null) =
        Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("url", url)).setup()

    private fun page(activity: MainActivity) = shadowOf(activity.webView!!.webView)

    @Test
    fun opensWebAppFromLauncher() {
        val activity = launch().get()
        assertEquals(home, page(activity).lastLoadedUrl)
        assertEquals(Color.TRANSPARENT, activity.window.statusBarColor)
        assertNotEquals(0, activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        val progressBar = activity.findViewById<View>(R.id.progressBar)!!
        assertEquals(View.VISIBLE, progressBar.visibility)
        // Calls the installed client's onPageFinished by hand; the progress bar must be hidden
        // once it runs.
        page(activity).webViewClient.onPageFinished(activity.webView!!.webView, home)
        assertEquals(View.GONE, progressBar.visibility)
    }

    @Test
    fun opensGivenUrlAndFallsBackOnEmptyOne() {
        assertEquals("$home/page", page(launch("$home/page").get()).lastLoadedUrl)
        assertEquals(home, page(launch("").get()).lastLoadedUrl)
        // A url on another host is ignored, and the home page loads instead.
        assertEquals(home, page(launch("https://other.example").get()).lastLoadedUrl)
    }

    @Test
    fun recreatedActivityKeepsItsPageUnlessLaunchedWithUrl() {
        // Each pair is the launch url and the url expected after recreate. Without a url, the page
        // shown before recreate comes back; with one, the launch url wins.
        for ((url, reopened) in listOf(null to "$home/shown", "$home/given" to "$home/given")) {
            val controller = launch(url)
            controller.get().webView!!.webView.loadUrl("$home/shown")
            assertEquals(reopened, page(controller.recreate().get()).lastLoadedUrl)
        }
    }

    @Test
    fun asksForNotificationPermissionOnlyWhenNotGranted() {
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
            shadowOf(launch().get()).lastRequestedPermission.requestedPermissions.single())
        // The grant is kept on the application, so the second launch finds it and requests
        // nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertNull(shadowOf(launch().get()).lastRequestedPermission)
    }

    @Test
    fun handsPushTokenToPageAfterThreeSeconds() {
        val page = page(launch().get())
        // The stub gives one token per process, so this is the same value the activity read.
        val token = FirebaseMessaging.getInstance().token.result
        // At 2999 ms nothing has run yet; the one extra millisecond below reaches the 3000 ms
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999))
        assertNull(page.lastEvaluatedJavascript)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        val script = page.lastEvaluatedJavascript
        assertTrue(script.contains("window.fcmToken = \"$token\";") && script.contains("setFCMToken(\"$token\");"))
    }

    @Test
    fun backGoesBackInHistoryElseFinishes() {
        val activity = launch().get()
        // Two history entries let the first back press go back once; the second press has no
        // earlier entry and finishes the activity.
        page(activity).pushEntryToHistory(home)
        page(activity).pushEntryToHistory("$home/next")
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, page(activity).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun newIntentOpensItsUrlOrWebApp() {
        val controller = launch("$home/first")
        controller.newIntent(Intent().putExtra("url", "$home/pushed"))
        assertEquals("$home/pushed", page(controller.get()).lastLoadedUrl)
        // An intent without a url reloads home instead of keeping the current page.
        controller.newIntent(Intent())
        assertEquals(home, page(controller.get()).lastLoadedUrl)
    }
}
