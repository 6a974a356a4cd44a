package unnamed

/**
 * Radii of the four corners of a rounded rectangle.
 */
data class CornersHolder(
    var topLeftCornerRadius: Float, var topRightCornerRadius: Float,
    var bottomRightCornerRadius: Float, var bottomLeftCornerRadius: Float
)
