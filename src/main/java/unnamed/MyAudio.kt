package unnamed

/**
 * An audio file of the app's output folders; duration is already formatted for display.
 */
data class MyAudio(val title: String, val path: String, val duration: String)
