/*
 * A dialog folder browser. showDirectory makes a folder current: it lists the subfolders sorted by
 * name, shows the path, and rebuilds the list with ".." as row 0. Tapping row 0 moves to the
 * parent, or stays put at the root. Other rows open folders[position - 1]. The select button
 * reports the current folder to the callback and closes the dialog. setStartDirectory has to be
 * called before setupViews, which shows the start folder.
 */
package unnamed

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.syrafen.mp3converter.R
import java.io.File

/**
 * Lists the folders in the current one; a tap opens a folder ("..", the first row, goes up) and
 * the select button reports the current folder.
 */
class FilePicker(context: Context) : BaseDialog(context) {

    enum class PickerMode { DIRECTORY_ONLY }

    private var directory = File("/")
    private var folders: List<File> = emptyList()
    private var mode = PickerMode.DIRECTORY_ONLY
    private var callback: FilePickCallback? = null

    fun setStartDirectory(path: String) {
        directory = File(path)
    }

    fun setMode(mode: PickerMode) {
        this.mode = mode
    }

    fun setCallback(callback: FilePickCallback) {
        this.callback = callback
    }

    override fun getLayoutId(): Int = R.layout.dialog_file_picker

    override fun setupViews() {
        showDirectory(directory)
    }

    override fun setupListeners() {
        findViewById<ListView>(R.id.lvPickerFolders).setOnItemClickListener { _, _, position, _ ->
            showDirectory(if (position == 0) directory.parentFile ?: directory else folders[position - 1])
        }
        findViewById<TextView>(R.id.btnPickerSelect).setOnClickListener {
            callback?.onPicked(directory, directory.path)
            cancel()
        }
    }

    private fun showDirectory(dir: File) {
        directory = dir
        // listFiles gives null for a folder that cannot be read, and then only ".." is listed.
        folders = dir.listFiles { file -> file.isDirectory }?.sortedBy { it.name } ?: emptyList()
        findViewById<TextView>(R.id.txtPickerPath).text = dir.path
        findViewById<ListView>(R.id.lvPickerFolders).adapter =
            ArrayAdapter(context, android.R.layout.simple_list_item_1, listOf("..") + folders.map { it.name })
    }

    companion object {
        fun create(context: Context): FilePicker = FilePicker(context)
    }
}
