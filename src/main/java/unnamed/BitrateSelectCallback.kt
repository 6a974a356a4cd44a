package unnamed

/**
 * Reports the index picked in the bitrate or extension list.
 */
interface BitrateSelectCallback {
    fun onSelected(index: Int)
}
