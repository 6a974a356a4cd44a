/*
 * A playback view that draws a 3dp caret at the current position of a MediaPlayer and lets the
 * user drag along its width to seek. setPath must come first: it creates the player, reports the
 * duration, and makes playback loop on completion. Pixels map linearly to milliseconds across the
 * measured width and the clip's duration. While playing, onDraw reads the player position, moves
 * the caret, reports the time to the callback about once a second, and invalidates itself to keep
 * redrawing. A touch pauses playback and moves a separate drag caret; releasing seeks to that
 * point, resumes and calls onSeekFinished.
 */
package com.syrafen.mp3converter.view.customview

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.media.MediaPlayer
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.syrafen.mp3converter.R
import unnamed.AppUtils
import unnamed.AudioFiles
import java.io.IOException

class ViewPlayUnsupported(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {

    /**
     * Duration of audio in milliseconds
     */
    private var duration = 0

    /**
     * Caret x derived from the player position; -1 (what the converters return before measurement)
     * makes onDraw stop drawing.
     */
    private var playbackX = 0f
    /**
     * Wall-clock time of the last onPositionChanged call, used to keep position reports at least
     * 1000 ms apart.
     */
    private var lastUpdateTime: Long = 0
    /**
     * Chooses whether onDraw places the caret at touchX (during a drag) or at playbackX.
     */
    private var touching = false
    private var mediaPlayer: MediaPlayer? = null
    private var callback: PlaybackCallback? = null

    interface PlaybackCallback {
        // called about once per second while playing
        fun onPositionChanged(time: String)
        fun onDurationChanged(time: String)

        // called when the user has finished scrolling the timeline and released it
        fun onSeekFinished()
    }

    private val paint = Paint().apply {
        isAntiAlias = false
        strokeWidth = dpToPx(3).toFloat()
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.c_dot_played)
    }
    /**
     * -1 is the "no position" marker that onDraw checks before drawing.
     */
    private var touchX = -1F

    @Throws(IOException::class)
    fun setPath(path: String) {
        mediaPlayer = AudioFiles.startPlayer(context, path)
        // Milliseconds; the denominator for timeToPixel and the numerator scale for pixelToTime.
        duration = mediaPlayer!!.duration

        callback?.run {
            onDurationChanged(AppUtils.formatTime(duration / 1000))
        }
        // On completion the player seeks to 0 and restarts, so playback loops; context must be an
        // Activity or the casts here throw.
        mediaPlayer!!.setOnCompletionListener {
            it.seekTo(0)
            it.start()

            (context as Activity).runOnUiThread {
                invalidate()
            }
        }
        (context as Activity).runOnUiThread {
            invalidate()
        }
    }

    fun setCallBack(callBackViewPlayUnsupported: PlaybackCallback) {
        this.callback = callBackViewPlayUnsupported
    }

    /**
     * Drag and playback positions are kept apart so that onDraw, which rewrites playbackX from the
     * player, does not overwrite the caret while a finger is down.
     */
    private fun updatePosition(pos: Float, touching: Boolean) {
        this.touching = touching
        if (touching) {
            touchX = pos
        } else
            playbackX = pos
        invalidate()
    }

    /**
     * Linear map: width 1000, duration 60000, pixel 250 gives 15000 ms.
     */
    private fun pixelToTime(pixel: Float): Float {
        return if (measuredWidth != 0)
            pixel * duration / measuredWidth
        else
            -1f
    }

    /**
     * Inverse of pixelToTime: 15000 ms with width 1000 and duration 60000 gives 250 px.
     */
    private fun timeToPixel(time: Int): Float {
        return if (measuredWidth != 0)
            time.toFloat() * measuredWidth / duration
        else
            -1f
    }

    private fun seekAndPlay(ms: Int) {
        if (mediaPlayer != null) {
            mediaPlayer?.apply {
                seekTo(ms)
                start()
            }
        }
    }

    fun pause() {
        mediaPlayer?.pause()
    }

    fun resumeFromPosition() {
        mediaPlayer?.apply {
            seekTo(pixelToTime(playbackX).toInt())
            start()
            invalidate()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pause()
                updatePosition(event.x, true)
            }
            MotionEvent.ACTION_MOVE -> {
                updatePosition(event.x, true)
            }
            else -> {
                // Every action other than down and move, such as up or cancel, ends the drag;
                // callback must be set before then.
                updatePosition(event.x, false)
                seekAndPlay(pixelToTime(event.x).toInt())
                callback!!.onSeekFinished()
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Draws one rect at the column equal to the caret's integer x; a -1 position returns early
        // and also skips the player update below.
        for (i in 0 until width) {
            val pos = if (touching) touchX else playbackX
            if (pos == -1f) {
                return
            }
            if (i == pos.toInt())
                canvas!!.drawRect(i.toFloat(), 0F, i + dpToPx(3).toFloat(), measuredHeight.toFloat(), paint)
        }
        mediaPlayer?.let {
            // Recomputed every frame, so a paused player leaves the caret where the player
            // stopped.
            playbackX = timeToPixel(it.currentPosition)
            if (it.isPlaying) {
                if ((System.currentTimeMillis() - lastUpdateTime) > 999) {
                    // The position is sent as whole seconds: playbackX 250, width 1000 and
                    // duration 60000 gives 15.
                    callback!!.onPositionChanged(AppUtils.formatTime(pixelToTime(playbackX).toInt() / 1000))
                    lastUpdateTime = System.currentTimeMillis()
                }
                // Redrawing only while playing keeps the frame loop alive; pausing ends it until
                // the next invalidate.
                invalidate()
            }
        }
    }

    @Suppress("SameParameterValue")
    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
                context.resources.displayMetrics
        )
                .toInt()
    }

    /**
     * Seeks 5 seconds forward or backward.
     */
    fun skipSeconds(isForward: Boolean) {
        mediaPlayer?.apply {
            // Moves 5000 ms from the current position in either direction.
            seekTo(if (isForward) currentPosition + 5000 else currentPosition - 5000)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mediaPlayer?.apply {
            stop()
            release()
            // Clearing the reference turns later pause, resume and skip calls into no-ops.
            mediaPlayer = null
        }
    }
}
