/*
 * Draws a single line of file-name text. When the whole path is wider than the view, it shortens
 * the name part with an ellipsis and keeps the extension at the end. setNameFile stores the full
 * path and splits it through AppUtils.splitFileName into a name and an extension. onDraw then
 * measures with textPaint to choose between the full text and the shortened form.
 * drawVerticallyCentered places either one on the canvas's vertical middle.
 */
package com.syrafen.mp3converter.view.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat

import com.syrafen.mp3converter.R

import unnamed.AppUtils

class CustomTextViewNameFile(context: Context, attributeSet: AttributeSet): View(context, attributeSet) {
    private val textPaint : Paint = Paint()
    private val bounds = Rect()
    private var namePart = ""
    private var extension = ""
    /**
     * Kept whole because onDraw first tries to fit it unchanged, and uses it again if shortening
     * throws.
     */
    private var fullPath = ""

    init {
       textPaint.textSize = AppUtils.spToPx(14f, context)
       textPaint.isAntiAlias = true
       textPaint.color = ContextCompat.getColor(context, R.color.white)
    }

    fun setNameFile(path: String){
        fullPath = path
        val splitName = AppUtils.splitFileName(path)
        // With fewer than two parts, the whole path becomes the name and no extension is appended.
        if (splitName.size > 1) {
            namePart = splitName[0]
            extension = splitName[1]
        } else {
            namePart = path
            extension = ""
        }
        invalidate()
    }

    fun setColor(colorRes: Int){
        textPaint.color = ContextCompat.getColor(context, colorRes)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // measuredWidth is zero before measurement, so until then nothing fits and the shortening
        // branch runs.
        if(textPaint.measureText(fullPath) < measuredWidth){
            drawVerticallyCentered(canvas, textPaint, fullPath)
        } else {
            var styledText = ""
            try {
                val stringBuilder = StringBuilder()
                var index = 0
                // Find the first character at which the name no longer fits beside the extension
                while (true) {
                    if (index >= namePart.length) {
                        index = 0
                        break
                    }
                    val word = namePart.substring(index, index + 1)
                    stringBuilder.append(word)
                    // The name gets the width minus the measured width of five dots plus the
                    // extension, which is more room than the three dots actually drawn need.
                    // Example: width 300 px with a 60 px reserve stops at the first prefix wider
                    // than 240 px, and substring(0, index) drops that last character.
                    if(textPaint.measureText(stringBuilder.toString()) > (measuredWidth - textPaint.measureText(".....$extension"))){
                        break
                    }
                    index++
                }

                val truncatedText = namePart.substring(0, index) + "..."
                styledText = "$truncatedText$extension"
            } catch (e: Exception){
                styledText = fullPath
            }
            drawVerticallyCentered(canvas, textPaint, styledText)
        }

    }

    private fun drawVerticallyCentered(canvas: Canvas, paint: Paint, text: String) {
        canvas.getClipBounds(bounds)
        val cHeight = bounds.height()
        // bounds first holds the clip rectangle and is then overwritten with the text box, so
        // cHeight must be read before this call.
        paint.getTextBounds(text, 0, text.length, bounds)
        // Centers the glyph box in the clip height, subtracts bounds.bottom to turn the box
        // position into a baseline, then adds one dp to move it down.
        val y = (cHeight / 2f) + (bounds.height() / 2f) - bounds.bottom + getOneDp()
        canvas.drawText(text, 0f, y, paint)
    }

    private fun getOneDp(): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1f,
            context.resources.displayMetrics
        ).toInt()
    }
}
