package unnamed

/**
 * Events of VideoTimelineView: the video's length is known, a position (x in pixels) is picked to
 * seek to, and the playhead moves to x.
 */
interface TimelineCallback {
    fun onVideoLengthLoaded(length: Long)

    fun onPositionSelected(position: Float)

    fun onCursorMoved(position: Float, isStart: Boolean)
}
