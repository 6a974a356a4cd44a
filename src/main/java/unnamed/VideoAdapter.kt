/*
 * Lists video rows in a RecyclerView with one ad slot among them. updateList places a per-adapter
 * placeholder object into the incoming list, diffs that list against the current items, copies it
 * in and dispatches the changes. View types come from content. A VideoItem row shows a thumbnail
 * and duration and gets an ItemClickListener. Any other entry gets an ad row that decides on and
 * loads its banner on worker threads and attaches it on the UI thread.
 */
package unnamed

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.syrafen.mp3converter.R
import com.bumptech.glide.Glide

class VideoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_AD = 1
        /**
         * Shared by every adapter instance through the companion, and overwritten on each
         * updateList that reaches the ad step.
         */
        private var adPosition = 6 // Mặc định
    }

    private val items: ArrayList<Any> = arrayListOf()
    /**
     * Found by identity, so each adapter recognises only its own placeholder.
     */
    private val adPlaceholder: Any = Any() // Đại diện cho quảng cáo

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ITEM) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false)
            VideoViewHolder(view)
        } else {
            val adView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_ads_audio, parent, false)
            AdViewHolder(adView)
        }
    }

    /**
     * The caller's list itself gains the placeholder. calculateDiff runs before items is cleared
     * because the callback is given items itself; dispatching after the copy lets the adapter
     * report the new contents.
     */
    fun updateList(listNewVideo: ArrayList<Any>) {
        insertAdPlaceholder(listNewVideo)
        val callback = AudioDiffCallback(items, listNewVideo)
        val diffResult = DiffUtil.calculateDiff(callback)
        items.clear()
        items.addAll(listNewVideo)
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * The slot index is the number of videos capped at 6: 3 videos -> index 3, right after them;
     * 10 videos -> index 6, the seventh row. A list with no videos is left untouched.
     */
    private fun insertAdPlaceholder(list: ArrayList<Any>) {
        if (list.size == 0) return

        // The slot itself is not counted, so a list that already holds it gets the same index.
        val count = list.count { it !== adPlaceholder }
        adPosition = when {
            count in 1..5 -> count
            count > 5 -> 6
            else -> return
        }

        if (!list.contains(adPlaceholder)) {
            // adPosition never exceeds the video count, so after any removal the index is within
            // bounds.
            list.add(adPosition, adPlaceholder)
        } else if (list.indexOf(adPlaceholder) != adPosition) {
            list.remove(adPlaceholder)
            list.add(adPosition, adPlaceholder)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position] !is VideoItem) TYPE_AD else TYPE_ITEM
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        if (holder is VideoViewHolder && item is VideoItem) {
            holder.bindVideo(item)
            // Set on every bind so a recycled row opens the item now bound to it.
            holder.itemView.setOnClickListener(ItemClickListener(holder, item))
        } else {
            (holder as AdViewHolder).loadAd()
        }
    }

    class VideoViewHolder(containerView: View) :
        RecyclerView.ViewHolder(containerView), ItemViewProvider {

        override fun getContainerView(): View {
            return itemView
        }

        fun bindVideo(video: VideoItem) {
            // Load video thumbnail using Glide
            Glide.with(itemView.context).load(video.path).into(itemView.findViewById<ImageView>(R.id.imgItemVideo))

            val txtDurationVideo = itemView.findViewById<TextView>(R.id.txtDurationVideo)
            txtDurationVideo.text = video.duration
        }
    }

    class AdViewHolder(containerView: View) :
        RecyclerView.ViewHolder(containerView), ItemViewProvider {

        override fun getContainerView(): View {
            return itemView
        }

        /**
         * Runs off the main thread. With ads enabled, a true check for "v2_ad_select_video" shows
         * the banner at once; otherwise a second thread requests one and shows it from onAdLoaded.
         * Every bind starts new threads.
         */
        fun loadAd() {
            Thread {
                if (AdsHelper.isAdEnabled(itemView.context)) {
                    if (AdsHelper.isAdEnabled(itemView.context, "v2_ad_select_video")) {
                        showAdInView()
                    } else {
                        Thread {
                            AdsHelper.loadAd(
                                itemView.context, "v2_ad_select_video", object : AdLoadCallback() {
                                    override fun onAdLoaded() {
                                        super.onAdLoaded()
                                        showAdInView()
                                    }
                                })
                        }.start()
                    }
                }
            }.start()
        }

        private fun showAdInView() {
            // The row's context must be an Activity; the cast throws otherwise.
            val activity = itemView.context as Activity
            activity.runOnUiThread(
                Runnable {
                    AdsHelper.showBanner(
                        itemView.context,
                        "v2_ad_select_video",
                        getContainerView().findViewById<RelativeLayout>(R.id.rlAdsItemAudio),
                        R.layout.layout_ads_audio
                    )

                    val adsView = getContainerView().findViewById<RelativeLayout>(R.id.rlAdsItemAudio)
                    // Only GONE is switched to VISIBLE; INVISIBLE stays as it is.
                    if (adsView.visibility == View.GONE) {
                        getContainerView().findViewById<RelativeLayout>(R.id.rlAdsItemAudio).visibility = View.VISIBLE
                    }

                    Thread {
                        AdsHelper.markShown(
                            itemView.context, "v2_ad_select_video"
                        )
                    }.start()
                })
        }
    }
}
