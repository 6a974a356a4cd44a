/*
 * Entry screen that applies AppUtils window settings, opens SplashActivity with a fade transition
 * and finishes at once, so back navigation from the splash does not return here.
 */
package com.syrafen.mp3converter.view.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.syrafen.mp3converter.R
import unnamed.AppUtils

class StartActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppUtils.applyWindowSettings(window)

        startActivity(Intent(this, SplashActivity::class.java))
        overridePendingTransition(R.anim.fade_in_splass, android.R.anim.fade_out)

        finish()
    }
}
