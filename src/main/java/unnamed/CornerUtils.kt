package unnamed

import android.content.res.TypedArray
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.view.View

/**
 * Gives the view an outline with the given rounded corners (API 21 and up).
 */
fun View.applyOutline(cornersHolder: CornersHolder) {
    // Outline providers exist from API 21, so older devices keep the default outline.
    if (Build.VERSION.SDK_INT >= 21)  {
        outlineProvider = CornerOutlineProvider(cornersHolder)
    }
}

fun Path.addCornersPath(
    rectF: RectF,
    cornersHolder: CornersHolder
) {

    addRoundRectPath(
        rectF,
        cornersHolder.topLeftCornerRadius,
        cornersHolder.topRightCornerRadius,
        cornersHolder.bottomRightCornerRadius,
        cornersHolder.bottomLeftCornerRadius)
}

fun Path.addRoundRectPath(rect: RectF,
                          topLeft: Float,
                          topRight: Float,
                          bottomRight: Float,
                          bottomLeft: Float) {
    // Android expects an x and a y radius per corner, clockwise from top left. Each corner uses
    // the same value for both.
    val radii = floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft)
    addRoundRect(rect, radii, Path.Direction.CW)
}

/**
 * Reads the corner radii from the typed array. Each corner falls back to the radius at
 * [indexAll], which itself defaults to 0.
 */
fun TypedArray.cornersFromTypedArray(
    indexAll: Int,
    indexTopLeft: Int,
    indexTopRight: Int,
    indexBottomRight: Int,
    indexBottomLeft: Int
): CornersHolder {

    // Example: all = 8 and topLeft = 0 gives radii 0, 8, 8, 8; with nothing set, all four are 0.
    val cornerRadius = getDimension(indexAll, 0f)
    val topLeftRadius = getDimension(indexTopLeft, cornerRadius)
    val topRightRadius = getDimension(indexTopRight, cornerRadius)
    val bottomRightRadius = getDimension(indexBottomRight, cornerRadius)
    val bottomLeftRadius = getDimension(indexBottomLeft, cornerRadius)
    return CornersHolder(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius)
}
