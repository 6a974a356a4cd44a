/*
 * A waveform view that turns a SoundFile's per-frame gains into animated vertical bars, with a
 * caret at a touch position. setSoundFile smooths each frame's gain with its neighbours and builds
 * a histogram, from which it derives the scale, threshold and range that map gains into 0..1. It
 * also sets the columns-per-frame scale; it reads measuredWidth, so it should run after layout.
 * setParameters reads measuredHeight, sets the column offset and starts a 600 ms animation that
 * grows the bars from zero to full height. onDraw averages gain over barGap columns into single
 * lines. Touches before maxX go to the listener, and setTouchPosition moves the caret.
 */
package com.syrafen.mp3converter.view.customview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.syrafen.mp3converter.R
import unnamed.SoundFile

class WaveFormPlaying(context: Context, attributes: AttributeSet) : View(context, attributes) {
    /**
     * Running sum of bar heights and count of zero-height columns since the last drawn line; both
     * reset at each barGap boundary and carry over between draws.
     */
    private var pixelAccumulator = 0
    private var sampleCount = 0
    private var soundFile: SoundFile? = null
    /**
     * Set to 0 by computeLevels and changed nowhere else, so only levels[0] and scales[0] are
     * read.
     */
    private var levelIndex = 0
    private var samplesPerFrame = 0
    private var sampleRate = 0
    private var soundDurationSeconds = 0
    /**
     * Added to the column index when gains are sampled for clips shorter than 30 s.
     */
    private var offset = 0
    private var gainRange = 0f
    private var gainScale = 0f
    private var gainThreshold = 0f
    private var loaded = false
    private var listener: WaveFormListener? = null
    /**
     * Percentage from 0 to 100 driven by the animation; at 0 no lines are drawn.
     */
    private var lineScale = 0
    private var halfHeight = 0
    private var touchX = 0f
    private var touching = false
    private var touchXWhileTouching = 0f
    /**
     * Set by the short-clip draw path to the number of audible columns, only when the last column
     * is audible; once nonzero it replaces measuredWidth in pixelToMs and msToPixel.
     */
    private var zoom = 0
    /**
     * Pixel x of the clip's end; touches to its right are ignored. Before measurement it is 0, so
     * every touch with a positive x is dropped.
     */
    private var maxX = 0f

    // spacing, in pixels, between drawn bars
    private var barGap = 15
    private val playedWaveformPaint = Paint().apply {
        isAntiAlias = false
        strokeWidth = dpToPx(2).toFloat()
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.c_bg_sound_playing)
    }
    private val caretPaint = Paint().apply {
        isAntiAlias = false
        strokeWidth = dpToPx(3).toFloat()
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.c_dot_played)
    }
    private var levels = IntArray(0)
    private var scales = FloatArray(0)

    fun setTouchPosition(pos: Float, touching: Boolean) {
        this.touching = touching
        if (touching) {
            touchXWhileTouching = pos
        } else
            touchX = pos
        invalidate()
    }

    init {
        initBarGap()
    }

    private fun initBarGap() {
        barGap = dpToPx(4)
    }

    fun setSoundDuration(duration: Int) {
        soundDurationSeconds = duration
        // With zoom 0 this equals measuredWidth; with zoom 800 it is 800.
        maxX = msToPixel(duration * 1000)
        invalidate()
    }

    fun setSoundFile(soundFile: SoundFile) {
        this.soundFile = soundFile
        samplesPerFrame = soundFile.samplesPerFrame()
        sampleRate = soundFile.sampleRate
        computeLevels()
    }

    fun pixelToMs(pixel: Int): Int {
        // Takes an x position and returns milliseconds. For example, 500 px with a 60 s clip and
        // width 1000 gives 30000.
        return if (zoom != 0)
            ((pixel * soundDurationSeconds * 1000f) / zoom).toInt()
        else
            ((pixel * soundDurationSeconds * 1000f) / measuredWidth).toInt()
    }

    fun getCurrentLevel(): Int {
        return if (levels.isNotEmpty())
            levels[levelIndex]
        else 0

    }

    private fun computeGain(fractionColumn: Float, columnNumber: Int): Float {
        // fractionColumn is the columns-per-frame scale: exactly 1 takes one frame per column,
        // below 1 blends frames in getGainBetween, above 1 spreads frames in getGainAt.
        return if (fractionColumn.toDouble() == 1.0) {
            getFrameGain(columnNumber)
        } else if (fractionColumn < 1) {
            getGainBetween(fractionColumn, columnNumber)
        }
        else {   // fraction > 1
            getGainAt(fractionColumn, columnNumber)
        }
    }

    private fun getGainAt(fractionColumn: Float, fractionIntColumn: Int): Float {
        // With a fraction of 3, column 6 averages frames 1 and 2, column 7 takes frame 2, and
        // column 8 gets 0. Columns 0 and 1 use frame 0, at half gain for column 0.
        val columnIntFraction = fractionColumn.toInt()
        return when {
            fractionIntColumn == 0 -> {
                val numFrames = soundFile!!.numFrames
                val frameGains = soundFile!!.frameGains
                .5f * scaleGain(0, numFrames, frameGains, gainScale , gainThreshold , gainRange)
            }
            fractionIntColumn == 1 -> {
                val numFrames = soundFile!!.numFrames
                val frameGains = soundFile!!.frameGains
                scaleGain(0, numFrames, frameGains, gainScale, gainThreshold, gainRange)
            }
            fractionIntColumn % columnIntFraction == 0 -> {
                val frame = fractionIntColumn / columnIntFraction
                val prev = frame - 1

                //TODO: refactor this ugly code, using normal function
                .5f * (scaleGain(prev, soundFile!!.numFrames, soundFile!!.frameGains, gainScale, gainThreshold, gainRange)
                        + scaleGain(frame, soundFile!!.numFrames, soundFile!!.frameGains, gainScale, gainThreshold, gainRange))
            }
            else -> {
                val columnMinusOne = fractionIntColumn - 1
                if (columnMinusOne % columnIntFraction == 0)
                    return scaleGain(columnMinusOne / columnIntFraction, soundFile!!.numFrames, soundFile!!.frameGains, gainScale, gainThreshold, gainRange)
                0f
            }
        }
    }

    private fun getGainBetween(acColumn: Float, position: Int): Float {
        // With scale 0.25, column 10 maps to frame 40 and averages frames 40 and 41.
        val frame = (position / acColumn).toInt()
        return .5f * (scaleGain(frame, soundFile!!.numFrames, soundFile!!.frameGains, gainScale, gainThreshold, gainRange)
                + scaleGain(frame + 1, soundFile!!.numFrames, soundFile!!.frameGains, gainScale, gainThreshold, gainRange))
    }

    private fun getFrameGain(position: Int): Float {
        return scaleGain(position, soundFile!!.numFrames, soundFile!!.frameGains, gainScale, gainThreshold, gainRange)
    }

    private fun scaleGain(frame: Int, numFrames: Int, frameGains: IntArray, gainScale: Float,
                          gainThreshold: Float, gainRange: Float): Float {
        // Example: smoothed 100, scale 1, threshold 20, range 160 gives (100 - 20) / 160 = 0.5;
        // results are clamped to 0..1.
        val x = smoothGain(frame, numFrames, frameGains) * gainScale
        var y = (x - gainThreshold) / gainRange
        if (y < .0f) y = .0f
        if (y > 1.0f) y = 1.0f
        return y
    }

    private fun computeLevels() {
        val numFrames = soundFile!!.numFrames
        val frameGains = soundFile!!.frameGains

        // Compute the normalization constants for the entire file
        var maxGain = 1.0f
        // maxGain starts at 1, so gainScale stays 1 unless some smoothed gain exceeds 255; a
        // maximum of 510 gives a scale of 0.5.
        for (i in 0 until numFrames) {
            val gain = smoothGain(i, numFrames, frameGains)
            if (gain > maxGain) {
                maxGain = gain
            }
        }

        gainScale = 1f
        if (maxGain > 255.0f) {
            gainScale = 255 / maxGain
        }

        // Build histogram of 256 bins and figure out the new scaled max
        maxGain = 0f
        // One bin per integer gain 0..255 after scaling; maxGain becomes the highest bin used.
        val gainHist = IntArray(256)
        for (i in 0 until numFrames) {
            var smoothedInt = (smoothGain(i, numFrames, frameGains) * gainScale).toInt()

            if (smoothedInt < 0) smoothedInt = 0
            if (smoothedInt > 255) smoothedInt = 255

            if (smoothedInt > maxGain) maxGain = smoothedInt.toFloat()
            gainHist[smoothedInt]++
        }

        gainThreshold = 0f
        var hist = 0
        // Threshold is the first bin at which the cumulative count reaches numFrames / 20; with
        // 1000 frames, the quietest 50.
        while (gainThreshold < 255 && hist < numFrames / 20) {
            hist += gainHist[gainThreshold.toInt()]
            gainThreshold++
        }

        hist = 0
        // Walks down from the top until numFrames / 100 frames are counted, never going below 2,
        // so the loudest 1% saturate at 1.0.
        while (maxGain > 2 && hist < numFrames / 100) {
            hist += gainHist[maxGain.toInt()]
            maxGain--
        }

        gainRange = (maxGain - gainThreshold)
        // Silent or constant audio leaves the threshold above the max; a range of 1 keeps such
        // columns at zero height instead of full height.
        if (gainRange <= 0) gainRange = 1f

        // Only index 0 is filled: width 500 and 2000 frames give scale 0.25 and level 500; width
        // 2000 and 1000 frames give level 1000 and scale 1.
        levels = IntArray(6)
        scales = FloatArray(7)
        val mScaleFactor = measuredWidth / numFrames.toFloat()
        if (mScaleFactor < 1) {
            levels[0] = Math.round(numFrames.toFloat() * mScaleFactor)
            scales[0] = mScaleFactor
        } else {
            levels[0] = numFrames
            scales[0] = 1.0f
        }
        levelIndex = 0
        loaded = true
    }

    // Smooth the gain for a frame with contributions from previous
    // and subsequent frames
    private fun smoothGain(frame: Int, numFrames: Int, frameGains: IntArray): Float {
        var output = 0f
        val lastFrame = numFrames - 1
        // Edge frames average two neighbours and interior frames three; a negative frame yields 0,
        // and any out-of-range access is caught, also leaving 0.
        val safeframe = Math.min(frame, lastFrame)
        try {
            if (numFrames == 1) {
                return frameGains[safeframe].toFloat()
            }
            if (safeframe == 0) {
                output = (1f / 2 * frameGains[0]) + 1f / 2 * frameGains[1]
            } else if (safeframe == lastFrame) {
                output = 1f / 2 * frameGains[lastFrame - 1] + 1f / 2 * frameGains[lastFrame]
            } else if (safeframe > 0) {
                output = frameGains[safeframe - 1] / 3f + frameGains[safeframe] / 3f +
                        frameGains[safeframe + 1] / 3f
            }
        } catch (e: Exception) {
        }

        return output
    }

    /**
     * Sets the horizontal offset and starts the bar animation.
     */
    fun setParameters(p: Int) {
        offset = p
        // Read from measuredHeight, so a call before layout leaves every bar at zero height.
        halfHeight = measuredHeight / 2
        startAnimation()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (soundFile != null) {
            var end = levels[levelIndex]
            // Across both checks, end ends up equal to measuredWidth.
            if (end > measuredWidth) end = measuredWidth
            if (measuredWidth >= levels[levelIndex]) end = measuredWidth

            // Under 30 s, silent columns are skipped and audible ones are packed leftward, with x
            // counting drawn columns; longer clips draw every column at its own x.
            if (soundDurationSeconds < 30) {
                var x = 0
                for (i in 0 until end) {
                    // use loudness to decide to show or hide bar/block
                    val gain = computeGain(scales[levelIndex], offset + i)
                    if (gain > 0) {
                        drawBar(canvas!!, x, playedWaveformPaint, 0f, x)
                        x++
                        if (i == end - 1) {
                            zoom = x
                        }
                    }
                }
            } else {
                for (i in 0 until end) {
                    drawBar(canvas!!, i, playedWaveformPaint, 0f, i)
                }
            }


            for (i in 0 until end) {
                // Draws one 3dp rect at the caret column; -1 stops the caret from being drawn.
                val pos = if (touching) touchXWhileTouching else touchX
                if (pos == -1f) {
                    break
                }
                if (i == pos.toInt()) {
                    canvas!!.drawRect(i.toFloat(), 0F, i + dpToPx(3).toFloat(), measuredHeight.toFloat(), caretPaint)
                }
            }



            listener?.onDrawComplete()
        }
    }

    /**
     * Sums column heights and, at each multiple of barGap, draws one centred line. Example: barGap
     * 8, sum 80, no zero columns, so avg 10; with halfHeight 50 and lineScale 50, the line runs
     * 45..55. sampleCount stops at barGap - 1, so the divisor stays at least 1. Gain is sampled at
     * cellPosition but drawn at position, and both shown callers pass 0f for ratio.
     */
    private fun drawBar(canvas: Canvas, cellPosition: Int, paint: Paint, ratio: Float, position: Int) {
        //TODO: Custom hertz or decibel scale (log scale)
        val gain = (computeGain(scales[levelIndex], cellPosition) * halfHeight).toInt()
        pixelAccumulator += gain
        if (gain == 0) {
            if (sampleCount < barGap - 1) {
                sampleCount++
            }
        }

        if (cellPosition % barGap == 0) {
            val avgGain = pixelAccumulator / (barGap - sampleCount)
            pixelAccumulator = 0
            sampleCount = 0
            if (lineScale != 0) {
                val y0: Float = halfHeight - avgGain + ratio
                val y1: Float = halfHeight - (halfHeight - y0) / 100 * lineScale
                val y2: Float = halfHeight + avgGain - ratio
                val y3: Float = halfHeight + (y2 - halfHeight) / 100 * lineScale
                canvas.drawLine(position.toFloat(), y1.toFloat(), position.toFloat(), y3.toFloat(), paint)
            }
        }
    }

    private fun startAnimation() {
        // Each animation frame copies the 0..100 value into lineScale and redraws, growing the
        // bars over 600 ms.
        val va = ValueAnimator.ofInt(0, 100)
        va.duration = 600
        va.addUpdateListener { animation ->
            lineScale = animation.animatedValue as Int
            invalidate()
        }
        va.start()
    }

    /**
     * Converts a time in milliseconds to an x position in pixels.
     */
    fun msToPixel(millisecond: Int): Float {
        // Inverse of pixelToMs: 30000 ms of a 60 s clip on width 1000 gives 500.
        return if (zoom != 0)
            ((zoom * millisecond).toFloat()) / (1000f * soundDurationSeconds)
        else {
            (millisecond.toFloat() * measuredWidth) / (soundDurationSeconds * 1000f)
        }

    }

    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
                context.resources.displayMetrics
        )
                .toInt()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.x > maxX) {
            return true
        }
        when (event.action) {
            // The listener must be set before any touch reaches this point.
            MotionEvent.ACTION_DOWN -> listener!!.onTouchDown(event.x)
            MotionEvent.ACTION_MOVE -> listener!!.onTouchMove(event.x)
            else -> listener!!.onTouchUp()
        }
        return true
    }

    fun setListener(listener: WaveFormListener) {
        this.listener = listener
    }

    interface WaveFormListener {
        fun onTouchDown(position: Float)

        fun onTouchMove(position: Float)

        fun onTouchUp()

        fun onDrawComplete()
    }

}
