/*
 * Splash screen that shows a background image, then the "v2_it_start" interstitial. When the ad's
 * runnable runs, a first launch reveals the start button and policy link, and later launches go
 * straight to MainActivity. The Hawk flag "check_begin_app" separates the two cases, and only the
 * start button sets it.
 */
package com.syrafen.mp3converter.view.activity

import android.content.Intent
import android.view.View
import com.syrafen.mp3converter.R
import com.bumptech.glide.Glide
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.activity_splash.*
import unnamed.AdsHelper
import unnamed.AppUtils
import unnamed.BaseActivity

class SplashActivity : BaseActivity() {

    override fun initViews() {
        Glide.with(this)
            .load(R.drawable.bg_splash)
            .into(imgBgFlash)

        AdsHelper.showInterstitial(this, "v2_it_start", object : Runnable {
            override fun run() {
                // On first launch the start button and policy must be shown before continuing
                if (!Hawk.get("check_begin_app", false)) {
                    // The runnable can run after the activity has started finishing, so the views
                    // are touched only while they exist and the activity is not finishing.
                    if (btnStart != null && containerPolicy != null && !isFinishing) {
                        btnStart.visibility = View.VISIBLE
                        containerPolicy.visibility = View.VISIBLE
                    }

                } else {
                    openMainActivity()
                    finish()
                }
            }
        })
    }

    override fun getLayoutResId(): Int = R.layout.activity_splash

    override fun setupListeners() {
        btnStart.setOnClickListener {
            AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                override fun onReady() {
                    // The flag is stored before navigating, so every later launch skips the start
                    // button.
                    Hawk.put("check_begin_app", true)

                    openMainActivity()
                    finish()
                }
            })
        }

        btnPolicy.setOnClickListener {
            AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                override fun onReady() {
                    AppUtils.openUrl(this@SplashActivity, AppUtils.policy(this@SplashActivity))
                }
            })
        }
    }

    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))

        // The start ad is marked as shown on both paths that open MainActivity.
        AdsHelper.markShown(this, "v2_it_start")
    }
}
