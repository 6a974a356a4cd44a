/*
 * Lists audio files from the device's media store whose folder path contains "/MP3 Converter" and
 * plays one of them at a time. loadAudioFiles queries on an IO thread and hands the sorted list to
 * loadObserver on the main thread, which fills the adapter and, on completion, posts a stop event
 * for the current path. Playback is driven by AudioPlayEvent posts arriving in onRecever, which
 * swaps the single MediaPlayer and shows a player bar whose seek bar ProgressUpdater refreshes
 * each second through handler. initViews must run before the first load, since it creates handler
 * and loadObserver, both later dereferenced with !!.
 */
package com.syrafen.mp3converter.view.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.syrafen.mp3converter.R

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AppUtils
import unnamed.AudioFiles
import unnamed.AudioPlayEvent
import unnamed.AudioShareHelper
import unnamed.BaseActivity
import unnamed.EventBusHolder
import unnamed.ListUtils
import unnamed.MyAudio
import unnamed.MyAudioAdapter
import unnamed.SwipeCallback

class MyAudioActivity : BaseActivity() {
    private var adapter: MyAudioAdapter? = null
    private var loaded = false
    /**
     * The only player: onRecever replaces it, stopPlayback pauses it, and it is released on the
     * next play request or in onDestroy.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var handler: Handler? = null
    private var disposable: Disposable? = null
    private var loadObserver: Observer<ArrayList<MyAudio>>? = null
    private val progressUpdater = ProgressUpdater()
    /**
     * Once posted, it reposts itself every 1000 ms even while mediaPlayer is null; only
     * removeCallbacks in onRecever or hidePlayerBar ends the loop. The position is in
     * milliseconds: the label gets whole seconds (75300 ms gives 75) and the seek bar gets the raw
     * value, matching the max in milliseconds set by showPlayerBar.
     */
    private inner class ProgressUpdater : Runnable {
        override fun run() {
            if (mediaPlayer != null) {
                val currentDuration = mediaPlayer!!.currentPosition
                //Update UI
                runOnUiThread(object : Runnable {
                    override fun run() {
                        findViewById<TextView>(R.id.txtDuration).setText(AppUtils.formatTime(currentDuration / 1000))
                        findViewById<AppCompatSeekBar>(R.id.seekBarMyAudio).progress = currentDuration
                    }

                })
            }
            handler!!.postDelayed(this, 1000)
        }
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_my_audio
    }

    override fun initViews() {
        loadImage(findViewById(R.id.btnPlayMyAudio), R.drawable.ic_pause)
        loadImage(findViewById(R.id.btnTrigger), R.drawable.ic_trigger)
        loadImage(findViewById(R.id.btnBack), R.drawable.ic_back)
        findViewById<TextView>(R.id.txtNameToolBar).text = getString(R.string.my_audio)
        findViewById<RecyclerView>(R.id.rclMyAudio).setHasFixedSize(false)
        findViewById<RecyclerView>(R.id.rclMyAudio).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter gets the full screen width and half its height, e.g. a 1080 x 2340 pixel
        // display gives 1080 and 1170.
        val displaymetrics: DisplayMetrics = DisplayMetrics()
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics)
        val height = displaymetrics.heightPixels
        val width = displaymetrics.widthPixels
        adapter = MyAudioAdapter(this, object : MyAudioAdapter.AdapterCallback {
            // Any action the adapter reports as done triggers a full reload of the list.
            override fun onActionDone() {
                loadAudioFiles()
            }

        }, width, height / 2)
        findViewById<RecyclerView>(R.id.rclMyAudio).adapter = adapter
        ItemTouchHelper(SwipeCallback(adapter!!)).attachToRecyclerView(findViewById(R.id.rclMyAudio))
        // Created without arguments, the handler uses the looper of the thread running initViews;
        // showPlayerBar dereferences it with !!.
        handler = Handler()
        findViewById<AppCompatSeekBar>(R.id.seekBarMyAudio).thumb.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        createLoadObserver()
    }

    /**
     * Builds the one observer that every load subscribes to; its callbacks run on the main thread
     * because of observeOn in loadAudioFiles.
     */
    private fun createLoadObserver() {
        loadObserver = object : Observer<ArrayList<MyAudio>> {
            override fun onNext(t: ArrayList<MyAudio>) {
                if (adapter != null) {
                    // An empty result clears the list and shows the warning text; a non-empty one
                    // is copied into a list of Any for the adapter and hides the warning.
                    if (t.isEmpty()) {
                        adapter?.updateItems(ArrayList())
                        findViewById<TextView>(R.id.txtWarning).visibility = View.VISIBLE
                    } else {
                        adapter?.updateItems(ArrayList<Any>(t))
                        findViewById<TextView>(R.id.txtWarning).visibility = View.INVISIBLE
                    }
                }
            }

            // A failed load ends as an empty one: the list is cleared, the warning shows and the
            // indicators stop.
            override fun onError(e: Throwable) {
                onNext(ArrayList())
                onComplete()
            }

            override fun onSubscribe(d: Disposable) {
                // Only the latest load's subscription is held: a new load disposes the one before,
                // and onDestroy disposes the last.
                disposable?.dispose()
                disposable = d
            }

            // Ends each load: both loading indicators stop and a stop event for playingPath is
            // posted, which onRecever, when registered, turns into a paused player and a hidden
            // bar.
            override fun onComplete() {
                findViewById<ProgressBar>(R.id.pbrLoad).visibility = View.INVISIBLE
                findViewById<SwipeRefreshLayout>(R.id.rfMyAudio).isRefreshing = false
                loaded = true
                EventBusHolder.getBus().post(AudioPlayEvent(playingPath, false))
            }
        }
    }

    override fun setupListeners() {
        findViewById<SwipeRefreshLayout>(R.id.rfMyAudio).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadAudioFiles()
            }

        })
        findViewById<AppCompatSeekBar>(R.id.seekBarMyAudio).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only drags by the user seek; the updates from ProgressUpdater set progress with
            // fromUser false, so they never seek back into the track.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer!!.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        findViewById<ImageView>(R.id.btnTrigger).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The event is logged only from the onReady callback of showAdThen.
                AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                    override fun onReady() {
                        AppUtils.logEvent(this@MyAudioActivity, "v2_it_trigger")
                    }

                })
            }

        })
        findViewById<ImageView>(R.id.btnPlayMyAudio).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                    override fun onReady() {
                        // stopPlayback clears playingPath first, so the posted event carries an
                        // empty path and, in onRecever, takes the empty-path branch.
                        stopPlayback()
                        EventBusHolder.getBus().post(AudioPlayEvent(playingPath, false))
                    }

                })
            }

        })
    }

    /**
     * Each return to the foreground registers for playback events, skipping registration if
     * already registered, and reloads the list; without storage permission a toast shows and the
     * screen closes.
     */
    override fun onResume() {
        super.onResume()
        if (AppUtils.hasStoragePermission(this)) {
            if (!EventBusHolder.getBus().isRegistered(this)) {
                EventBusHolder.getBus().register(this)
            }
            loadAudioFiles()
        } else {
            Toast.makeText(this, getString(R.string.permission_deny), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Keeps rows that have a duration, a parent folder containing "/MP3 Converter" and a non-empty
     * formatted duration; e.g. /storage/emulated/0/MP3 Converter/a.mp3 matches, and so does a file
     * in a subfolder of it. An exception thrown inside subscribe reaches loadObserver's onError.
     */
    private fun loadAudioFiles() {
        Observable.create(object : ObservableOnSubscribe<ArrayList<MyAudio>> {
            override fun subscribe(emitter: ObservableEmitter<ArrayList<MyAudio>>) {
                val audioItems = ArrayList<MyAudio>()
                val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                val projection = null // Lấy tất cả các cột
                val selection = null // Không cần chọn điều kiện
                val selectionArgs = null // Không cần tham số
                val sortOrder = null // Không cần sắp xếp
                val cursor = contentResolver.query(uri!!, projection, selection, selectionArgs, sortOrder)
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            val titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)
                            val pathIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA)
                            val durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)
                            val title = cursor.getString(titleIndex)
                            val path = cursor.getString(pathIndex)
                            val duration = cursor.getString(durationIndex)
                            if (duration != null) {
                                val folder = File(path).parent!!
                                if (folder.contains("/MP3 Converter")) {
                                    val durationSrt = AudioFiles.formatDuration(duration)
                                    if (durationSrt.isNotEmpty()) {
                                        val audio = MyAudio(title, path, durationSrt)
                                        audioItems.add(audio)
                                    }
                                }
                            }
                        } while (cursor.moveToNext())
                    } else {
                        // With no cursor or no rows, an empty list is emitted and the stream
                        // completes here; the onNext and onComplete after the finally block are
                        // then dropped by the completed emitter.
                        emitter.onNext(ArrayList<MyAudio>())
                        emitter.onComplete()
                    }
                } finally {
                    // Closed on every path, also when a row throws.
                    cursor?.close()
                }
                ListUtils.sortList(audioItems)
                emitter.onNext(audioItems)
                emitter.onComplete()
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(loadObserver!!)
    }

    /**
     * Leaving the foreground pauses playback, hides the bar and stops listening, so events posted
     * while paused are not handled here.
     */
    override fun onPause() {
        stopPlayback()
        if (EventBusHolder.getBus().isRegistered(this)) {
            EventBusHolder.getBus().unregister(this)
        }
        super.onPause()
    }

    /**
     * Handles every play or stop request on the main thread. playingPath is reset first and set
     * again only when a new player starts. An empty path stops playback; otherwise the progress
     * loop stops and the current player pauses, then play=true releases it and starts a looping
     * player for the path, while play=false only hides the bar and leaves the player paused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecever(event: AudioPlayEvent) {
        playingPath = ""
        if (event.path.length == 0) {
            stopPlayback()
            return
        } else {
            if (handler != null) {
                handler!!.removeCallbacks(progressUpdater)
            }
            if (mediaPlayer != null) {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.pause()
                }
            }
            if (event.play) {
                playingPath = event.path
                // The previous player is never resumed, so it is released before the next one.
                mediaPlayer?.release()
                mediaPlayer = null
                try {
                    mediaPlayer = AudioFiles.startPlayer(this, playingPath)
                    mediaPlayer!!.setOnCompletionListener(PlaybackCompletionListener)
                    showPlayerBar()
                } catch (e: Exception) {
                    // On failure, the bar hides, playingPath stays empty and a stop event with an
                    // empty path is posted, which takes the empty-path branch when it arrives
                    // here.
                    Toast.makeText(this, getString(R.string.audio_error), Toast.LENGTH_SHORT).show()
                    hidePlayerBar()
                    playingPath = ""
                    EventBusHolder.getBus().post(AudioPlayEvent(playingPath, false))
                }
            } else {
                hidePlayerBar()
            }
        }
    }



    /**
     * Slides the bar in, sizes the seek bar to the track length in milliseconds and starts the
     * progress loop; mediaPlayer and handler must already be set.
     */
    private fun showPlayerBar() {
        AppUtils.slideView(findViewById<RelativeLayout>(R.id.rlPlaying), 0, AppUtils.dpToPx(70f, this).toInt())
        findViewById<AppCompatSeekBar>(R.id.seekBarMyAudio).max = mediaPlayer!!.duration
        //start update
        handler!!.post(progressUpdater)
    }

    private fun hidePlayerBar() {
        if (handler != null) {
            handler!!.removeCallbacks(progressUpdater)
        }
        // Passes the same two values as showPlayerBar, 0 and 70dp in pixels, in the opposite
        // order.
        AppUtils.slideView(findViewById<RelativeLayout>(R.id.rlPlaying), AppUtils.dpToPx(70f, this).toInt(), 0)
    }

    /**
     * Pauses rather than releases, so the player stays allocated until the next play request or
     * onDestroy; playingPath is cleared even when no player exists.
     */
    private fun stopPlayback() {
        hidePlayerBar()
        playingPath = ""
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
            }
        }
    }

    /**
     * Restarts each finished track from position 0, so a track loops until paused or released; as
     * an object it holds no reference to the activity.
     */
    private object PlaybackCompletionListener : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: MediaPlayer?) {
            mp!!.seekTo(0)
            mp.start()
        }

    }

    /**
     * Disposes the last load so its observer gets no further results, then stops and releases the
     * player.
     */
    override fun onDestroy() {
        if (disposable != null) {
            disposable!!.dispose()
        }
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        super.onDestroy()
    }

    /**
     * On API 23 and later, when request code 99 returns and the app may now write system settings,
     * the path held in pendingPath is set as the ringtone; Settings.System.canWrite exists only
     * from API 23.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 99) {
                if (Settings.System.canWrite(this)) {
                    AudioShareHelper.setAsRingtone(this, pendingPath)
                }
            }
        }
    }

    /**
     * Shared across instances: playingPath holds the path of the track last started, empty when
     * stopped, and pendingPath is read by onActivityResult.
     */
    companion object {
        var playingPath: String = ""
        var pendingPath: String = ""
    }
}
