package unnamed

/**
 * A video of the phone; duration is already formatted for display.
 */
data class VideoItem(val path: String, val duration: String)
