/*
 * Builds a view's outline as a rounded rectangle, reading the four radii from the shared
 * CornersHolder each time getOutline runs.
 */
package unnamed

import android.graphics.Outline
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Outline provider that gives a view rounded corners.
 */
class CornerOutlineProvider(private val cornersHolder: CornersHolder) :
    ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // Uses measured size, so the outline spans 0 to measuredWidth by 0 to measuredHeight.
        val rect = RectF(0f, 0f, view.measuredWidth.toFloat(), view.measuredHeight.toFloat())
        val insetPath = Path()
        insetPath.addCornersPath(rect, cornersHolder)
        insetPath.close()

        outline.setConvexPath(insetPath)
    }
}
