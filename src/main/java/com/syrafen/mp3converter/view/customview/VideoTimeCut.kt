/*
 * Draws a trim-range selector. It shows a bordered selection between two x positions, dimmed areas
 * outside it, a handle bar inside each edge, time labels above the edges, and a playhead with a
 * round knob below. Callers set state through setSelection, setDuration, setTimeLeft, setTimeRight
 * and setPlayhead, and onDraw reads it. The one exception is a zero selectionEnd, which onDraw
 * replaces with a default range inset by padding once the view is measured. setTimeLeft and
 * setTimeRight do not invalidate, so new labels appear on the next redraw.
 */
package com.syrafen.mp3converter.view.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat

import com.syrafen.mp3converter.R

import unnamed.AppUtils

class VideoTimeCut(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {
    private var handlePaint = Paint()
    private var timePaint = Paint()
    private var borderPaint = Paint()
    private var dimPaint = Paint()
    private var leftTime = ""
    private var rightTime = ""
    private val leftTextBounds = Rect()
    private val rightTextBounds = Rect()
    /**
     * Space reserved above the selection for the labels, two lines of the time font. bottom, half
     * of that, leaves room below for the playhead knob.
     */
    private var top = 0
    private var bottom = 0
    /**
     * x positions in view pixels of the selection's left and right edges. onDraw treats an end of
     * zero as unset.
     */
    private var selectionStart: Float = 0f
    private var selectionEnd: Float = 0f
    private var handleWidth = 0
    private var cornerRadius = 0
    private var playHeadOffset = 0
    private var padding = 0
    private var durationMs = 0L
    /**
     * When the labels crowd each other, true moves the left label away and false moves the right
     * one.
     */
    private var preferLeftTime = false
    /**
     * Picks the larger knob radius, cornerRadius instead of handleWidth.
     */
    private var highlighted = false

    private var playedPaint = Paint()
    private var playPosition: Float = 0f

    init {
        borderPaint = Paint()
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = AppUtils.dpToPx(2f, context)
        borderPaint.color = Color.parseColor("#40BAD6")

        dimPaint = Paint()
        dimPaint.color = 0x7F000000

        handlePaint = Paint()
        handlePaint.strokeWidth = AppUtils.dpToPx(2f, context)
        handlePaint.color = Color.WHITE

        timePaint = Paint()
        timePaint.color = Color.WHITE
        timePaint.textSize = AppUtils.spToPx(12f, context)
        timePaint.typeface = Typeface.createFromAsset(context.assets, "fonts/Roboto-Regular.ttf")

        playedPaint.color = ContextCompat.getColor(context, R.color.c_dot_played)
        playedPaint.strokeWidth = 6f

        val fontMetrics = timePaint.fontMetrics
        val diff = fontMetrics.bottom - fontMetrics.top + fontMetrics.leading
        // Example: font metrics top -28, bottom 7 and leading 0 give a 35 px line, so top is 70
        // and bottom 35.
        val space = diff * 2
        top = space.toInt()
        bottom = top / 2
        // measuredWidth is still zero during init, so selectionEnd starts at zero and onDraw later
        // substitutes the default range.
        selectionEnd = measuredWidth.toFloat()

        handleWidth = dpToPx(4)
        cornerRadius = dpToPx(6)
        playHeadOffset = dpToPx(8)
        padding = dpToPx(10)

    }

    /**
     * start and end are view x coordinates, and onDraw uses them exactly as given.
     */
    fun setSelection(start: Float, end: Float, preferLeft: Boolean, duration: Long) {
        selectionStart = start
        selectionEnd = end
        preferLeftTime = preferLeft
        durationMs = duration
        invalidate()
    }

    fun setDuration(duration: Long) {
        leftTime = "00:00"
        // duration is in milliseconds and is cut to whole seconds before AppUtils.formatTime, so
        // 125500 ms becomes 125 s.
        rightTime = AppUtils.formatTime((duration / 1000).toInt())
        invalidate()
    }

    fun setTimeLeft(timeLeft: String) {
        leftTime = timeLeft
    }

    fun setTimeRight(timeRight: String) {
        rightTime = timeRight
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Dim overlay outside selection
        canvas.drawRect(
            (padding * 3).toFloat(),
            top.toFloat(),
            selectionStart + handleWidth / 2,
            measuredHeight - bottom.toFloat(),
            dimPaint
        )
        // The dim areas begin and end 3 × padding in from the view edges. Each reaches half a
        // handle width into the selection, so no gap shows beside the border.
        canvas.drawRect(
            selectionEnd - handleWidth / 2f,
            top.toFloat(),
            measuredWidth.toFloat() - (padding * 3),
            measuredHeight - bottom.toFloat(),
            dimPaint
        )

        // Draw border
        val borderRect = RectF(
            selectionStart,
            top.toFloat(),
            selectionEnd,
            measuredHeight - bottom.toFloat()
        )
        canvas.drawRoundRect(
            borderRect,
            cornerRadius.toFloat(),
            cornerRadius.toFloat(),
            borderPaint
        )

        // Draw handles
        val handleOffset = padding.toFloat() + handleWidth / 2f

        // Each handle spans from handleWidth to cornerRadius inside its edge, 4 dp to 6 dp at
        // density 1.
        val leftHandle = RectF(
            selectionStart + handleWidth,
            top.toFloat() + handleOffset,
            selectionStart + cornerRadius,
            measuredHeight - handleOffset - bottom
        )
        canvas.drawRoundRect(
            leftHandle,
            handleWidth.toFloat(),
            handleWidth.toFloat(),
            handlePaint
        )
        val rightHandle = RectF(
            selectionEnd - cornerRadius,
            top.toFloat() + handleOffset,
            selectionEnd - handleWidth,
            measuredHeight - handleOffset - bottom
        )
        canvas.drawRoundRect(
            rightHandle,
            handleWidth.toFloat(),
            handleWidth.toFloat(),
            handlePaint
        )

        // Draw time labels
        timePaint.getTextBounds(leftTime, 0, leftTime.length, leftTextBounds)
        timePaint.getTextBounds(rightTime, 0, rightTime.length, rightTextBounds)

        var xLeft = selectionStart - leftTextBounds.width() / 2
        var xRight = selectionEnd - rightTextBounds.width() / 2

        // The right label is clamped to stay 1.1 of its widths from the right edge, and if that
        // leaves less than 1.1 left-label widths between the labels, the left label shifts left by
        // the shortfall. Otherwise, labels closer than 1.2 left-label widths are spread by moving
        // the one preferLeftTime chooses. Example: a 50 px left label at 100 and the right at 130
        // with preferLeftTime false puts the right label at 160.
        if (xRight > measuredWidth - rightTextBounds.width() * 1.1f) {
            xRight = measuredWidth - (rightTextBounds.width() * 1.1f)
            if (xRight - xLeft < leftTextBounds.width() * 1.1f) {
                val diff = (leftTextBounds.width() * 1.1f) - (xRight - xLeft)
                xLeft -= diff.toInt()
            }
        } else if (xRight - xLeft < leftTextBounds.width() * 1.2f) {
            if (preferLeftTime) {
                xLeft = xRight - (leftTextBounds.width() * 1.2f)
            } else {
                xRight = xLeft + (leftTextBounds.width() * 1.2f)
            }
        }
        // The baseline sits at two thirds of the reserved band above the selection.
        canvas.drawText(leftTime, xLeft, (top / 1.5f), timePaint)
        canvas.drawText(rightTime, xRight, (top / 1.5f), timePaint)

        // The default range can only be set here, once measuredWidth is known, and invalidate
        // redraws with it.
        if (selectionEnd == 0f) {
            selectionStart = 2f * padding
            selectionEnd = (measuredWidth - padding * 2).toFloat()
            invalidate()
        }

        val mRadius = if (highlighted) cornerRadius.toFloat() else handleWidth.toFloat()
        // The knob's center is 1 dp right of playPosition, over the playhead bar, which is only
        // half a handle width wide.
        val playX = playPosition + dpToPx(1)

        // The bar runs from the top of the selection to playHeadOffset below its bottom, toward
        // the knob drawn padding below that bottom.
        val playheadRect = RectF(
            playPosition,
            top.toFloat(),
            playPosition + handleWidth/2,
            measuredHeight.toFloat() - bottom + playHeadOffset
        )
        canvas.drawRoundRect(
            playheadRect,
            handleWidth.toFloat(),
            handleWidth.toFloat(),
            playedPaint
        )
        canvas.drawCircle(
            playX,
            measuredHeight - bottom.toFloat() + padding,
            mRadius,
            playedPaint
        )

    }

    fun setPlayhead(position: Float, highlight: Boolean) {
        playPosition = position
        highlighted = highlight
        invalidate()
    }

    /**
     * toInt rounds toward zero, so on fractional densities sizes lose part of a pixel.
     */
    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics
        ).toInt()
    }

}
