/*
 * Draws a horizontal bar whose filled part grows from the left edge with a percentage, while its
 * fill color pulses between two resource colors. The color animator updates progressPaint and
 * invalidates on every frame, and setProcess only replaces the filled rectangle. onDraw paints the
 * full-width track first and the fill on top of it. The track rectangle is created lazily on the
 * first draw, once the view has a size.
 */
package com.syrafen.mp3converter.view.customview

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.syrafen.mp3converter.R

import unnamed.AppUtils

class CustomProgressBar(context: Context, attributeSet: AttributeSet) :
    View(context, attributeSet) {
    private var progressPaint: Paint
    private var trackPaint: Paint
    private var trackRect: RectF? = null
    /**
     * Has zero height, so the fill shows nothing until setProcess gives it the view's height.
     */
    private var progressRect: RectF = RectF(0f, 0f, 2f, 0f)
    private var cornerRadius = 0f

    /**
     * The sequence starts and ends on the same color, so each cycle, forward or reversed, joins
     * the next without a jump.
     */
    private val colorAnimator = ValueAnimator.ofObject(
        ArgbEvaluator(),
        ContextCompat.getColor(context, R.color.c_background_processing),
        ContextCompat.getColor(context, R.color.c_background_processing_1),
        ContextCompat.getColor(context, R.color.c_background_processing)
    )

    init {
        val strokeWidth = AppUtils.dpToPx(5f, context)
        progressPaint = Paint()
        progressPaint.strokeWidth = strokeWidth

        trackPaint = Paint()
        trackPaint.strokeWidth = strokeWidth
        trackPaint.color = ContextCompat.getColor(context, R.color.c_background_process)

        progressRect = RectF(0f, 0f, 2f, 0f)

        cornerRadius = AppUtils.dpToPx(3f, context)

        startColorAnimation()

    }

    fun setProcess(process: Float) {
        // process is a percentage of measuredWidth: 40 on a 500 px bar gives a fill 200 px wide.
        // The height is read at call time, so a call before layout gives a zero-height fill.
        val progressWidth = (process / 100) * measuredWidth
        progressRect = RectF(0f, 0f, progressWidth, height.toFloat())
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // On the first draw the track is only created and another draw is requested, so it appears
        // one frame later. It keeps the size it had on that first draw.
        if (trackRect != null) {
            canvas.drawRoundRect(trackRect!!, cornerRadius, cornerRadius, trackPaint)
        } else {
            trackRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
            invalidate()
        }
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint)
    }

    // The endless animation stops while the bar is out of the window, so it does not keep the view.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // init already starts the animator, so this restarts it only after a detach has cancelled
        // it.
        if (!colorAnimator.isStarted) colorAnimator.start()
    }

    override fun onDetachedFromWindow() {
        colorAnimator.cancel()
        super.onDetachedFromWindow()
    }

    private fun startColorAnimation() {
        // 800 ms is one pass through the three colors.
        colorAnimator.duration = 800
        // Runs endlessly from construction until the bar leaves the window, invalidating on every
        // frame.
        colorAnimator.repeatCount = ValueAnimator.INFINITE
        colorAnimator.repeatMode = ValueAnimator.REVERSE
        colorAnimator.addUpdateListener { animator ->
            val color = animator.animatedValue as Int
            progressPaint.color = color
            invalidate()
        }
        colorAnimator.start()
    }
}
