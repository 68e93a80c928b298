/*
 * Hosts the web app in a WebView wrapped by WebViewHelper and chooses what it loads. It uses a url
 * extra accepted by isWebApp, else the address saved by onSaveInstanceState, else the home page,
 * and onNewIntent filters later pushes the same way. initData then injects the FCM token into the
 * page and routes back presses through WebView history. WebClient hides the progress bar when a
 * page finishes.
 */
package com.pribetia.cow.app

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatDelegate

import com.google.firebase.messaging.FirebaseMessaging
import com.pribetia.cow.app.base.BaseActivity
import com.pribetia.cow.app.common.WebViewHelper
import com.pribetia.cow.app.databinding.ActivityMainBinding

class MainActivity : BaseActivity() {

    private val tag = MainActivity::class.java.simpleName

    private lateinit var binding: ActivityMainBinding

    var webView: WebViewHelper? = null

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // A missing or rejected url reloads the home page instead of staying put.
        val url = intent?.getStringExtra("url")?.takeIf(::isWebApp) ?: "https://webapp.example"

        webView?.navigate(url)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // Infix and binds tighter than !=, so this tests the FLAG_DEBUGGABLE bit, and remote
        // WebView debugging is on only in debuggable builds.
        WebView.setWebContentsDebuggingEnabled(0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
        binding.progressBar.animate()

        webView = WebViewHelper(binding.webView, WebClient())

        askPushPermission()

        val intentData = intent.getStringExtra("url")?.takeIf(::isWebApp)
        val savedData =  savedInstanceState?.getString("url")

        val serverURL = if (!intentData.isNullOrEmpty()) {
            intentData
        } else if (savedInstanceState != null) {
            savedData ?: "https://webapp.example"
        } else {
            "https://webapp.example"
        }

        Log.e(tag, "SERVER_URL : $serverURL")

        webView?.navigate(serverURL)

        initData(webView)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The url is null before any page loads, and in that case recreation falls back to the
        // home page.
        outState.putString("url", binding.webView.url)
    }

    private fun isWebApp(url: String) = Uri.parse(url).let { it.scheme == "https" && it.host == "webapp.example" }

    fun askPushPermission() {
        // This is a runtime permission only from API 33; older versions need no request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val hasNotifictionPermission = applicationContext.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            if (!hasNotifictionPermission) {
                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1 )
            }
        }
    }


    @SuppressLint("JavascriptInterface")
    fun initData(webView: WebViewHelper?) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (!it.isSuccessful) return@addOnCompleteListener
            val fcmToken = it.result
            Log.e(tag, "Firebase Token received")

            // The 3000 ms delay gives the page time to define setFCMToken; the try block swallows
            // the error if it still does not exist.
            Handler(Looper.getMainLooper()).postDelayed({
                this@MainActivity.webView?.webView?.evaluateJavascript(
                    """
                // alert("token is: $fcmToken")
                window.fcmToken = "$fcmToken";
                try {
                  setFCMToken("$fcmToken");
                } catch (e) {
                  // do nothing
                }
                """.trimIndent(), null
                )
            }, 3000)

        }

        // The callback is enabled from the start and tied to this activity's lifecycle; it
        // finishes the activity only once WebView history is exhausted.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed()  {
                if(binding.webView.canGoBack()) {
                    binding.webView.goBack()
                } else {
                    finish()
                }
            }
        })
    }

    inner class WebClient : WebViewClient() {

        /**
         * Returning the default result lets the WebView load every link itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.e("MainActivity","onPageFinished...............")
            binding.progressBar.visibility = View.GONE
        }
    }
}
