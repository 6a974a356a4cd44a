/*
 * Dialog that shows a file's name, extension, audio details and size in megabytes, for a path that
 * can be set only through create. Reading the audio details and filling the views are guarded
 * separately.
 */
package unnamed

import android.content.Context
import android.widget.TextView
import com.syrafen.mp3converter.R

class InfoDialog(context: Context) : BaseDialog(context) {

    private var filePath: String = ""

    private fun setPath(path: String) {
        this.filePath = path
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_info
    }

    override fun setupViews() {
        // If reading fails, placeholders are shown instead, so the dialog reads "unknown", "0 Hz"
        // and "0" followed by the kbps label.
        val audioInfo = try {
            AudioFiles.getAudioInfo(context, filePath);
        } catch ( e: Exception) {
            arrayOf("unknown", "0", "0")
        }

        // Any exception while filling the views cancels the dialog instead of leaving it with
        // partial data, including one thrown by the file size lookup.
        try {
        AppUtils.showFileName(
            filePath,
            findViewById<TextView>(AppResources.Ids.txtNameInfo),
            findViewById<TextView>(AppResources.Ids.txtExtension))

        findViewById<TextView>(AppResources.Ids.txtAudioCode).text = audioInfo[0]
        findViewById<TextView>(AppResources.Ids.txtSampleRate).text = "${audioInfo[1]} Hz"
        findViewById<TextView>(AppResources.Ids.txtBitrate).text = "${audioInfo[2]} ${context.getString(R.string.kbps)}"
        findViewById<TextView>(AppResources.Ids.txtFileSize).text = "${AudioFiles.getFileSizeMb(filePath)} Mb"
        } catch (e: Exception) {
            cancel()
        }
    }

    override fun setupListeners() {

    }

    companion object {
        /**
         * Creates a new [InfoDialog] for the file at the given path.
         *
         * @param context Context instance
         * @return Instance of [InfoDialog]
         */
        fun create(context: Context, path: String): InfoDialog {
            val dialog = InfoDialog(context);
            dialog.setPath(path)
            return dialog
        }
    }
}
