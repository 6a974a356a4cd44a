/*
 * Settings screen with a banner ad and buttons for policy, sharing, rating, feedback, about and a
 * trigger event. Every button passes its action to AppUtils.showAdThen, so the action runs only in
 * onReady. On each resume, a background thread checks whether the "v2_ad_setting" ad is enabled.
 * If it is, the banner is shown at once. If not, the ad is loaded first and the banner is shown
 * when loading finishes. After showing, another thread preloads the same ad.
 */
package com.syrafen.mp3converter.view.activity

import com.syrafen.mp3converter.R
import kotlinx.android.synthetic.main.activity_setting.*
import unnamed.AboutDialog
import unnamed.AdLoadCallback
import unnamed.AdsHelper
import unnamed.AppUtils
import unnamed.BaseActivity
import unnamed.FeedbackDialog
import unnamed.RateDialog

class SettingActivity : BaseActivity() {

    override fun initViews() {
        loadImage(btnTrigger, R.drawable.ic_trigger)
        loadImage(btnBack, R.drawable.ic_back)

        txtNameToolBar.setText(getString(R.string.setting))
    }

    override fun getLayoutResId(): Int = R.layout.activity_setting

    override fun onResume() {
        super.onResume()

        // The ad check runs off the main thread and repeats on every resume.
        object  : Thread() {
            override fun run() {
                if (AdsHelper.isAdEnabled(this@SettingActivity, "v2_ad_setting")) {
                    showAdSetting()
                } else {
                    fetchAdSetting()
                }
            }
        }.start()
    }

    /**
     * This is called from a background thread; showAdSetting posts to the UI thread, so the thread
     * that delivers the load callback does not matter.
     */
    private fun fetchAdSetting() {
        AdsHelper.loadAd(this, "v2_ad_setting", object : AdLoadCallback() {
            override fun onLoadFinished() {
                super.onLoadFinished()

                showAdSetting()
            }
        })
    }

    private fun showAdSetting() {
        // Both callers run off the main thread, so the banner is attached to rlContainerAdsSetting
        // on the UI thread.
        runOnUiThread(object : Runnable {
            override fun run() {
                AdsHelper.showBanner(
                    this@SettingActivity,
                    "v2_ad_setting",
                    rlContainerAdsSetting,
                    R.layout.layout_ads_main
                )

                // The preload is started only after the banner is shown and runs on its own
                // thread, keeping the main thread free.
                object : Thread() {
                    override fun run() {
                        AdsHelper.preload(this@SettingActivity, "v2_ad_setting")
                    }
                }.start()
            }
        })
    }

    override fun setupListeners() {
        btnBack.setOnClickListener { finish() }

        btnPolicySetting.setOnClickListener {
            // Opening the policy URL waits until showAdThen reports ready; the other buttons
            // follow the same pattern.
            AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                override fun onReady() {
                    AppUtils.openUrl(this@SettingActivity, AppUtils.policy(this@SettingActivity))
                }
            })
        }

        btnShareSetting.setOnClickListener {
            AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback{
                override fun onReady() {
                    AppUtils.shareApp(this@SettingActivity)
                }
            })
        }

        btnRate.setOnClickListener {
            AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback{
                override fun onReady() {
                    RateDialog.create(this@SettingActivity).show()
                }
            })
        }

        btnFeedBack.setOnClickListener {
            AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback{
                override fun onReady() {
                    FeedbackDialog.create(this@SettingActivity).show()
                }
            })
        }

        btnAbout.setOnClickListener {
            AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback{
                override fun onReady() {
                    AboutDialog.create(this@SettingActivity).show()
                }
            })
        }

        btnTrigger.setOnClickListener {
            AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback{
                override fun onReady() {
                    AppUtils.logEvent(this@SettingActivity, "v2_it_trigger")
                }
            })
        }
    }
}
