/*
 * Receives the folder the picker ended on, with its path string.
 */
package unnamed

import java.io.File

interface FilePickCallback {
    fun onPicked(file: File?, path: String)
}
