/*
 * Drives one launch under Robolectric. It builds a launcher intent whose url extra comes from a
 * system property and runs the activity through setup. It then advances the main looper so delayed
 * work runs, and prints the WebView's last load, last evaluated script and any permission request.
 */
package com.pribetia.cow.app

import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// The README's start: launches MainActivity as the launcher does and prints what it did. Left out of the test run.
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        // When the property is unset, getProperty gives null, so the activity gets no url and
        // opens its home page.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("url", System.getProperty("url"))
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Three seconds is the delay after which the page receives the push token, as
        // MainActivityTest checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val webView = shadowOf(activity.webView!!.webView)
        println("Loaded: ${webView.lastLoadedUrl}\nEvaluated:\n${webView.lastEvaluatedJavascript}")
        println("Asked for: ${shadowOf(activity).lastRequestedPermission?.requestedPermissions?.joinToString()}")
    }
}
