/*
 * A LinearLayout that reads a general corner radius and four per-corner radii from its styled
 * attributes and clips what it paints to the resulting rounded shape. The init block turns the
 * attributes into one corners value and hands it both to a CornerClipper and to applyOutline.
 * onSizeChanged passes each new size to the clipper. draw and dispatchDraw then run their super
 * call through the clipper's clipAndDraw, so the view's own painting and its children's painting
 * go through the same clip.
 */
package com.jcminarro.roundkornerlayout

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.LinearLayout
import com.syrafen.mp3converter.R
import unnamed.CornerClipper
import unnamed.applyOutline
import unnamed.cornersFromTypedArray

/** A LinearLayout whose background, children and outline have rounded corners (attrs_roundkorner.xml). */
class RoundKornerLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val clipper: CornerClipper

    init {
        // defStyleAttr lets a theme attribute supply the radii; the final 0 means no fallback
        // style resource.
        val array = context.obtainStyledAttributes(attrs, R.styleable.RoundKornerLinearLayout, defStyleAttr, 0)
        val corners = array.cornersFromTypedArray(
            R.styleable.RoundKornerLinearLayout_corner_radius,
            R.styleable.RoundKornerLinearLayout_top_left_corner_radius,
            R.styleable.RoundKornerLinearLayout_top_right_corner_radius,
            R.styleable.RoundKornerLinearLayout_bottom_right_corner_radius,
            R.styleable.RoundKornerLinearLayout_bottom_left_corner_radius
        )
        // Recycled once the radii are read into corners; the array must not be used after this.
        array.recycle()
        clipper = CornerClipper(corners)
        // The outline gets the same corners value as the clipper.
        applyOutline(corners)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The parent handles the resize first, then the clipper receives the new width and height.
        clipper.setSize(w, h)
    }

    /**
     * The super call is passed as a lambda, so clipAndDraw decides when the view's own drawing
     * runs on the canvas.
     */
    override fun draw(canvas: Canvas) = clipper.clipAndDraw(canvas) { super.draw(it) }

    /**
     * Children are drawn through dispatchDraw, so wrapping it as well brings them under the same
     * rounded clip.
     */
    override fun dispatchDraw(canvas: Canvas) = clipper.clipAndDraw(canvas) { super.dispatchDraw(it) }
}
