// Stand-in for the app's ad service (not served by any registry): no ad is ever available, load
// requests fail at once, an interstitial's continuation runs at once, everything else does nothing.
package unnamed

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

@Suppress("UNUSED_PARAMETER")
object AdsHelper {
    fun init(context: Context, debug: Boolean) {}

    fun isAdEnabled(context: Context, key: String? = null): Boolean = false

    fun loadAd(context: Context, key: String, callback: AdLoadCallback) = callback.onAdsFailed()

    fun showInterstitial(activity: Activity, key: String, then: Runnable) = then.run()

    fun showAd(context: Context, key: String) {}

    fun showBanner(context: Context, key: String, container: ViewGroup?, layoutRes: Int) {}

    fun preload(context: Context, key: String) {}

    fun markShown(context: Context, key: String) {}

    fun trackStart(context: Context, key: String) {}

    fun trackEnd(context: Context, key: String) {}
}
