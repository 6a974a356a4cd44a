/*
 * Plays a chosen video and lets the user drag two markers along a timeline to pick the range that
 * ProcessingActivity will convert to audio. initViews reads the video path and fills in the output
 * name, directory and bitrate labels. initPlayer then builds the ExoPlayer, loads the video length
 * on a background thread and sizes the player view through VideoResizeListener. The
 * positionUpdater runnable, posted on handler, keeps the timeline in step with playback. It is
 * stopped on pause and while a marker is pressed, and restarted on resume, on release and when
 * playWhenReady becomes true. The marker callbacks share the pixel state leftMarkerPos, rightLimit
 * and markerMargin and turn it into startTime and endTime in milliseconds, which launchProcessing
 * sends on in seconds.
 */
package com.syrafen.mp3converter.view.activity

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import com.syrafen.mp3converter.R
import com.syrafen.mp3converter.view.customview.MarkerView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import kotlinx.android.synthetic.main.activity_pre_convert.*
import unnamed.AdsHelper
import unnamed.AppUtils
import unnamed.AudioFiles
import unnamed.BaseActivity
import unnamed.ConfigAudioDialog
import unnamed.DeleteDialog
import unnamed.TimelineCallback
import java.io.File

class PreConvertActivity : BaseActivity(), MarkerView.MarkerListener, Player.EventListener {

    private var player: SimpleExoPlayer? = null
    /**
     * Selection bounds in milliseconds of video, filled from videoTimeLine.pixelToTime. An endTime
     * of 0 means no end limit in positionUpdater; initPlayer sets it to the full length so the
     * default selection is the whole video.
     */
    private var startTime = 0f
    private var endTime = 0f
    /**
     * Pixel sizes converted from dp in initViews: leftOffset is the smallest x the left marker may
     * take and the gap kept at the right edge, and markerWidth is the width given to both markers'
     * layout params.
     */
    private var leftOffset = 0f
    private var markerWidth = 0f
    /**
     * -1 marks "not yet computed"; onMoved sets it once to the pixel width of 5000 ms, the
     * smallest gap allowed between the two markers.
     */
    private var markerMargin = -1f
    /**
     * rightLimit is the x of the right marker and leftMarkerPos the x of the left one; both stay
     * -1 until onVideoLengthLoaded places the markers.
     */
    private var rightLimit = -1f
    private var leftMarkerPos = -1f
    /**
     * Delay in milliseconds between positionUpdater runs, replaced once the video length is known.
     */
    private var updateInterval = 60L
    private var mediaSource: ProgressiveMediaSource? = null
    /**
     * A viewHeight of 0 means VideoResizeListener has not measured the player yet, so its sizing
     * runs only on the first layout pass.
     */
    private var viewHeight = 0
    private var viewWidth = 0
    private var handler: Handler? = null
    /**
     * videoPath comes from the launching intent; fileName is the output name shown in txtNameFile
     * and is regenerated on resume if a file with that name already exists.
     */
    private var videoPath = ""
    private var fileName = ""

    override fun getLayoutResId(): Int = R.layout.activity_pre_convert

    /**
     * Sets the icons, then reads the "intent_video" extra; the !! throws if the extra is absent,
     * and an empty path shows a toast and closes the activity before the player is built.
     */
    override fun initViews() {
        loadImage(btnTrigger, R.drawable.ic_trigger)
        loadImage(btnBack, R.drawable.ic_back)
        loadImage(btnConfigAudio, R.drawable.ic_config)
        videoPath = intent.getStringExtra("intent_video")!!
        if (videoPath.isEmpty()) {
            Toast.makeText(this, getString(R.string.file_not_exits), Toast.LENGTH_SHORT).show()
            finish()
        } else {
            txtNameToolBar.text = getString(R.string.video_to_audio)
            fileName = AudioFiles.createOutputFileName(this)
            txtNameFile.text = fileName
            txtDirectory.text = AppUtils.getDirectory()
            // The label is "<bitrate> <kbps string>"; launchProcessing strips the same suffix to
            // get the bitrate back, so both places must use the same format.
            txtBitrate.text = "${AppUtils.getBitrate(this).toLowerCase()} ${getString(R.string.kbps)}"
            leftOffset = AppUtils.dpToPx(10f, this)
            markerWidth = AppUtils.dpToPx(20f, this)
            initPlayer()
            // Both markers report press, move and release events to this activity and are made
            // focusable so they can take focus when touched.
            btnMakerLeft.setListener(this)
            btnMakerLeft.isFocusable = true
            btnMakerLeft.isFocusableInTouchMode = true
            btnMakerRight.setListener(this)
            btnMakerRight.isFocusable = true
            btnMakerRight.isFocusableInTouchMode = true
            AdsHelper.trackStart(this, "v2_it_converter")
        }
    }

    /**
     * Builds the player and its media source from videoPath, wires the controller overlay and view
     * sizing, and creates handler last.
     */
    private fun initPlayer() {
        // Loading the timeline and its length runs off the UI thread. For a 90 s video, endTime is
        // 90000 ms, which falls in the 20000 to 3600000 band, so polling runs every 60 ms.
        Thread(Runnable {
            videoTimeLine.setVideoPath(videoPath)
            endTime = videoTimeLine.getVideoLength().toFloat()
            // Position polling interval grows with the video length
            updateInterval = if (endTime < 20000) 18L else if (endTime < 3600000 && endTime >= 20000) 60L else 120L
        }).start()

        val bandwidth = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        player = SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build()
        simpleExoPlayerView.useController = true
        simpleExoPlayerView.requestFocus()
        simpleExoPlayerView.player = player

        // The user agent comes from a throwaway WebView; if creating it fails the string stays
        // empty and the activity closes with an error toast.
        var userAgent = ""
        try {
            userAgent = WebView(this).settings.userAgentString
        } catch (e: Exception) {
        }
        if (userAgent.isEmpty()) {
            Toast.makeText(this, R.string.error_other, Toast.LENGTH_SHORT).show()
            finish()
        }
        try {
            val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(this, userAgent, bandwidth)
            // The path is parsed as a Uri and played as a progressive file source, with extractors
            // chosen by DefaultExtractorsFactory.
            mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(Uri.parse(videoPath)))
        } catch (ex: Exception) {
            Toast.makeText(this, R.string.error_other, Toast.LENGTH_SHORT).show()
            finish()
        }

        simpleExoPlayerView.player = player
        player!!.addListener(this)
        // prepare loads the source and playWhenReady starts playback; the resulting state change
        // reaches onPlayerStateChanged, which starts positionUpdater.
        player!!.prepare(mediaSource!!)
        player!!.playWhenReady = true

        loadImage(simpleExoPlayerView.findViewById<View>(R.id.exo_play) as ImageView, R.drawable.ic_play)
        // The rlMainExo overlay fades in over 450 ms when the controller shows and fades out for
        // any other visibility.
        simpleExoPlayerView.setControllerVisibilityListener { visibility ->
            when(visibility)
            {
                View.VISIBLE -> {
                    runOnUiThread { rlMainExo.animate().alpha(1f).setDuration(450).start() }
                }
                View.INVISIBLE -> {
                    runOnUiThread { rlMainExo.animate().alpha(0f).setDuration(450).start() }
                }
                else -> {
                    runOnUiThread { rlMainExo.animate().alpha(0f).setDuration(450).start() }
                }
            }
        }

        // The retriever reads the video's own size for VideoResizeListener; if opening the file
        // fails, the view falls back to fixed-width resizing.
        try {
            val metadataRetriever = MediaMetadataRetriever()
            metadataRetriever.setDataSource(this, Uri.fromFile(File(videoPath)))
            val videoResizeListener = VideoResizeListener()
            simpleExoPlayerView.viewTreeObserver.addOnGlobalLayoutListener(videoResizeListener)
            // Layout callbacks are dispatched later on this same UI thread, so the retriever is in
            // place before onGlobalLayout reads it.
            videoResizeListener.setMetadataRetriever(metadataRetriever)
        } catch (e: Exception) {
            simpleExoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
        }
        // Handler() binds to the current thread's looper, so positionUpdater runs on the UI
        // thread; until this line handler is null and the polling calls elsewhere do nothing.
        handler = Handler()
    }

    /**
     * Leaving the screen clears the shared active flag, pauses playback and stops polling.
     */
    override fun onPause() {
        super.onPause()
        active = false
        if (handler != null && player != null) {
            player!!.playWhenReady = false
            handler!!.removeCallbacks(positionUpdater)
        }
    }

    /**
     * Without storage permission the activity closes. Otherwise, if the shown output name already
     * exists in the shown directory, a fresh name is generated and polling resumes.
     */
    override fun onResume() {
        super.onResume()
        if (!AppUtils.hasStoragePermission(this)) {
            Toast.makeText(this, getString(R.string.permission_deny), Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        if (AudioFiles.fileExists("${txtDirectory.text}/$fileName")) {
            fileName = AudioFiles.createOutputFileName(this)
            txtNameFile.text = fileName
        }
        handler?.post(positionUpdater)
    }

    /**
     * Frees the player's decoders and buffers; player may be null if setup never reached the
     * builder.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (player != null) player!!.release()
    }

    override fun setupListeners() {
        // Timeline callbacks place the markers once the length is known, seek on taps and mirror
        // the cursor onto videoTimeCut.
        videoTimeLine.setCallBackMaker(object :
                TimelineCallback {
            override fun onVideoLengthLoaded(time: Long) {
                if (!isFinishing && frameTimeView != null && videoTimeCut != null) {
                    // Initial marker pixels: with a 1000 px frame, a 60 px marker and a 30 px
                    // offset, the left marker sits at 30 and rightLimit becomes 1000 - 60 - 30 =
                    // 910.
                    leftMarkerPos = leftOffset
                    rightLimit = frameTimeView.measuredWidth - markerWidth - leftOffset
                    videoTimeCut.setDuration(time)
                }
            }

            override fun onPositionSelected(position: Float) {
                if (videoTimeLine != null && player != null) {
                    // The tapped pixel becomes a time in milliseconds, and playback resumes from
                    // there.
                    val pos = videoTimeLine.pixelToTime(position).toLong()
                    player?.seekTo(pos)
                    player!!.playWhenReady = true
                }
            }

            override fun onCursorMoved(position: Float, isStart: Boolean) {
                if (videoTimeCut != null)
                    // Shifts the cursor by the marker width and left offset so the playhead lines
                    // up in videoTimeCut's coordinates.
                    videoTimeCut.setPlayhead(markerWidth + leftOffset + position, isStart)
            }
        })

        btnBack.setOnClickListener { finish() }

        // After the ad step, the config dialog can change output name, directory and bitrate; the
        // labels are updated only while the activity is still alive.
        btnConfigAudio.setOnClickListener {
            AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                override fun onReady() {
                    if (!isFinishing) {
                        ConfigAudioDialog.create(this@PreConvertActivity, this@PreConvertActivity, fileName, object : ConfigAudioDialog.ConfigAudioCallback {
                            override fun onConfigApplied(pathAudio: String, bitrate: Int, directory: String) {
                                if (!isFinishing) {
                                    fileName = AppUtils.getFileName(pathAudio)
                                    txtNameFile.text = fileName
                                    txtDirectory.text = directory
                                    txtBitrate.text = "${AppUtils.getBitrateLabel(this@PreConvertActivity, bitrate)} ${getString(R.string.kbps)}"
                                }
                            }
                        }).show()
                    }
                }
            })
        }

        // If the output file already exists, the user must confirm deletion first; if deleting
        // fails, a toast is shown and nothing is launched.
        btnConvert.setOnClickListener {
            AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                override fun onReady() {
                    val path = "${AppUtils.getDirectory()}/$fileName"
                    if (File(path).exists()) {
                        if (!isFinishing) {
                            DeleteDialog.create(this@PreConvertActivity, object : DeleteDialog.DeleteCallback {
                                override fun onConfirm() {
                                    if (AudioFiles.deleteFile(path)) {
                                        launchProcessing()
                                    } else {
                                        Toast.makeText(this@PreConvertActivity, getString(R.string.delete_error), Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }).show()
                        }
                    } else {
                        launchProcessing()
                    }
                }
            })
        }

        // The trigger button only logs an event, after the ad step.
        btnTrigger.setOnClickListener {
            AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                override fun onReady() {
                    AppUtils.logEvent(this@PreConvertActivity, "v2_it_trigger")
                }
            })
        }
    }

    /**
     * The running flag stops a second ProcessingActivity from starting while one is active and is
     * set before the intent is sent. Times go out in seconds as floats, so a startTime of 12500 ms
     * becomes 12.5.
     */
    private fun launchProcessing() {
        if (ProcessingActivity.isRunning()) {
            return
        }
        ProcessingActivity.setRunning(true)
        val startTime = this.startTime / 1000
        val endTime = this.endTime / 1000
        val bitrate = txtBitrate.text.toString().removeSuffix(" ${getString(R.string.kbps)}")
        // The name is normalised to a lowercase extension: if getExtension returned ".mp3",
        // "song.MP3" becomes "song" and then "song.mp3".
        val outputFileName = fileName.removeSuffix(AppUtils.getExtension(this).toUpperCase())
        val finalOutputFileName = "$outputFileName${AppUtils.getExtension(this).toLowerCase()}"
        val intent = Intent(this, ProcessingActivity::class.java)
        intent.putExtra("intent_video_convert", videoPath)
        intent.putExtra("intent_name_audio", finalOutputFileName)
        intent.putExtra("intent_bitrate", bitrate)
        intent.putExtra("time_start", startTime)
        intent.putExtra("time_end", endTime)
        startActivity(intent)
        AdsHelper.trackEnd(this, "v2_it_converter")
    }

    /**
     * Chooses the player view's resize mode by comparing the video's aspect ratio with the view's,
     * using the retriever passed in by initPlayer.
     */
    inner class VideoResizeListener : ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnGlobalFocusChangeListener {
        private var metadataRetriever: MediaMetadataRetriever? = null

        fun setMetadataRetriever(metadataRetriever: MediaMetadataRetriever) {
            this.metadataRetriever = metadataRetriever
        }

        override fun onGlobalLayout() {
            // Only the first layout pass with a non-zero view height is used; later passes return
            // at once.
            if (viewHeight != 0) return
            viewHeight = simpleExoPlayerView.height
            viewWidth = simpleExoPlayerView.width
            try {
                val heightStr = metadataRetriever!!.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                val widthStr = metadataRetriever!!.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                if (heightStr == null || widthStr == null) {
                    simpleExoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                } else {
                    val widthReal = Integer.parseInt(widthStr)
                    val heightReal = Integer.parseInt(heightStr)
                    // A zero video or view dimension would make the ratios below divide by zero,
                    // so the activity closes instead.
                    if (widthReal == 0 || heightReal == 0 || viewWidth == 0 || viewHeight == 0) {
                        Toast.makeText(this@PreConvertActivity, R.string.error_other, Toast.LENGTH_SHORT).show()
                        finish()
                        return
                    }
                    // Both ratios are float quotients, so a 1920x1080 video gives 1.78 and a 4:3
                    // one 1.33.
                    val videoSar = widthReal.toFloat() / heightReal
                    val viewSar = viewWidth.toFloat() / viewHeight
                    // A 4:3 video (1.33) in a 16:9 view (1.78) has the smaller ratio, so it fills
                    // the height; a wider video fills the width.
                    if (videoSar < viewSar) {
                        simpleExoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
                    } else {
                        simpleExoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                    }
                }
            } catch (e: Exception) {
                simpleExoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            } finally {
                // The sizes are read on this first pass only, so the retriever is released.
                metadataRetriever?.release()
            }

        }

        override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {

        }
    }

    // Follows playback on the timeline and stops once the position passes the selected end
    private val positionUpdater = object : Runnable {
        override fun run() {
            // Moves the timeline cursor to the current position. Once playback passes a non-zero
            // endTime, it seeks back to startTime, pauses and returns without reposting, so
            // polling stops until something posts it again.
            if (player != null && videoTimeLine != null) {
                val position = player!!.currentPosition
                videoTimeLine.seekToTime(position)
                if (position > endTime && endTime != 0f) {
                    player?.seekTo(startTime.toLong())
                    player?.playWhenReady = false
                    return
                }
            }
            handler!!.postDelayed(this, updateInterval)
        }
    }

    /**
     * Videos shorter than 5000 ms cannot be cut. Otherwise pressing stops polling, pauses, moves
     * the playhead off-view at -100 and pins the pressed marker at the touch x.
     */
    override fun onPressed(marker: MarkerView, pos: Float) {
        if (videoTimeLine != null && videoTimeCut != null && player != null && handler != null) {
            if (videoTimeLine.getVideoLength() < 5000) {
                Toast.makeText(this, getString(R.string.max_time_cut), Toast.LENGTH_SHORT).show()
                return
            }
            handler?.removeCallbacks(positionUpdater)
            player?.playWhenReady = false
            videoTimeCut.setPlayhead(-100f, false)
            val params = FrameLayout.LayoutParams(markerWidth.toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
            params.setMargins(pos.toInt(), AppUtils.dpToPx(28f, this).toInt(), 0, AppUtils.dpToPx(16f, this).toInt())
            if (marker == btnMakerLeft)
                btnMakerLeft.layoutParams = params
            else
                btnMakerRight.layoutParams = params
        }
    }

    /**
     * Clamps the dragged marker, moves it, and turns its pixel position into startTime or endTime,
     * updating the selection overlay and time labels.
     */
    override fun onMoved(marker: MarkerView, pos: Float) {
        if (videoTimeLine != null && player != null && (handler != null || videoTimeCut != null)) {
            if (videoTimeLine.getVideoLength() < 5000) return
            // Positions are computed on the UI thread, in the order of the move events, so the
            // selection fields have one writer and onReleased sees the last move.
            runOnUiThread(Runnable {
                var newPos = pos
                val width = marker.width
                if (markerMargin == -1f) {
                    markerMargin = videoTimeLine.timeToPixel(5000L)
                }
                if (marker == btnMakerLeft) {
                    // Left marker bounds: with rightLimit 910, width 60 and markerMargin 100, it
                    // may go no further right than 750 and no further left than leftOffset.
                    if (newPos > rightLimit - width - markerMargin) {
                        newPos = rightLimit - width - markerMargin
                    }
                    if (leftOffset > newPos) {
                        newPos = leftOffset
                    }
                    leftMarkerPos = newPos
                    val params = FrameLayout.LayoutParams(markerWidth.toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
                    params.setMargins(newPos.toInt(), AppUtils.dpToPx(28f, this@PreConvertActivity).toInt(), 0, AppUtils.dpToPx(16f, this@PreConvertActivity).toInt())
                    runOnUiThread { btnMakerLeft.layoutParams = params }
                    // The start time is read at half a marker width left of the marker's x, and
                    // the timeline cursor and start position use that same pixel.
                    val startPos = leftMarkerPos - width / 2f
                    startTime = videoTimeLine.pixelToTime(startPos)
                    videoTimeLine.setCursorX((leftMarkerPos - width / 2).toInt())
                    runOnUiThread { videoTimeCut.setSelection(leftMarkerPos + width / 2, rightLimit + width / 2, true, videoTimeLine.getVideoLength()) }
                    videoTimeCut.setTimeLeft(AppUtils.formatTime((startTime / 1000).toInt()))
                    runOnUiThread { videoTimeLine.setStartPos(startPos.toInt()) }
                } else {
                    // Right marker bounds: no further right than frame width minus leftOffset
                    // minus width, and at least markerMargin plus one marker width right of the
                    // left marker; with the left marker at 30, width 60 and a 100 px margin, that
                    // minimum is 190.
                    if (frameTimeView.width - leftOffset - width < newPos) {
                        newPos = frameTimeView.width - leftOffset - width
                    }
                    if (newPos < leftMarkerPos + markerMargin + width) {
                        newPos = leftMarkerPos + markerMargin + width
                    }
                    rightLimit = newPos
                    val params = FrameLayout.LayoutParams(markerWidth.toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
                    params.setMargins(newPos.toInt(), AppUtils.dpToPx(28f, this@PreConvertActivity).toInt(), 0, AppUtils.dpToPx(16f, this@PreConvertActivity).toInt())
                    runOnUiThread { btnMakerRight.layoutParams = params }
                    // The end time is read 1.5 marker widths left of the right marker's x; at
                    // rightLimit 910 with width 60, that is pixel 820.
                    val endPos = rightLimit - width * 3 / 2f
                    endTime = videoTimeLine.pixelToTime(endPos)
                    runOnUiThread { videoTimeCut.setSelection(leftMarkerPos + width / 2, rightLimit + width / 2, false, videoTimeLine.getVideoLength()) }
                    videoTimeCut.setTimeRight(AppUtils.formatTime((endTime / 1000).toInt()))
                    runOnUiThread { videoTimeLine.setEndPos(endPos.toInt()) }
                }
            })
        }
    }

    /**
     * Re-clamps and re-reads only the left marker, as the right marker's endTime is already set by
     * onMoved. It then clears the timeline's move state and plays from startTime with polling
     * restarted.
     */
    override fun onReleased(marker: MarkerView, pos: Float) {
        if (videoTimeLine != null && player != null && handler != null) {
            if (videoTimeLine.getVideoLength() < 5000) return
            var newPos = pos
            val width = marker.width
            if (marker == btnMakerLeft) {
                if (newPos > rightLimit - width - markerMargin) {
                    newPos = rightLimit - width - markerMargin
                }
                if (leftOffset > newPos) {
                    newPos = leftOffset
                }
                leftMarkerPos = newPos
                startTime = videoTimeLine.pixelToTime(leftMarkerPos - width / 2f)
            }
            videoTimeLine.setIsMove(false)
            player?.seekTo(startTime.toLong())
            player!!.playWhenReady = true
            handler?.post(positionUpdater)
        }
    }

    /**
     * Stops the player so it does not keep failing, and tells the user the video cannot be played.
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        player!!.stop()
        Toast.makeText(this, getString(R.string.no_play_video), Toast.LENGTH_SHORT).show()
    }

    /**
     * Removing before posting keeps a single positionUpdater chain whenever playback is requested.
     * Buffering hides the overlay behind the progress bar until the player is ready.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (playWhenReady && handler != null) {
            handler?.removeCallbacks(positionUpdater)
            handler?.post(positionUpdater)
        }
        if (playbackState == Player.STATE_BUFFERING) {
            rlMainExo.visibility = View.INVISIBLE
            progressBar.visibility = View.VISIBLE
        } else if (playbackState == Player.STATE_READY) {
            rlMainExo.visibility = View.VISIBLE
            progressBar.visibility = View.INVISIBLE
        }
    }

    override fun onFocused(marker: MarkerView) {

    }

    override fun onLoadingChanged(isLoading: Boolean) {

    }

    override fun onRepeatModeChanged(repeatMode: Int) {

    }


    override fun onPositionDiscontinuity(reason: Int) {

    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

    }

    override fun onSeekProcessed() {

    }

    companion object {
        /**
         * Process-wide flag shared by every instance, set through setActive and cleared in
         * onPause.
         */
        private var active = false

        fun setActive(value: Boolean) {
            this.active = value
        }

        fun isActive() = active
    }
}
