/*
 * Inflates the main layout with no parent and looks up the web view and progress bar once, so a
 * missing id throws while the binding is built.
 */
package com.pribetia.cow.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar

import com.pribetia.cow.app.R

// Hand-written view binding for activity_main.xml: no generator runs in this build.
class ActivityMainBinding private constructor(val root: View) {

    val webView: WebView = root.findViewById<WebView>(R.id.webView)!!

    val progressBar: ProgressBar = root.findViewById<ProgressBar>(R.id.progressBar)!!

    companion object {
        /**
         * With a null parent and false for attach, the root is not placed in any hierarchy until
         * the caller attaches it, for example through setContentView.
         */
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false))
    }
}
