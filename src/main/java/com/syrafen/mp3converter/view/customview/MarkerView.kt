/*
 * Acts as a focusable marker that passes its touch gestures and focus gains on to a
 * MarkerListener. onTouchEvent reports a press with the raw screen x, and a move or release with
 * the raw x minus the view's measured width. It consumes every event. Touch handling dereferences
 * the listener with !!, so setListener must come before the first touch, while focus handling
 * skips a null listener.
 */
package com.syrafen.mp3converter.view.customview

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

class MarkerView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    private var listener: MarkerListener? = null
    private var state: Int = 0

    init {
        setFocusable(true)
        state = 0
        listener = null
    }

    interface MarkerListener {
        fun onFocused(markerView: MarkerView)
        fun onPressed(markerView: MarkerView, x: Float)
        fun onMoved(markerView: MarkerView, x: Float)
        fun onReleased(markerView: MarkerView, x: Float)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.rawX
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                requestFocus()
                listener!!.onPressed(this, x)
            }

            // Only the press uses the unadjusted x, so a listener comparing press and move
            // positions sees them differ by measuredWidth.
            MotionEvent.ACTION_UP ->
                listener!!.onReleased(
                    this,
                    x - this.measuredWidth.toFloat()
                )

            MotionEvent.ACTION_MOVE ->
                listener!!.onMoved(
                    this,
                    x - this.measuredWidth.toFloat()
                )
        }
        // Returning true makes the view keep receiving the move and up events of the gesture.
        return true
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (focused) {
            if (listener != null) listener!!.onFocused(this)
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    fun setListener(listener: MarkerListener) {
        this.listener = listener
    }
}
