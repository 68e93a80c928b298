/*
 * Base activity that, right after super.onCreate, makes the status bar transparent, with dark
 * icons over a stable layout.
 */
package com.pribetia.cow.app.base

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWindowFlag()
    }

    fun setWindowFlag() {
        // LIGHT_STATUS_BAR switches the status bar icons to dark for light backgrounds.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }
}
