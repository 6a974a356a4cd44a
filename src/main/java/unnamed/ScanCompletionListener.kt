/*
 * Forwards a finished media scan to an optional OnFinishedListener, ignoring the scanned path and
 * URI.
 */
package unnamed

import android.media.MediaScannerConnection
import android.net.Uri

internal class ScanCompletionListener(private val listener: AudioFiles.Companion.OnFinishedListener?) :
    MediaScannerConnection.OnScanCompletedListener {

    override fun onScanCompleted(path: String?, uri: Uri?) {
        listener?.onFinished()
    }
}
