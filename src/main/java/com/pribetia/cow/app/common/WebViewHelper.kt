/*
 * Wraps a WebView: construction installs the given client and enables JavaScript once, and
 * navigate then loads any URL.
 */
package com.pribetia.cow.app.common

import android.webkit.WebView
import android.webkit.WebViewClient

class WebViewHelper(val webView: WebView, client: WebViewClient) {

    init {
        webView.webViewClient = client
        webView.settings.javaScriptEnabled = true
    }

    fun navigate(url: String) {
        webView.loadUrl(url)
    }
}
