package unnamed

import java.io.File

class ListUtils {

    companion object {
        /**
         * Newest file first, by the file's last change. Takes VideoItem and MyAudio lists.
         */
        fun <T : Any> sortList(list: ArrayList<T>) {
            list.sortByDescending { File(if (it is VideoItem) it.path else (it as MyAudio).path).lastModified() }
        }
    }
}
