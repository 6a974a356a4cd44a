// Stand-in for the ad service's load callback (not served by any registry); AdsHelper's stand-in
// only ever calls onAdsFailed.
package unnamed

open class AdLoadCallback {
    open fun onAdsClosed() {}

    open fun onAdsFailed() {}

    open fun onLoadFinished() {}

    open fun onAdLoaded() {}
}
