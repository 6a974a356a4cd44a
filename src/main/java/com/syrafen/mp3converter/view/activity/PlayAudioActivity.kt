/*
 * Plays one audio file whose path arrives in the intent, drawing its waveform with a moving
 * playhead and offering share, ringtone and delete actions. For a name that matches a supported
 * extension, loadAudio decodes a SoundFile on one thread while preparing a MediaPlayer on another,
 * behind a progress dialog with a 20-second limit, and a handler post brings the decoded result to
 * onSoundLoaded on the main thread. A failure or timeout switches to ViewPlayUnsupported, and from
 * then on isUnsupported routes the playback controls to that view. The playhead is kept as a
 * waveform pixel in playPosition, which the progress loop, waveform drags and the 5-second buttons
 * move, and startPlayback and resumeFromSeek map it back to milliseconds before seeking.
 */
package com.syrafen.mp3converter.view.activity

import android.app.Dialog
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.syrafen.mp3converter.R
import com.syrafen.mp3converter.view.customview.CustomProgressBar
import com.syrafen.mp3converter.view.customview.ViewPlayUnsupported
import com.syrafen.mp3converter.view.customview.WaveFormPlaying

import java.io.File

import unnamed.AdLoadCallback
import unnamed.AdsHelper
import unnamed.AppUtils
import unnamed.AudioFiles
import unnamed.AudioFormats
import unnamed.AudioShareHelper
import unnamed.BaseActivity
import unnamed.ExitDialog
import unnamed.SoundFile

/**
 * Receives callbacks from the unsupported-file view and touch events from the waveform view, and
 * both feed the same playback state.
 */
class PlayAudioActivity : BaseActivity(),
    ViewPlayUnsupported.PlaybackCallback, WaveFormPlaying.WaveFormListener {

    /**
     * Written by the decode thread and read on the main thread in onSoundLoaded. The timeout sets
     * it back to null.
     */
    private var soundFile: SoundFile? = null
    private var file: File? = null
    /**
     * Read from the intent in initViews. Every file action below works on this path.
     */
    private var filePath: String = ""

    private lateinit var handler: Handler
    /**
     * Holds the wanted state, not the player's state: true means stay paused. startPlayback reads
     * it to decide between pausing and playing, and onResume resumes only when it is false.
     */
    private var isPause = false
    /**
     * Set by a finished load or by the switch to the unsupported view. The timeout and onResume
     * both test it.
     */
    private var isReady = false
    /**
     * Throttles progress-dialog updates to at most one per 100 ms.
     */
    private var lastUpdateTime: Long = 0
    /**
     * Checked after decoding ends, so a cleared flag drops the decode result instead of posting
     * it.
     */
    private var isDecoding = false
    private var mediaPlayer: MediaPlayer? = null
    private var loadingDialog: Dialog? = null
    private var playheadPixel = 0
    /**
     * Starts at -1 and is recomputed in onSoundLoaded before it goes to setParameters.
     */
    private var pixelOffset = -1
    private var updateInterval: Long = 100
    /**
     * A pixel on the waveform, not a time. It is converted with msToPixel and pixelToMs.
     */
    private var playPosition = 0F
    /**
     * False while a finger is on the waveform, so the progress loop does not pull the playhead
     * away from the drag.
     */
    private var pullAnimation = true
    /**
     * Once true, it stays true. Play/pause, the skip buttons and pausePlayback then act on
     * ViewPlayUnsupported instead of the MediaPlayer.
     */
    private var isUnsupported = false

    private var loadPercent = -1
    /**
     * True only between onResume and onPause. It lets a load that finishes in the background skip
     * auto-starting playback.
     */
    private var shouldResumePlayback = false

    /**
     * Created along with the activity and used only to run and cancel progressUpdater.
     */
    private val handlerDraw = Handler()
    /**
     * The flag is shared by every instance of this screen. onPause clears it, and other code can
     * set or read it through these functions.
     */
    companion object {
        private var isActive = false

        fun setActive(active: Boolean) {
            isActive = active
        }

        fun isActive(): Boolean {
            return isActive
        }
    }
    // Refreshes the playback position every 60 ms while playing
    private val progressUpdater = object : Runnable {
        override fun run() {
            updateProgress()
            // Reposting keeps the loop alive until removeCallbacks in startPlayback,
            // pausePlayback, rewind or onDestroy cancels it.
            handlerDraw.postDelayed(this, 60)
        }
    }
    /**
     * Shows whole seconds and moves the playhead. For example, 65400 ms gives formatTime(65) and
     * msToPixel(65400). It does nothing without a player or while a drag is in progress.
     */
    private fun updateProgress() {
        if (mediaPlayer != null && findViewById<WaveFormPlaying>(R.id.waveFormPlaying) != null && pullAnimation) {
            val currentPos = mediaPlayer!!.currentPosition
            findViewById<TextView>(R.id.txtCurrentTime).text = AppUtils.formatTime(currentPos / 1000)
            playPosition = findViewById<WaveFormPlaying>(R.id.waveFormPlaying).msToPixel(currentPos)
            findViewById<WaveFormPlaying>(R.id.waveFormPlaying).setTouchPosition(playPosition, false)
        }
    }
    override fun getLayoutResId(): Int {
        return R.layout.activity_play_audio
    }

    fun initData() {
    }

    /**
     * Loads the button images, validates the path, sets the title and starts loading.
     */
    override fun initViews() {
        loadImage(findViewById<ImageView>(R.id.btnTrigger), R.drawable.ic_trigger)
        loadImage(findViewById<ImageView>(R.id.btnBack), R.drawable.ic_back)
        loadImage(findViewById<ImageView>(R.id.imgVector), R.drawable.vector)
        loadImage(findViewById<ImageView>(R.id.btnPlayPause), R.drawable.ic_play)
        loadImage(findViewById<ImageView>(R.id.btnPrev5s), R.drawable.prev_5s)
        loadImage(findViewById<ImageView>(R.id.btnNext5s), R.drawable.next_5s)

        loadImage(findViewById<ImageView>(R.id.btnSharePlay), R.drawable.ic_share_done)
        loadImage(findViewById<ImageView>(R.id.btnSetRingtonePlay), R.drawable.ic_ringtone_done)
        loadImage(findViewById<ImageView>(R.id.btnDeletePlay), R.drawable.ic_delete_done)

        // The intent must carry the path under "intent_audio", or the assertion throws.
        filePath = intent.getStringExtra("intent_audio")!!
        if (filePath.isEmpty()) {
            finish()
        }
        // The file must exist on disk; otherwise a toast is shown and finish is called.
        if (!AudioFiles.fileExists(filePath)) {
            Toast.makeText(this, getString(R.string.file_not_exits), Toast.LENGTH_SHORT).show()
            finish()
        }

        findViewById<TextView>(R.id.txtNameToolBar).setAllCaps(false)
        findViewById<TextView>(R.id.txtNameToolBar).text = AppUtils.getFileName(filePath)

        // Created here, on the main thread, so the decode thread's handler.post runs onSoundLoaded
        // on that thread.
        handler = Handler()
        // Clearing soundFile first makes loadAudio run on every start.
        soundFile = null
        if (soundFile == null) {
            loadAudio()
        } else {
            handler.post { onSoundLoaded() }
        }
        loadGui()
    }

    /**
     * Sets the initial icon and registers this screen for waveform touch callbacks.
     */
    private fun loadGui() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        updatePlayPauseIcon()

        findViewById<WaveFormPlaying>(R.id.waveFormPlaying).setListener(this)
    }

    /**
     * Goes through runOnUiThread so the worker threads and timers can call it. It passes !isPause
     * as the playing state and skips the update once the screen is finishing.
     */
    private fun updatePlayPauseIcon() {
        runOnUiThread {
            if (!isFinishing) {
                val btnPlayPause = findViewById<ImageView>(R.id.btnPlayPause)
                AppUtils.setPlayPauseIcon(btnPlayPause, !isPause)
            }
        }
    }

    /**
     * Starts three parallel paths: decoding, player preparation and a timeout. Whichever settles
     * the state first decides what the screen shows.
     */
    private fun loadAudio() {
        file = File(filePath)
        var fileTypes =
            AudioFormats.getSupportedExtensions()
        var baseName: String = file!!.name
        var isSupport = false
        // The test is a substring match on the whole name. A name containing a supported extension
        // anywhere, not only at its end, passes.
        for (type in fileTypes) {
            if (baseName.contains(type)) {
                isSupport = true
                break
            }
        }
        if (!isSupport) {
           showUnsupportedView()
            return
        }
        findViewById<ViewPlayUnsupported>(R.id.viewPlayUnsupported).visibility = View.INVISIBLE
        // Starts the throttle clock and marks decoding as active before any progress arrives.
        lastUpdateTime = System.currentTimeMillis()
        isDecoding = true

        // The dialog cannot be dismissed by the user. Only the code paths below close it.
        loadingDialog = Dialog(this, R.style.Theme_Dialog)
        loadingDialog?.setContentView(R.layout.dialog_loading_file)
        loadingDialog?.setCanceledOnTouchOutside(false)
        loadingDialog?.setCancelable(false)
        val txtPercent: TextView = loadingDialog!!.findViewById(R.id.txtPercent)
        val brPreview: CustomProgressBar = loadingDialog!!.findViewById(R.id.processLoadFile)
        loadingDialog?.show()

        // Called with a fraction from 0 to 1. For example, 0.437 becomes 43.7, so the dialog shows
        // "43%" and the bar gets 43.7.
        val progressListener =
            SoundFile.ProgressListener { fractionComplete ->
                if (isUnsupported) {
                    isDecoding = false
                    return@ProgressListener false
                }

                val now = System.currentTimeMillis()
                // Skips UI updates that come less than 100 ms after the last one. The return value
                // is still computed on every call.
                if (now - lastUpdateTime > 100) {
                    val percent = 100.0 * fractionComplete
                    loadPercent = percent.toInt()
                    lastUpdateTime = now
                    runOnUiThread {
                        txtPercent.text = "${percent.toInt()}%"
                        brPreview.setProcess(percent.toFloat())
                    }
                }
                // Returns false once isDecoding is cleared, and the cleared flag also stops the
                // thread below from posting its result.
                isDecoding
            }

        // Decodes off the main thread. On an exception it switches to the unsupported view, closes
        // the dialog and posts nothing.
        object : Thread() {
            override fun run() {
                try {
                   soundFile =
                        SoundFile.create(file!!.absolutePath, progressListener)
                } catch (ex: java.lang.Exception) {
                    showUnsupportedView()

                        if (loadingDialog != null) {
                            if (loadingDialog!!.isShowing) {
                                loadingDialog!!.cancel()
                            }
                        }

                    return
                }
                // Posts only while decoding is still wanted, so the unsupported fallback drops a
                // late result.
                if (isDecoding) {
                    handler.post(object : Runnable {
                        override fun run() {
                            // A null result, or a dialog that another path already closed, counts
                            // as failure and leads to the unsupported view plus an error dialog
                            // that ends the screen.
                            if (soundFile == null || !loadingDialog!!.isShowing) {
                                if (loadingDialog != null) {
                                    if (loadingDialog!!.isShowing) {
                                        loadingDialog!!.cancel()
                                    }
                                }
                                showUnsupportedView()
                                showErrorDialog()
                            } else {
                                onSoundLoaded()

                            }
                        }
                    })
                }
            }
        }.start()
       // Prepares the MediaPlayer while decoding runs, and hands the result to keepPlayer.
       object : Thread() {
            override fun run() {
                try {
                    keepPlayer(AudioFiles.preparePlayer(this@PlayAudioActivity, file!!.path))
                } catch (e: Exception) {

                    // Switching to the unsupported view also sets isUnsupported, so the next
                    // progress call stops the decode.
                    showUnsupportedView()
                    // The fallback stops decoding, so its result never closes the dialog.
                    if (loadingDialog != null) {
                        if (loadingDialog!!.isShowing) {
                            loadingDialog!!.cancel()
                        }
                    }
                }
            }
        }.start()

        // A one-shot 20-second limit; the per-second ticks do nothing. If neither a load nor a
        // fallback has set isReady by then, it falls back to the unsupported view.
        object : CountDownTimer(20000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                if (!isFinishing && loadingDialog != null) {
                    if (!isReady) {
                        showUnsupportedView()
                        // Dropping soundFile makes any decode result that is still posted take the
                        // failure branch.
                        soundFile = null
                        if (loadingDialog != null) {
                            if (loadingDialog!!.isShowing) {
                                try {
                                    loadingDialog!!.cancel()
                                } catch (ane: java.lang.Exception) {
                                }
                            }
                        }
                    }
                }
            }
        }.start()
    }
    /**
     * Sets both flags before the finishing check, so decoding stops even while the screen is
     * closing.
     */
    private fun showUnsupportedView() {
        isUnsupported = true
        isReady = true

        if (isFinishing) return
        // View visibility changes go through runOnUiThread because loader threads and timers call
        // this.
        runOnUiThread {
         findViewById<WaveFormPlaying>(R.id.waveFormPlaying)
             .visibility = View.INVISIBLE

            val pltUnsupported = findViewById<ViewPlayUnsupported>(R.id.viewPlayUnsupported)
            pltUnsupported.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgVector).visibility = View.VISIBLE
        }
        // Registers this screen for the view's callbacks and hands it the path on a separate
        // thread. If setPath throws, a toast is shown and the screen finishes.
        Thread {
            findViewById<ViewPlayUnsupported>(R.id.viewPlayUnsupported).setCallBack(this@PlayAudioActivity)
            try {
                findViewById<ViewPlayUnsupported>(R.id.viewPlayUnsupported).setPath(filePath)
            } catch (e: Exception) {
                runOnUiThread {
                    Toast.makeText(this,getString(R.string.error), Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }.start()
    }
    /**
     * Runs on the main thread through the handler post. It does nothing once the unsupported view
     * has taken over.
     */
    private fun onSoundLoaded() {
        if (!isUnsupported) {
            isReady = true
            // Whole seconds from the player, or 0 when the player is not prepared yet.
            val index = getDurationSeconds()
            findViewById<WaveFormPlaying>(R.id.waveFormPlaying).setSoundFile(soundFile!!)
            findViewById<WaveFormPlaying>(R.id.waveFormPlaying).setSoundDuration(index)
            runOnUiThread {
                if (loadingDialog != null) {
                    if (loadingDialog!!.isShowing) {
                        try {
                            loadingDialog!!.cancel()
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }

            if (findViewById<WaveFormPlaying>(R.id.waveFormPlaying) != null) {
                playheadPixel =
                    findViewById<WaveFormPlaying>(R.id.waveFormPlaying).msToPixel((index * 1000)).toInt()
                // With a nonzero level, the offset is clamped to the level minus the view width,
                // or else set to 0. For example, offset -1, width 1080 and level 3000 give 1079 <
                // 3000, so 0; level 800 gives 1079 >= 800, so 800 - 1080 = -280.
                if (findViewById<WaveFormPlaying>(R.id.waveFormPlaying).getCurrentLevel() != 0) {
                    pixelOffset = if (pixelOffset + findViewById<WaveFormPlaying>(R.id.waveFormPlaying).measuredWidth
                        >= findViewById<WaveFormPlaying>(R.id.waveFormPlaying).getCurrentLevel()
                    ) {
                        (findViewById<WaveFormPlaying>(R.id.waveFormPlaying).getCurrentLevel()
                                - findViewById<WaveFormPlaying>(R.id.waveFormPlaying).measuredWidth)
                    } else {
                        0
                    }
                }
                findViewById<WaveFormPlaying>(R.id.waveFormPlaying).setParameters(
                    pixelOffset,
                )
            }
            if (index < 3600) {
                updateInterval = 50
            }
            // Starts the progress loop even while paused, so the playhead and current time show
            // the player's position.
            handlerDraw.post(progressUpdater)


            if (mediaPlayer != null) {
            findViewById<TextView>(R.id.txtTotalTime).text =  AppUtils.formatTime(mediaPlayer!!.duration / 1000)
            }

            // Auto-starts only while the screen is in the foreground. startPlayback still honors
            // isPause.
            if (!isFinishing && shouldResumePlayback) {
                startPlayback()
            }
        }
    }

    /**
     * The only button finishes the screen.
     */
    private fun showErrorDialog() {
        if (!isFinishing) {
            AlertDialog.Builder(this)
                .setTitle(R.string.editor_error)
                .setMessage(R.string.editor_error_msg)
                .setPositiveButton(
                    android.R.string.yes
                ) { dialog, which -> finish() }
                .show()
        }
    }

    /**
     * Integer division truncates; 185900 ms gives 185.
     */
    private fun getDurationSeconds(): Int {
        return if (mediaPlayer != null) {
            mediaPlayer!!.duration / 1000
        } else 0
    }




    /**
     * When request code 99 returns and the app may now write system settings, it retries setting
     * the ringtone. canWrite exists only from API 23.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 99) {
                if (Settings.System.canWrite(this)) {
                    AudioShareHelper.setAsRingtone(this, filePath)
                }
            }
        }
    }

    /**
     * The share, ringtone, delete and trigger actions each run inside the onReady callback handed
     * to AppUtils.showAdThen, not directly on click.
     */
    override fun setupListeners() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.btnTrigger).setOnClickListener {  AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
            override fun onReady() {
                AppUtils.logEvent(this@PlayAudioActivity, "v2_it_trigger")
            }
        })}
        findViewById<ImageView>(R.id.btnSetRingtonePlay).setOnClickListener {   AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
            override fun onReady() {
                AudioShareHelper.setAsRingtone(this@PlayAudioActivity, filePath)
            }
        })}

        findViewById<ImageView>(R.id.btnSharePlay).setOnClickListener {  AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
            override fun onReady() {
                AudioFiles.shareFile(this@PlayAudioActivity, filePath)
            }
        })}
        findViewById<ImageView>(R.id.btnDeletePlay).setOnClickListener { AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
            override fun onReady() {
                showDeleteDialog()
            }
        })}


        // In the unsupported view, the skip goes to that view. Otherwise the playhead moves 5000
        // ms ahead and seekRelative seeks the player by the same amount.
        findViewById<ImageView>(R.id.btnNext5s).setOnClickListener {
            if (isUnsupported) {
                applyUnsupportedPlaying(true)
            } else {
                playPosition = findViewById<WaveFormPlaying>(R.id.waveFormPlaying).msToPixel(getCurrentPositionMs() + 5000)

                seekRelative(true)
            }
        }
        findViewById<ImageView>(R.id.btnPrev5s).setOnClickListener {
            if (isUnsupported) {
                applyUnsupportedPlaying(false)
            } else {
                playPosition = findViewById<WaveFormPlaying>(R.id.waveFormPlaying).msToPixel(getCurrentPositionMs() - 5000)

                seekRelative(false)

            }
        }
        // A file that is gone is rescanned and the screen finishes. Otherwise the click flips
        // isPause, and the matching path either plays or pauses from that value.
        findViewById<ImageView>(R.id.btnPlayPause).setOnClickListener {

            if (!AudioFiles.fileExists(filePath)) {
                AudioFiles.scanMedia(this, filePath, object : AudioFiles.Companion.OnFinishedListener {
                    override fun onFinished() {

                    }
                })
                Toast.makeText(this,
                    getString(R.string.file_not_exits), Toast.LENGTH_SHORT).show()
                finish()
                return@setOnClickListener
            }
            isPause = !isPause

            if (isUnsupported) {

                refreshUnsupportedState()
            }else {
                startPlayback()
            }
        }
    }

    /**
     * Change play pause state for unsupported file
     */
    private fun refreshUnsupportedState() {
        // Follows isPause, which the click has already flipped.
        updatePlayPauseIcon()
        if (isPause) {
            findViewById<ViewPlayUnsupported>(R.id.viewPlayUnsupported).pause()
        } else {
            findViewById<ViewPlayUnsupported>(R.id.viewPlayUnsupported).resumeFromPosition()
        }
    }

    private fun applyUnsupportedPlaying(forward: Boolean) {
        findViewById<ViewPlayUnsupported>(R.id.viewPlayUnsupported).skipSeconds(forward)
    }
    /**
     * On confirm, a successful delete rescans the media, shows a toast and finishes. A failed
     * delete shows an error and leaves the screen open.
     */
    private fun showDeleteDialog() {
        ExitDialog.create(this)
            .setCallback(object : ExitDialog.ExitCallback {
                override fun onConfirm() {
                    if (AudioFiles.deleteFile(filePath)) {
                        AudioFiles.scanMedia(this@PlayAudioActivity, filePath, object : AudioFiles.Companion.OnFinishedListener {
                            override fun onFinished() {
                            }
                        })
                        Toast.makeText(this@PlayAudioActivity,
                            getString(R.string.delete_successful), Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        Toast.makeText(this@PlayAudioActivity, getString(R.string.delete_error), Toast.LENGTH_SHORT).show()

                    }
                }
                override fun onCancel() {

                }
            })
            .show()
    }

    /**
     * The loading thread and startPlayback both prepare a player: the first one set is kept, and
     * a later one, or one that comes after the screen is gone, is released.
     */
    private fun keepPlayer(player: MediaPlayer) = synchronized(this) {
        // The lock makes the null check and the assignment one step, so two threads that prepare
        // at once cannot both store a player.
        if (mediaPlayer == null && !isDestroyed) mediaPlayer = player else player.release()
    }

    /**
     * Gives 0 when no player exists, so the skip buttons then count from the start.
     */
    private fun getCurrentPositionMs(): Int {
        return if (mediaPlayer != null) mediaPlayer!!.currentPosition else 0
    }

    /**
     * Serves both play and pause. It stops the loop, pauses any running playback, and restarts
     * from playPosition only when isPause is false.
     */
    private fun startPlayback() {
        handlerDraw.removeCallbacks(progressUpdater)
        updatePlayPauseIcon()
        // Prepares on the calling thread if the loader has not stored a player yet. On failure it
        // shows a toast and finishes.
        if (mediaPlayer == null) {
            try {
                keepPlayer(AudioFiles.preparePlayer(this, file!!.path))
            } catch (e: Exception) {
                Toast.makeText(this, getString(R.string.editor_error), Toast.LENGTH_SHORT).show()
                finish()
            }
        }
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying()) {
                mediaPlayer!!.pause()
            }
        }
        // When paused, the progress loop stays cancelled, so the playhead freezes.
        if (isPause) {
            return
        }
        if (mediaPlayer != null && findViewById<WaveFormPlaying>(R.id.waveFormPlaying) != null) {
            // playPosition comes from msToPixel applied to milliseconds. pixelToMs maps it back
            // for seekTo, which takes milliseconds.
            mediaPlayer!!.seekTo(findViewById<WaveFormPlaying>(R.id.waveFormPlaying).pixelToMs(playPosition.toInt()))
            mediaPlayer!!.start()
            // At the end of the file, rewind returns to the start in the paused state.
            mediaPlayer!!.setOnCompletionListener {
                rewind()
            }
            handlerDraw.post(progressUpdater)
        }
    }


    /**
     * Called when a drag ends. It resumes at the dragged pixel, so playPosition must already hold
     * the drop point.
     */
    private fun resumeFromSeek() {
        updatePlayPauseIcon()
        handlerDraw.removeCallbacks(progressUpdater)

        if (mediaPlayer == null) {
            mediaPlayer = AudioFiles.preparePlayer(this, file!!.path)
        }
        handlerDraw.post(progressUpdater)
        mediaPlayer!!.seekTo(findViewById<WaveFormPlaying>(R.id.waveFormPlaying).pixelToMs(playPosition.toInt()))

        mediaPlayer!!.start()
        mediaPlayer!!.setOnCompletionListener {
            rewind()
        }
    }


    /**
     * Seeks from the player's own position, not from playPosition. For example, 12000 ms becomes
     * 17000 forward or 7000 back.
     */
    private fun seekRelative(next: Boolean) {
        // It always starts playback, so the screen leaves the paused state.
        isPause = false
        updatePlayPauseIcon()
        handlerDraw.removeCallbacks(progressUpdater)

        if (mediaPlayer == null) {
            mediaPlayer = AudioFiles.preparePlayer(this, file!!.path)
        }
        handlerDraw.post(progressUpdater)
        if (next) {
            mediaPlayer!!.seekTo(mediaPlayer!!.currentPosition + 5000)
        }else  {
            mediaPlayer!!.seekTo(mediaPlayer!!.currentPosition - 5000)
        }

        mediaPlayer!!.start()
        mediaPlayer!!.setOnCompletionListener {
            rewind()
        }
    }
    /**
     * Puts the player and the playhead at 0 and shows the paused icon. updateProgress runs once
     * more, so the display shows position 0 after the loop stops.
     */
    private fun rewind() {
        mediaPlayer!!.seekTo(0)
        playPosition = 0F
        isPause = true
        updatePlayPauseIcon()
        handlerDraw.removeCallbacks(progressUpdater)
        updateProgress()
    }

    /**
     * Freezes the loop's playhead updates and follows the finger.
     */
    override fun onTouchDown(newPos: Float) {
        pullAnimation = false
        playPosition = newPos
        (findViewById<WaveFormPlaying>(R.id.waveFormPlaying)).setTouchPosition(newPos, true)
    }

    /**
     * Each move only updates the position. No seek happens until the finger lifts.
     */
    override fun onTouchMove(newPos: Float) {
        playPosition = newPos
        (findViewById<WaveFormPlaying>(R.id.waveFormPlaying)).setTouchPosition(newPos, true)

    }

    /**
     * Lifting the finger always resumes playback at the drop point. pullAnimation is restored only
     * after the seek, so the loop cannot redraw the old position first.
     */
    override fun onTouchUp() {
        isPause = false
        resumeFromSeek()
        (findViewById<WaveFormPlaying>(R.id.waveFormPlaying)).setTouchPosition(-1F, true)

        pullAnimation = true
    }


    /**
     * For a MediaPlayer file, isPause stays unchanged, so onResume restarts playback the user left
     * running. The unsupported view is marked paused instead.
     */
    public override fun onPause() {
        super.onPause()
        isActive = false
        shouldResumePlayback = false
        pausePlayback()
    }

    private fun pausePlayback() {
        if (isUnsupported) {
            findViewById<ViewPlayUnsupported>(R.id.viewPlayUnsupported).pause()
            isPause = true
            updatePlayPauseIcon()
            return
        }
        // Pauses the player without changing isPause, then stops the loop.
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying()) {
                mediaPlayer!!.pause()
            }
        }


        handlerDraw.removeCallbacks(progressUpdater)
    }

    /**
     * Released before super, and the field is nulled so later null checks see no player. Release
     * errors are ignored. The progress loop, which a load that ends in the background starts, stops.
     */
    override fun onDestroy() {
        handlerDraw.removeCallbacks(progressUpdater)
        try {
            if (mediaPlayer != null) {
                mediaPlayer?.release()
                mediaPlayer = null
            }
        } catch (e: Exception) {
        }

        super.onDestroy()
    }
    /**
     * Saves the wanted pause state under "store_is_playing" and the playhead pixel under
     * "store_current_m_pos". Restoring reads them back with the defaults false and 0.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("store_is_playing", isPause)
        outState.putFloat("store_current_m_pos", playPosition)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        isPause = savedInstanceState.getBoolean("store_is_playing", false)
        playPosition = savedInstanceState.getFloat("store_current_m_pos", 0F)
    }
    /**
     * Finishes if storage permission is missing. Playback resumes only after a load has settled
     * and the user had not paused.
     */
    public override fun onResume() {
        super.onResume()
        shouldResumePlayback = true
        if (!AppUtils.hasStoragePermission(this)) {
            Toast.makeText(this,getString(R.string.permission_deny), Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        if (!isPause && isReady) {
            if (isUnsupported) {
                refreshUnsupportedState()

            }else {
                startPlayback()

            }
        }

        // Ad work starts on a worker thread. If the "v2_ad_play" check fails, an ad is loaded
        // first and the banner is shown once it arrives.
        Thread {
            if (AdsHelper.isAdEnabled(this, "v2_ad_play")) {
                showBannerAd()
            } else {
                loadInterstitialAd()
            }
        }.start()
    }
    private fun loadInterstitialAd() {
        AdsHelper.loadAd(this, "v2_ad_play", object : AdLoadCallback() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                showBannerAd()
            }
        })
    }
    /**
     * Shows the banner into rlContainerAdsPlay on the UI thread, then preloads on another thread.
     */
    private fun showBannerAd() {
        runOnUiThread {
            AdsHelper.showBanner(this,
                "v2_ad_play",
                findViewById<RelativeLayout>(R.id.rlContainerAdsPlay),
                R.layout.layout_ads_main)
            Thread {
                AdsHelper.preload(this, "v2_ad_play")
            }.start()
        }
    }


    /**
     * Goes through runOnUiThread so it works when called from a worker thread.
     */
    override fun onPositionChanged(time: String) {
        runOnUiThread {
            findViewById<TextView>(R.id.txtCurrentTime).text = time
        }
    }

    override fun onDurationChanged(timeTotal: String) {
        runOnUiThread {
            findViewById<TextView>(R.id.txtTotalTime).text = timeTotal
        }
    }
    /**
     * Marks the screen as playing again and refreshes the icon.
     */
    override fun onSeekFinished() {
        isPause = false
        updatePlayPauseIcon()
    }

    override fun onDrawComplete() {}
}
