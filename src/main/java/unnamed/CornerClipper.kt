package unnamed

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF

/**
 * Corner clipper class.
 */
class CornerClipper(private val cornersHolder: CornersHolder) {

    /**
     * This path is reused across size changes. It stays empty until setSize is called, so clipping
     * before that hides everything.
     */
    private val clipPath: Path = Path()
    private var bounds = RectF(0f, 0f, 0f, 0f)

    /** Gets the top left corner radius size.  */
    fun getTopLeftRadius(): Float {
        return cornersHolder.topLeftCornerRadius
    }

    /** Gets the top right corner radius size.  */
    fun getTopRightRadius(): Float {
        return cornersHolder.topRightCornerRadius
    }

    /** Gets the bottom right corner radius size.  */
    fun getBottomRightRadius(): Float {
        return cornersHolder.bottomRightCornerRadius
    }

    /** Gets the bottom left corner radius size.  */
    fun getBottomLeftRadius(): Float {
        return cornersHolder.bottomLeftCornerRadius
    }

    /**
     * Runs [drawFunction] with the canvas clipped to the rounded path.
     */
    fun clipAndDraw(canvas: Canvas, drawFunction: (Canvas) -> Unit) {
        // Save and restore so the clip applies only to drawFunction, not to later drawing on the
        // canvas.
        val count = canvas.save()
        canvas.clipPath(clipPath)
        drawFunction(canvas)
        canvas.restoreToCount(count)
    }

    /**
     * Sets the size of the clipped area and recalculates the path.
     */

    fun setSize(width: Int, height: Int) {
        // The radii are read from the holder here, so changes to it take effect on the next
        // setSize.
        bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
        updatePath()
    }

    private fun updatePath() {
        clipPath.reset()
        clipPath.addRoundRectPath(
            bounds,
            getTopLeftRadius(),
            getTopRightRadius(),
            getBottomRightRadius(),
            getBottomLeftRadius()
        )
        clipPath.close()
    }

}
