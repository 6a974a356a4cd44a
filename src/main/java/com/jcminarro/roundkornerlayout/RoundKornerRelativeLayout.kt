/*
 * A RelativeLayout that reads a general corner radius and four per-corner radii from its styled
 * attributes and rounds what it paints to that shape. In init the attributes become one corners
 * value, which goes to a CornerClipper and to applyOutline. Each size change is forwarded to the
 * clipper after the parent has handled it. Both draw, for the view's own painting, and
 * dispatchDraw, for its children, hand their super call to the clipper's clipAndDraw.
 */
package com.jcminarro.roundkornerlayout

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.syrafen.mp3converter.R
import unnamed.CornerClipper
import unnamed.applyOutline
import unnamed.cornersFromTypedArray

/** A RelativeLayout whose background, children and outline have rounded corners (attrs_roundkorner.xml). */
class RoundKornerRelativeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private val clipper: CornerClipper

    init {
        // defStyleAttr lets a theme attribute supply the radii; the final 0 means no fallback
        // style resource.
        val array = context.obtainStyledAttributes(attrs, R.styleable.RoundKornerRelativeLayout, defStyleAttr, 0)
        val corners = array.cornersFromTypedArray(
            R.styleable.RoundKornerRelativeLayout_corner_radius,
            R.styleable.RoundKornerRelativeLayout_top_left_corner_radius,
            R.styleable.RoundKornerRelativeLayout_top_right_corner_radius,
            R.styleable.RoundKornerRelativeLayout_bottom_right_corner_radius,
            R.styleable.RoundKornerRelativeLayout_bottom_left_corner_radius
        )
        // The TypedArray is recycled as soon as the radii are copied out and must not be touched
        // afterwards.
        array.recycle()
        clipper = CornerClipper(corners)
        // Receives the same corners value as the clipper.
        applyOutline(corners)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Runs after super so the layout's own size handling comes first.
        clipper.setSize(w, h)
    }

    override fun draw(canvas: Canvas) = clipper.clipAndDraw(canvas) { super.draw(it) }

    /**
     * Wrapping dispatchDraw clips the children too, not only the background and own content
     * handled by draw.
     */
    override fun dispatchDraw(canvas: Canvas) = clipper.clipAndDraw(canvas) { super.dispatchDraw(it) }
}
