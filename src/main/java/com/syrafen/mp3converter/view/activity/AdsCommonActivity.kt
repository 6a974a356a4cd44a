/*
 * Shows a full-screen ad for the key passed in the "key_ads" extra, then closes itself. On each
 * resume it shows the spinner and asks AdsHelper whether the key is enabled. If it is, the ad is
 * shown and the activity finishes at once. If not, the ad is loaded and the activity finishes from
 * the close or failure callback.
 */
package com.syrafen.mp3converter.view.activity

import android.view.View
import android.widget.ImageView
import com.syrafen.mp3converter.R
import com.bumptech.glide.Glide
import com.github.ybq.android.spinkit.SpinKitView
import unnamed.AdLoadCallback
import unnamed.AdsHelper
import unnamed.AppResources
import unnamed.BaseActivity

class AdsCommonActivity : BaseActivity() {

    private var viewCache: HashMap<Int, View?>? = null

    override fun getLayoutResId(): Int = R.layout.activity_ads_common

    override fun setupListeners() {
        // 无需监听器
    }

    override fun initViews() {
        // 加载全屏广告背景
        Glide.with(this@AdsCommonActivity)
            .load(R.drawable.bg_ads_full)
            .into(findCachedViewById(AppResources.Ids.imgBackGroundAds) as ImageView)
    }

    override fun onResume() {
        super.onResume()

        // 获取广告 key，并启动广告
        val adsKey = intent.getStringExtra("key_ads")!!
        // The extra must be present, because the !! throws when it is missing; this runs on every
        // resume, not only the first.
        loadAds(adsKey)
    }

    private fun loadAds(adsKey: String) {
        (findCachedViewById(AppResources.Ids.prBAds) as SpinKitView).visibility = View.VISIBLE

        if (AdsHelper.isAdEnabled(this@AdsCommonActivity, adsKey)) {
            // For an enabled key, showAd is called and the activity finishes without waiting for
            // any callback.
            finishAfterAds(adsKey)
        } else {
            AdsHelper.loadAd(this@AdsCommonActivity, adsKey, object : AdLoadCallback() {
                override fun onAdsClosed() {
                    this@AdsCommonActivity.onAdsDismissed()
                    finish()
                }

                // A failed load takes the same route as the enabled case, so showAd is still
                // called before finishing.
                override fun onAdsFailed() = finishAfterAds(adsKey)
            })

        }

    }

    private fun onAdsDismissed() {
        // 可添加广告关闭后的处理逻辑
    }

    private fun finishAfterAds(adsKey: String) {
        AdsHelper.showAd(this, adsKey)
        finish()
    }

    // 缓存已查找过的视图
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A cached null counts as a miss, so an id this layout lacks is looked up again on every
        // call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
