/*
 * Holds the fixed list of extensions that the app treats as supported audio.
 */
package unnamed

class AudioFormats {

    companion object {

        private val SUPPORTED_EXTENSIONS = arrayOf(
            ".aac", ".AMR", ".mp3", ".wav", ".m4a", "amr"
        )

        fun getSupportedExtensions(): Array<String> {
            return SUPPORTED_EXTENSIONS
        }
    }
}
