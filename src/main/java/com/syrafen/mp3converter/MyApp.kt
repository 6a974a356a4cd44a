package com.syrafen.mp3converter

import android.widget.Toast
import com.orhanobut.hawk.Hawk
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.microshow.rxffmpeg.RxFFmpegInvoke
import unnamed.AdsHelper
import unnamed.AppInitializer
import unnamed.ApplicationBinding
import unnamed.AppUtils
import unnamed.BaseApplication
import io.github.inflationx.viewpump.ViewPump

class MyApp: BaseApplication() {
    override fun onCreate() {
        super.onCreate()

        // 初始化应用组件
        val appComponent = AppUtils.getComponent(this)
        // Component setup runs first, directly after super.onCreate, so every later initializer
        // here runs only after it has returned.
        AppInitializer.init(appComponent, ApplicationBinding(this))

        // 初始化广告
        AdsHelper.init(this, true)

        // 初始化 Hawk 存储
        Hawk.init(this).build()

        // 初始化字体
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                )
                .build()
        )

        // 设置 FFmpeg 日志
        try {
            // If FFmpeg cannot start on this device, it throws here (a native library that fails
            // to load throws an Error); startup goes on and only a short notice is shown.
            RxFFmpegInvoke.getInstance().setDebug(false)
        } catch (e: Throwable) {
            Toast.makeText(
                this,
                getString(R.string.no_support_devices),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
