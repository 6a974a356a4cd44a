/*
 * Shows audio files and one ad row in a RecyclerView. updateItems places an ad marker in the
 * incoming list, diffs it against the current list with AudioDiffCallback, copies it in and
 * dispatches the changes. Elements that are MyAudio become MyAudioViewHolder rows and all others
 * become AdViewHolder rows. Play state is shared through MyAudioActivity.playingPath and
 * AudioPlayEvent on the EventBusHolder bus: a row posts from its play button and every registered
 * row repaints itself in onRecever. Deletes from a swipe or the row menu end with onActionDone
 * after the media scan, which tells the owner the files on disk changed.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.syrafen.mp3converter.R
import com.syrafen.mp3converter.view.activity.MyAudioActivity
import com.syrafen.mp3converter.view.activity.PlayAudioActivity
import com.syrafen.mp3converter.view.customview.CustomTextViewNameFile
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The context passed here serves the swipe-delete dialog and its toasts; rows use their own view's
 * context.
 */
class MyAudioAdapter(

    private val context: Context,
    private val callBackMyAudioAdapter: AdapterCallback,
    private val screenWidth: Int,
    private val halfScreenHeight: Int,

) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), MoveSwipeListener {

    /**
     * Displayed list, replaced only through updateItems so each diff sees the previous contents.
     */
    private val listMyAudio: ArrayList<Any> = ArrayList()
    /**
     * Identity marker for the ad row; Any uses identity equality, so contains, indexOf and remove
     * match only this exact object.
     */
    private val adMarker = Any()

    /**
     * The caller's list is changed in place, so after the call it also holds the marker.
     */
    fun updateItems(listNew: ArrayList<Any>) {
        insertAdPlaceholder(listNew)
        // calculateDiff runs before the clear because AudioDiffCallback holds listMyAudio itself;
        // clearing first would diff against an empty list.
        val diffResult = DiffUtil.calculateDiff(AudioDiffCallback(listMyAudio, listNew))
        listMyAudio.clear()
        listMyAudio.addAll(listNew)
        // Dispatched after the swap so the notified positions match the new contents.
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemViewType(position: Int): Int {
        // Type 0 for MyAudio, 1 for any other element, such as the ad marker.
        return if (listMyAudio[position] !is MyAudio) 1 else 0
    }

    // Lists of one or two items get the ad marker at the end, longer lists at index 3
    private fun insertAdPlaceholder(list: ArrayList<Any>) {
        // An empty list gets no marker.
        if (list.size == 0) return
        // The marker itself is not counted, so a list that already holds it gets the same index.
        val count = list.count { it !== adMarker }
        // Example: 2 audio items give index 2, the end of the list; 3 items give 3, also the end;
        // 10 items give 3.
        adInsertPosition = when {
            1 <= count && 2 >= count -> {
                count
            }

            // Reached only when count is 0, meaning the list holds nothing but the marker, which
            // stays as it is.
            count <= 2 -> {
                return
            }

            else -> 3
        }
        // Example: [a, b] becomes [a, b, marker].
        if (!list.contains(adMarker)) {
            list.add(adInsertPosition, adMarker)
            return
        }
        if (list.indexOf(adMarker) == adInsertPosition) return
        // After removal the list has at least count elements, so adding at an index no larger than
        // count stays in range.
        list.remove(adMarker)
        list.add(adInsertPosition, adMarker)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_audio, parent, false)
            // The screen sizes are passed in only to place the popup menu.
            return MyAudioViewHolder(view, screenWidth, halfScreenHeight, callBackMyAudioAdapter)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ads_audio, parent, false)
            return AdViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return listMyAudio.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both the holder and the element must be audio; every other pairing takes the else
        // branch, whose cast expects an AdViewHolder.
        if (holder is MyAudioViewHolder && listMyAudio[position] is MyAudio) {
            val audioItem = listMyAudio[position] as MyAudio
            holder.bindAudio(audioItem)

            holder.itemView.setOnClickListener {
                // The file check and player launch run only in the onReady handed to
                // AppUtils.showAdThen.
                AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                    override fun onReady() {
                        val context = holder.itemView.context
                        if (AudioFiles.fileExists(audioItem.path)) {
                            // A file that exists but fails AudioFiles.canPlay only shows an error
                            // toast.
                            if (!AudioFiles.canPlay(context, audioItem.path)) {
                                Toast.makeText(context, context.getString(R.string.audio_error), Toast.LENGTH_SHORT).show()
                                return
                            }
                            // The active flag is set before openPlayer, so a repeat tap while it
                            // is still set returns here without opening a second player.
                            if (PlayAudioActivity.isActive()) return
                            PlayAudioActivity.setActive(true)
                            AppUtils.openPlayer(holder.itemView.context, audioItem.path)
                        } else {
                            // Missing file: a media scan of the path starts with an empty
                            // listener, and the owner is told through onActionDone.
                            AudioFiles.scanMedia(context, audioItem.path, object : AudioFiles.Companion.OnFinishedListener {
                                override fun onFinished() {
                                }
                            })
                            Toast.makeText(context, context.getString(R.string.file_not_exits), Toast.LENGTH_SHORT).show()
                            callBackMyAudioAdapter.onActionDone()
                        }
                    }
                })
            }
        } else {
            (holder as AdViewHolder).loadAd()
        }
    }

    /**
     * Moves are reported as handled but the list order is not changed.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        return true
    }

    /**
     * A swipe does not remove the row here. After a confirmed delete, the list is refreshed
     * through onActionDone once the scan finishes. On cancel, a failed delete, or when the swiped
     * row is the ad, notifyItemChanged redraws the row in place.
     */
    override fun onItemDismiss(position: Int) {
        val audioItem = listMyAudio[position]
        if (audioItem is MyAudio) {
            val path = audioItem.path
            // The dialog is built with the adapter's context, and position is captured for the
            // redraws in the callbacks.
            ExitDialog.create(context)
                .setCallback(object : ExitDialog.ExitCallback {
                    override fun onConfirm() {
                        if (AudioFiles.deleteFile(path)) {
                            AudioFiles.scanMedia(context, path, object : AudioFiles.Companion.OnFinishedListener {
                                override fun onFinished() {
                                    callBackMyAudioAdapter.onActionDone()
                                }
                            })
                            Toast.makeText(context, context.getString(R.string.delete_successful), Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(context, context.getString(R.string.delete_error), Toast.LENGTH_SHORT).show()
                            notifyItemChanged(position)
                        }
                    }

                    override fun onCancel() {
                        notifyItemChanged(position)
                    }
                })
                .show()
        } else {
            notifyItemChanged(position)
        }
    }

    /**
     * Every instance registers on the event bus in init, so every holder receives every
     * AudioPlayEvent while its view is in the window.
     */
    class MyAudioViewHolder(
        view: View,
        private val screenWidth: Int,
        private val halfScreenHeight: Int,
        private val callBackMyAudioAdapter: AdapterCallback
    ) : ItemViewProvider, OnMenuItemClickListener<PowerMenuItem>, RecyclerView.ViewHolder(view) {

        /**
         * Path of the bound audio; empty until bindAudio runs, and onItemClick ignores menu picks
         * while it is empty.
         */
        private var audioPath = ""
        /**
         * Local play flag: toggled by the play button, set by showPlayingState and showIdleState,
         * and read by onRecever.
         */
        private var isPlaying = false

        override fun getContainerView(): View {
            return itemView
        }

        init {
            // The holder is registered before its view is ever attached, so the attach listener
            // checks isRegistered first; EventBus throws if the same subscriber registers twice.
            EventBusHolder.getBus().register(this)
            // Out of the window (scrolled away, or its screen closed) the holder leaves the bus, so
            // the bus does not keep it and its screen. Back in, it rejoins and takes up the state.
            itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    if (!EventBusHolder.getBus().isRegistered(this@MyAudioViewHolder)) {
                        EventBusHolder.getBus().register(this@MyAudioViewHolder)
                        // Replays the current playingPath with play true; onRecever then repaints
                        // from this holder's own isPlaying flag.
                        onRecever(AudioPlayEvent(MyAudioActivity.playingPath, true))
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {
                    EventBusHolder.getBus().unregister(this@MyAudioViewHolder)
                }
            })
        }

        fun bindAudio(audio: MyAudio) {
            audioPath = audio.path
            val txtName = itemView.findViewById<CustomTextViewNameFile>(AppResources.Ids.txtNameFile)
            txtName.setNameFile(AppUtils.getFileName(audioPath))
            val txtDuration = itemView.findViewById<TextView>(AppResources.Ids.txtDurationMyAudio)
            txtDuration.setText(audio.duration)
            // An empty playingPath means no row plays; otherwise only the row whose path equals it
            // shows the playing state, which also sets isPlaying.
            if (MyAudioActivity.playingPath.length == 0) {
                showIdleState()
            } else if (audio.path == MyAudioActivity.playingPath) {
                showPlayingState()
            } else {
                showIdleState()
            }
            itemView.findViewById<ImageView>(AppResources.Ids.btnPlayMyAudio).setOnClickListener {
                // Trace: tapping an idle row posts its path with true; that row, being registered,
                // sees its own path with isPlaying true and shows playing, while every other row
                // sees a foreign path and shows idle.
                isPlaying = !isPlaying
                EventBusHolder.getBus().post(AudioPlayEvent(audio.path, isPlaying))
            }
            val btnPlay = itemView.findViewById<ImageView>(AppResources.Ids.btnPlayMyAudio)
            val context = btnPlay.context
            // A new PowerMenu is built on each bind, with this holder receiving its item clicks in
            // onItemClick.
            val menu: PowerMenu = AppUtils.buildMenu(
                context,
                R.array.array_popup_menu,
                MenuAnimation.SHOWUP_BOTTOM_RIGHT,
                this
            )
            itemView.findViewById<ImageView>(AppResources.Ids.btnShowMenuMyAudio)
                .setOnClickListener { v: View? ->
                    // Place the popup relative to the button's position in the window
                    val x = IntArray(2)
                    itemView.findViewById<ImageView>(AppResources.Ids.btnShowMenuMyAudio)
                        .getLocationInWindow(x)
                    // y is the button's top edge in window coordinates.
                    val y = x[1]
                    // Example: with halfScreenHeight 1920 and y 500, the value is 1420, which is
                    // below 1920, so it becomes -1420. With screenWidth 1080 and a menu width of 400,
                    // xPosition is 540 - 200 = 340, and the menu is shown at x 315.
                    var yPosition = halfScreenHeight - y
                    if (yPosition < halfScreenHeight) yPosition = -yPosition
                    val xPosition = screenWidth / 2 - menu.contentViewWidth / 2
                    menu.showAsDropDown(v, xPosition - 25, yPosition)
                }
        }

        private fun showPlayingState() {
            itemView.findViewById<ImageView>(AppResources.Ids.btnPlayMyAudio).setImageResource(R.drawable.bt_pause_list)
            itemView.findViewById<CustomTextViewNameFile>(AppResources.Ids.txtNameFile).setColor(R.color.c_item_playing)
            itemView.findViewById<TextView>(AppResources.Ids.txtDurationMyAudio).setTextColor(
                ContextCompat.getColor(itemView.findViewById<TextView>(AppResources.Ids.txtDurationMyAudio).context, R.color.c_item_playing)
            )
            isPlaying = true
        }

        private fun showIdleState() {
            itemView.findViewById<ImageView>(AppResources.Ids.btnPlayMyAudio).setImageResource(R.drawable.bt_play_list)
            itemView.findViewById<CustomTextViewNameFile>(AppResources.Ids.txtNameFile).setColor(R.color.white)
            itemView.findViewById<TextView>(AppResources.Ids.txtDurationMyAudio).setTextColor(
                ContextCompat.getColor(itemView.findViewById<TextView>(AppResources.Ids.txtDurationMyAudio).context, R.color.white)
            )
            isPlaying = false
        }

        /**
         * Delivered on the main thread. For another row's path the first two checks do nothing and
         * the last branch shows idle; for this row's path with play false, showIdleState clears
         * isPlaying, so the last branch also shows idle; with play true, the result follows the
         * local isPlaying flag.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onRecever(event: AudioPlayEvent) {
            if (event.path.isEmpty()) {
                showIdleState()
            }
            if (event.path == audioPath && !event.play) {
                showIdleState()
            }
            if (audioPath == event.path && isPlaying) {
                showPlayingState()
            } else {
                showIdleState()
            }
        }

        /**
         * Menu indices map as follows: 1 opens the player, 2 sets the ringtone through AudioShareHelper,
         * 3 shares the file, 4 asks to delete, and 5 shows file info.
         */
        override fun onItemClick(i: Int, menuItem: PowerMenuItem?) {
            // Guards against a menu pick before any audio has been bound.
            if (audioPath.length <= 0) return
            when (i) {
                1 -> AppUtils.openPlayer(itemView.findViewById<ImageView>(AppResources.Ids.btnShowMenuMyAudio).context, audioPath)
                2 -> {
                    MyAudioActivity.pendingPath = audioPath
                    AudioShareHelper.setAsRingtone(
                        findActivity(itemView.findViewById<ImageView>(AppResources.Ids.btnShowMenuMyAudio).context),
                        audioPath
                    )
                }
                3 -> AudioFiles.shareFile(itemView.findViewById<ImageView>(AppResources.Ids.btnShowMenuMyAudio).context, audioPath)
                4 -> showDeleteConfirm()
                5 -> {
                    val context = itemView.findViewById<ImageView>(AppResources.Ids.btnShowMenuMyAudio).context
                    InfoDialog.create(context, audioPath).show()
                }
            }
        }

        /**
         * Unwraps ContextWrapper layers until an Activity is found; returns null when context is
         * null or the chain ends in a context that is not a wrapper.
         */
        private fun findActivity(context: Context?): Activity? {
            var ctx = context
            while (ctx is ContextWrapper) {
                if (ctx is Activity) return ctx
                ctx = ctx.baseContext
            }
            return null
        }

        /**
         * Same delete flow as the swipe in onItemDismiss, but with the row's context, and nothing
         * is redrawn on failure or cancel.
         */
        private fun showDeleteConfirm() {
            val context = itemView.findViewById<ImageView>(AppResources.Ids.btnShowMenuMyAudio).context
            ExitDialog.create(context)
                .setCallback(object : ExitDialog.ExitCallback {
                    override fun onConfirm() {
                        // audioPath is read when the user confirms, so it is whatever this holder
                        // is bound to at that moment.
                        if (AudioFiles.deleteFile(audioPath)) {
                            AudioFiles.scanMedia(
                                itemView.findViewById<ImageView>(AppResources.Ids.btnShowMenuMyAudio).context,
                                audioPath,
                                object : AudioFiles.Companion.OnFinishedListener {
                                    override fun onFinished() {
                                        callBackMyAudioAdapter.onActionDone()
                                    }
                                })
                            Toast.makeText(
                                itemView.findViewById<ImageView>(AppResources.Ids.btnShowMenuMyAudio).context,
                                itemView.findViewById<ImageView>(AppResources.Ids.btnShowMenuMyAudio).context.getString(R.string.delete_successful),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                itemView.findViewById<ImageView>(AppResources.Ids.btnShowMenuMyAudio).context,
                                itemView.findViewById<ImageView>(AppResources.Ids.btnShowMenuMyAudio).context.getString(R.string.delete_error),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onCancel() {
                    }
                })
                .show()
        }
    }

    /**
     * Ad row; loadAd fills rlAdsItemAudio with a banner for the v2_ad_my_audio key.
     */
    class AdViewHolder(item: View) : ItemViewProvider, RecyclerView.ViewHolder(item) {

        override fun getContainerView(): View {
            return itemView
        }

        fun loadAd() {
            // The checks run off the main thread: the general ad flag first, then the key; if the
            // key check passes the banner shows at once, otherwise a second thread loads the ad
            // and shows it from onAdLoaded.
            Thread {
                if (!AdsHelper.isAdEnabled(itemView.context)) return@Thread
                if (AdsHelper.isAdEnabled(itemView.context, "v2_ad_my_audio")) {
                    showAd()
                } else {
                    Thread {
                        val listener = object : AdLoadCallback() {
                            override fun onAdLoaded() {
                                showAd()
                            }
                        }
                        AdsHelper.loadAd(itemView.context, "v2_ad_my_audio", listener)
                    }.start()
                }
            }.start()
        }

        private fun showAd() {
            (itemView.context as Activity).runOnUiThread {
                AdsHelper.showBanner(
                    itemView.context,
                    "v2_ad_my_audio",
                    itemView.findViewById<RelativeLayout>(AppResources.Ids.rlAdsItemAudio),
                    R.layout.layout_ads_audio
                )
                // A preload for the same key starts on a new thread once the banner is placed.
                Thread { AdsHelper.preload(itemView.context, "v2_ad_my_audio") }.start()
                // Only a GONE container is made visible; INVISIBLE is left as it is.
                if (itemView.findViewById<RelativeLayout>(AppResources.Ids.rlAdsItemAudio).visibility == View.GONE) {
                    itemView.findViewById<RelativeLayout>(AppResources.Ids.rlAdsItemAudio).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Called after a delete's media scan finishes, or when a tapped file no longer exists.
     */
    interface AdapterCallback {
        fun onActionDone()
    }

    /**
     * Being in the companion, adInsertPosition is shared by every adapter instance and overwritten
     * by each insertAdPlaceholder call.
     */
    companion object {
        // Index at which the ad marker is kept in the list
        private var adInsertPosition = 3
    }
}
