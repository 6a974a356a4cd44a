/*
 * Runs the home screen, where each of five buttons goes through AppUtils.showAdThen before it
 * opens a screen, opens another app or logs an event. Each resume sets the promo icon's
 * visibility. It then decides on a background thread whether to show the main banner at once or to
 * load the ad first and show the banner only if loading fails. Screens that need storage open
 * right away when access is granted; otherwise a dialog and a system request come first, and the
 * result is matched back by request code 51 or 52. Back presses are gated first by a stored rating
 * flag, then by a two-second double-press window.
 */
package com.syrafen.mp3converter.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.syrafen.mp3converter.R
import com.jcminarro.roundkornerlayout.RoundKornerRelativeLayout
import com.orhanobut.hawk.Hawk
import unnamed.AdLoadCallback
import unnamed.AdsHelper
import unnamed.AppResources
import unnamed.AppUtils
import unnamed.BaseActivity
import unnamed.PermissionDialog
import unnamed.RateDialog

class MainActivity : BaseActivity() {
    override fun getLayoutResId() = R.layout.activity_main

    /**
     * Holds only the latest countdown; a new one starts only when no exit is pending, so at most
     * one is in progress at a time.
     */
    private var exitTimer: CountDownTimer? = null
    /**
     * True for two seconds after a first back press; a second press in that window closes the
     * screen.
     */
    private var isExitPending = false
    private var viewCache: HashMap<Int, View?>? = null

    override fun initViews() {
        // 加载图片资源
        val imgView = findCachedViewById(AppResources.Ids.imgBgMain) as ImageView
        loadImage(imgView, R.drawable.bg_splash)
        loadImage(findCachedViewById(AppResources.Ids.logo_img) as ImageView, R.drawable.ic_splash)
        loadImage(findCachedViewById(AppResources.Ids.imgPermission) as ImageView, R.drawable.ic_convert_main)
        loadImage(findCachedViewById(AppResources.Ids.img2) as ImageView, R.drawable.ic_myaudio_main)
        loadImage(findCachedViewById(AppResources.Ids.img3) as ImageView, R.drawable.ic_cutaudio_main)
        loadImage(findCachedViewById(AppResources.Ids.img4) as ImageView, R.drawable.ic_ad_cutaudio)
        loadImage(findCachedViewById(AppResources.Ids.btnSetting) as ImageView, R.drawable.ic_settings)
        loadImage(findCachedViewById(AppResources.Ids.btnTrigger) as ImageView, R.drawable.ic_trigger)

        // 设置波纹点击效果
        AppUtils.setRippleEffect(findCachedViewById(AppResources.Ids.btnSelectVideo) as RoundKornerRelativeLayout)
        AppUtils.setRippleEffect(findCachedViewById(AppResources.Ids.btnMyAudio) as RoundKornerRelativeLayout)
        AppUtils.setRippleEffect(findCachedViewById(AppResources.Ids.btnGotoCutAudio) as RoundKornerRelativeLayout)

        AppUtils.setup(this)
    }

    override fun onResume() {
        super.onResume()
        // 已安装剪辑应用时隐藏其推广图标
        val launchIntent = packageManager.getLaunchIntentForPackage("com.mp3cutter.makeringtones")
        // getLaunchIntentForPackage returns null when the cutter app is not installed, so its
        // promo icon is shown then and hidden once the app is present.
        if (launchIntent == null || findCachedViewById(AppResources.Ids.img4) == null) {
            (findCachedViewById(AppResources.Ids.img4) as ImageView).visibility = View.VISIBLE
        } else {
            (findCachedViewById(AppResources.Ids.img4) as ImageView).visibility = View.INVISIBLE
        }
        // The ad check runs off the main thread, and a new thread is started on every resume.
        Thread(object : Runnable {
            override fun run() {
                if (AdsHelper.isAdEnabled(this@MainActivity, "v2_ad_main")) {
                    // When isAdEnabled returns true, the banner is shown straight away; otherwise
                    // it is shown only after a load attempt fails.
                    loadMainAdContainer()
                } else {
                    requestMainAd()
                }
            }
        }).start()
    }


    private fun requestMainAd() {
        AdsHelper.loadAd(
            this@MainActivity,
            "v2_ad_main",
            object : AdLoadCallback() {
                // Only the failure callback is overridden, so no other load outcome shows the
                // banner from here.
                override fun onAdsFailed() {
                    super.onAdsFailed()
                    loadMainAdContainer()
                }
            }
        )
    }

    private fun loadMainAdContainer() {
        // showBanner touches a view, and this method is called from background threads, so the
        // work is posted to the UI thread.
        runOnUiThread(object : Runnable {
            override fun run() {
                // 加载广告到指定容器
                AdsHelper.showBanner(
                    this@MainActivity,
                    "v2_ad_main",
                    findCachedViewById(AppResources.Ids.rlContainerAdsMain) as RelativeLayout?,
                    R.layout.layout_ads_audio
                )
                // After the banner is shown, the same key is preloaded on its own thread so the
                // main thread is not held.
                Thread(object : Runnable {
                    override fun run() {
                        AdsHelper.preload(this@MainActivity, "v2_ad_main")
                    }
                }).start()
            }
        })
    }

    override fun setupListeners() {
        // 选择视频按钮点击：检查广告与权限后执行跳转
        val selectVideoBtn = findCachedViewById(AppResources.Ids.btnSelectVideo) as RoundKornerRelativeLayout
        selectVideoBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Navigation runs inside onReady, so it happens only after AppUtils.showAdThen
                // calls back.
                AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                    override fun onReady() {
                        if (AppUtils.hasStoragePermission(this@MainActivity)) {
                            startActivity(
                                Intent(
                                    this@MainActivity,
                                    SelectVideoActivity::class.java
                                )
                            )
                        } else {
                            // onRequestPermissionsResult maps code 51 back to SelectVideoActivity
                            // once the user grants access.
                            promptStoragePermission(this@MainActivity, 51)
                        }
                    }
                })

            }
        })

        // My Audio 按钮点击：检查广告与权限后执行跳转
        val myAudioBtn = findCachedViewById(AppResources.Ids.btnMyAudio) as RoundKornerRelativeLayout
        myAudioBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                    override fun onReady() {
                        if (AppUtils.hasStoragePermission(this@MainActivity)) {
                            startActivity(
                                Intent(
                                    this@MainActivity,
                                    MyAudioActivity::class.java
                                )
                            )
                        } else {
                            // onRequestPermissionsResult maps code 52 back to MyAudioActivity.
                            promptStoragePermission(this@MainActivity, 52)
                        }
                    }
                })

            }
        })

        // 跳转到 Cut Audio 按钮点击：检查广告后打开目标包或网页
        val gotoCutAudioBtn = findCachedViewById(AppResources.Ids.btnGotoCutAudio) as RoundKornerRelativeLayout
        gotoCutAudioBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                    override fun onReady() {
                        val targetPackage = "com.mp3cutter.makeringtones"
                        val intent = packageManager.getLaunchIntentForPackage(targetPackage)
                        // If the app is installed it is launched; otherwise its store page is
                        // opened by package name.
                        if (intent != null) {
                            startActivity(intent)
                        } else {
                            AppUtils.openUrl(
                                this@MainActivity,
                                "https://play.google.com/store/apps/details?id=$targetPackage"
                            )
                        }
                    }
                })
            }
        })

        // 设置页面按钮点击：检查广告后跳转到设置页面
        val settingBtn = findCachedViewById(AppResources.Ids.btnSetting) as ImageView
        settingBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                    override fun onReady() {
                        startActivity(
                            Intent(
                                this@MainActivity,
                                SettingActivity::class.java
                            )
                        )
                    }
                })
            }
        })

        // 触发按钮点击：检查广告后处理 v2_it_trigger
        val triggerBtn = findCachedViewById(AppResources.Ids.btnTrigger) as ImageView
        triggerBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                    override fun onReady() {
                        // This button only logs the v2_it_trigger event and opens nothing.
                        AppUtils.logEvent(this@MainActivity, "v2_it_trigger")
                    }
                })
            }
        })
    }


    /**
     * Shows an explanatory dialog first, and only its allow choice leads to the system request;
     * nothing is shown while the caller is finishing, so no dialog is attached to a closing
     * window.
     */
    private fun promptStoragePermission(caller: Activity, requestCode: Int) {
        if (caller.isFinishing) return
        PermissionDialog.create(
            caller,
            PermissionDialog.PermissionType.STORAGE,
            false,
            object : PermissionDialog.PermissionCallback {
                override fun onAllow() {
                    // The shared flag is set before the request, and onRequestPermissionsResult
                    // sets it back to false on a denial.
                    setPermissionDenied(true)
                    requestStoragePermission(caller, requestCode)
                }
                override fun onGoToSettings() {
                }
            }).show()

    }

    /**
     * Asks only for WRITE_EXTERNAL_STORAGE, and only when it is not yet granted; with an empty
     * list no request is made and no result callback follows.
     */
    private fun requestStoragePermission(caller: Activity, requestCode: Int) {
        val permissionResult = ContextCompat.checkSelfPermission(
            caller,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        val permissionsToRequest = mutableListOf<String>()

        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (permissionsToRequest.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                caller,
                permissionsToRequest.toTypedArray(),
                requestCode
            )
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the first result decides navigation, since each request here carries one
        // permission; an empty array, as from a cancelled request, starts nothing.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Codes 51 and 52 come from the two storage buttons; any other code is ignored.
            when (requestCode) {
                51 -> startActivity(Intent(this, SelectVideoActivity::class.java))
                52 -> startActivity(Intent(this, MyAudioActivity::class.java))
            }
        }

        for (i in permissions.indices) {
            val permission = permissions[i]
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // 用户选择了不再询问时引导到设置页面
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !shouldShowRequestPermissionRationale(permission)) {
                    permissionDenied = false
                    if (!isFinishing) {
                        PermissionDialog.create(
                            this,
                            PermissionDialog.PermissionType.STORAGE,
                            true,
                            object : PermissionDialog.PermissionCallback {
                                override fun onAllow() {
                                    // 空实现
                                }

                                override fun onGoToSettings() {
                                    AppUtils.openAppSettings(this@MainActivity)
                                }
                            }
                        ).show()
                    }
                    // Returns after the first such dialog, so later denied entries add no more
                    // dialogs or toasts.
                    return
                }
                permissionDenied = false
                // A plain denial where asking again is still allowed only shows a short notice;
                // the user can tap the button again.
                Toast.makeText(this, getString(R.string.permission_deny), Toast.LENGTH_SHORT)
                    .show()
            }
        }

    }

    /**
     * Until the Hawk key check_rate_app is true, every back press shows the rating dialog and
     * stays on this screen; the key defaults to false, so the first back press after install shows
     * it.
     */
    override fun onBackPressed() {
        // 1. 检查是否已评分
        if (!Hawk.get("check_rate_app", false)) {
            RateDialog.create(this)
                .setActivity(this)
                .show()
            return
        }
        // 2. 检查是否可以直接退出
        if (isExitPending) {
            // On a second press inside the window, the default handling closes the activity.
            super.onBackPressed()
            return
        }

        // 3. 显示提示并启动退出倒计时
        Toast.makeText(this, getString(R.string.please_enter_exit), Toast.LENGTH_SHORT).show()
        startExitCountdown()

    }


    private fun startExitCountdown() {
        isExitPending = true

        // 创建倒计时器
        exitTimer = object : CountDownTimer(2000L, 1000L) {
            // Ticks are not used; only onFinish matters.
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                isExitPending = false
            }
        }
        exitTimer?.start()
    }

    // 缓存已查找过的视图
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A cached null counts as a miss, so a missing id triggers findViewById again on each
        // call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    companion object {
        /**
         * Lives in the companion object, so all MainActivity instances share one value; the allow
         * dialog sets it and denials clear it.
         */
        private var permissionDenied = false

        fun setPermissionDenied(denied: Boolean) {
            permissionDenied = denied
        }
    }



}
