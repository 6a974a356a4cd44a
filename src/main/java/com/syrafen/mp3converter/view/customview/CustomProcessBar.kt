/*
 * Draws a circular progress ring with a percentage label in its center, and animates from the
 * value shown to each new value. setProcess runs a short ValueAnimator that writes each
 * intermediate value into progress and invalidates. onDraw turns that value into a sweep angle
 * over the bounds that onSizeChanged computes from the view's width. showPlaying switches the ring
 * color and animates to 100, where the label is no longer drawn.
 */
package com.syrafen.mp3converter.view.customview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat

import com.syrafen.mp3converter.R

import unnamed.AppUtils

class CustomProcessBar(context: Context, attributeSet: AttributeSet) :
    View(context, attributeSet) {
    /**
     * Current displayed percentage, expected in 0..100. It is the start value for the next
     * setProcess animation, and onDraw multiplies it by 3.6 to get degrees.
     */
    private var progress = 0
    private var backgroundPaint: Paint
    private var progressPaint: Paint
    private var textPaint: Paint
    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f
    /**
     * Square bounds of the ring. They stay empty until the first onSizeChanged, so no ring is
     * drawn before layout.
     */
    private var arcBounds: RectF = RectF()
    /**
     * Created with placeholder values. setProcess replaces them with the current and target
     * progress before each start, and 90 ms keeps each step short.
     */
    private val animator = ValueAnimator.ofInt(0, 0).apply {
        duration = 90
    }

    private val textBounds = Rect()

    init {

        backgroundPaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.c_bg_process)
            style = Paint.Style.STROKE
            strokeWidth = dpToPx(6).toFloat()
            isAntiAlias = true
        }

        progressPaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.c_bg_processing)
            style = Paint.Style.STROKE
            strokeWidth = dpToPx(6).toFloat()
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
        }

        textPaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.c_bg_processing)
            val textSizePx = AppUtils.spToPx(14f, context)
            textSize = textSizePx
            isAntiAlias = true
        }
    }

    fun showPlaying(){
        progressPaint.color = ContextCompat.getColor(context, R.color.c_item_playing)
        setProcess(100)
    }

    /**
     * Cancelling a running animation first means the new one starts from whatever intermediate
     * value progress had reached, so rapid updates carry on from there instead of jumping.
     */
    fun setProcess(process: Int) {
        if (animator.isRunning) {
            animator.cancel()
        }
        animator.setIntValues(progress, process)
        animator.addUpdateListener { anim ->
            progress = anim.animatedValue as Int
            invalidate()
        }
        animator.start()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        centerX = w / 2f
        centerY = h / 2f
        // The radius keeps 10 dp between the ring's centerline and the side edges, which leaves
        // room for the 6 dp stroke. It depends on the width alone. Example: a 100 px wide view at
        // density 2 gives center 50 and radius 50 - 20 = 30.
        radius = centerX - dpToPx(10)
        arcBounds.set(
            centerX - radius,
            centerY - radius,
            centerX + radius,
            centerY + radius
        )
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // A full circle in the background color forms the track under the progress arc.
        canvas.drawArc(arcBounds, 0f, 360f, false, backgroundPaint)

        // Example: progress 25 gives 90 degrees. Starting at 270 degrees (12 o'clock, since angles
        // run clockwise from 3 o'clock), the arc ends at 3 o'clock.
        val sweepAngle = progress * 3.6f
        canvas.drawArc(arcBounds, 270f, sweepAngle, false, progressPaint)

        // The label is hidden only at exactly 100, the value that showPlaying sets.
        if (progress != 100) {
            val text = "$progress %"
            textPaint.getTextBounds(text, 0, text.length, textBounds)
            // Offsets the measured text box by half its size so its center sits on the view
            // center. Integer division can move it by a pixel.
            canvas.drawText(
                text,
                0,
                text.length,
                (width / 2 - textBounds.width() / 2).toFloat(),
                (height / 2 + textBounds.height() / 2).toFloat(),
                textPaint
            )
        }

    }

    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics
        ).toInt()
    }
}
