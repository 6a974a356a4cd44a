/*
 * Static helpers for media files given as plain paths: checking, deleting and sharing them,
 * reading track details, formatting durations and sizes, naming outputs and creating MediaPlayer
 * instances. No state is kept between calls. Each helper builds its own File, extractor, retriever
 * or player, and extractors and retrievers are released in finally blocks. scanMedia reports back
 * through ScanCompletionListener to an optional OnFinishedListener.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import com.syrafen.mp3converter.R
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

class AudioFiles {

    companion object {

        fun fileExists(path: String): Boolean {
            val audioFile = File(path)
            return audioFile.exists()
        }

        /**
         * Returns true whenever no IOException is caught, even if the file was absent.
         */
        fun deleteFile(path: String): Boolean {
            try {
                val audioFile = File(path)
                if (audioFile.exists()) audioFile.delete()
                return true
            } catch (e: IOException) {
                return false
            }
        }

        /**
         * A missing file only gets a toast. getUriForFile throws IllegalArgumentException for a
         * file outside the FileProvider's configured paths, and the catch turns that into a toast
         * as well.
         */
        fun shareFile(context: Context, path: String) {
            if (!File(path).exists()) {
                Toast.makeText(context, context.getString(R.string.file_not_exits), Toast.LENGTH_SHORT)
                    .show()
                return
            }
            try {
                val uri = FileProvider.getUriForFile(
                    context, context.packageName + ".fileprovider", File(path)
                )
                // If the context wraps no Activity, the !! throws outside the catch.
                var shareIntent =
                    ShareCompat.IntentBuilder.from(context.getActivity()!!).setStream(uri)
                        .setType("video/*").intent
                // The read grant lets the app picked in the chooser open the content URI.
                shareIntent = shareIntent.setAction(Intent.ACTION_SEND)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(
                    Intent.createChooser(
                        shareIntent, context.getString(R.string.share_to_friend)
                    )
                )
            } catch (exc: IllegalArgumentException) {
                Toast.makeText(context, context.getString(R.string.cant_share_file), Toast.LENGTH_SHORT)
                    .show()
            }
        }

        /**
         * Activity is tested first because an Activity is itself a ContextWrapper; other wrappers
         * recurse into baseContext.
         */
        private fun Context.getActivity(): Activity? = when (this) {
            is Activity -> this
            is ContextWrapper -> baseContext.getActivity()
            else -> null
        }

        /**
         * Returns mime, sample rate and bit rate in kbit/s, all from track 0. Without
         * KEY_BIT_RATE, getInteger throws and the file metadata is read instead. Integer division
         * truncates, e.g. 127999 -> "127". Other errors reach the caller.
         */
        fun getAudioInfo(context: Context, path: String): Array<String> {
            val mex = MediaExtractor()
            // The extractor and the retriever are released on every path.
            try {
                mex.setDataSource(path)
                val mf = mex.getTrackFormat(0)
                val sampleRate = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE).toString()
                val bitRate: String = try {
                    (mf.getInteger(MediaFormat.KEY_BIT_RATE) / 1000).toString()
                } catch (e: Exception) {
                    val uri = Uri.parse(File(path).absolutePath)
                    val mmr = MediaMetadataRetriever()
                    try {
                        mmr.setDataSource(context, uri)
                        (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
                            .toInt() / 1000).toString()
                    } finally {
                        mmr.release()
                    }
                }
                val mime = mf.getString(MediaFormat.KEY_MIME)!!
                return arrayOf(mime, sampleRate, bitRate)
            } finally {
                mex.release()
            }
        }

        /**
         * Checks only track index 1 for AAC ("audio/mp4a-latm"). With fewer than two tracks,
         * getTrackFormat throws, which gives false, while setDataSource errors still reach the
         * caller.
         */
        fun isAac(path: String): Boolean {
            val mex = MediaExtractor()
            // The extractor is released on every path.
            try {
                mex.setDataSource(path)
                try {
                    val mf = mex.getTrackFormat(1)
                    if (mf.getString(MediaFormat.KEY_MIME) == "audio/mp4a-latm") {
                        return true
                    }
                } catch (ignored: Exception) {
                }
                return false
            } finally {
                mex.release()
            }
        }

        /**
         * Milliseconds as text: "125000" -> "02:05"; unparsable text such as "abc" yields "".
         */
        fun formatDuration(duration: String): String {
            try {
                return formatTime(duration.toLong())
            } catch (ignored: Exception) {
            }
            return ""
        }

        /**
         * Under 3600000 ms the result is mm:ss, e.g. 125000 -> "02:05". UTC keeps the device
         * offset out of the value. From one hour up, whole seconds go to AppUtils.formatSeconds.
         */
        private fun formatTime(time: Long): String {
            return if (time / 3600 / 1000 > 0) AppUtils.formatSeconds((time / 1000).toInt()) else
                SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(time)
        }

        /**
         * Null MIME types make the scanner infer them from each file extension.
         */
        fun scanMedia(context: Context, path: String, listener: OnFinishedListener?) {
            MediaScannerConnection.scanFile(
                context, arrayOf(path), null, ScanCompletionListener(listener)
            )
        }

        /**
         * Creates the folder with its parents if absent and returns the path either way.
         */
        fun getConverterDirectory(): String {
            val dir =
                File(Environment.getExternalStorageDirectory().path + "/MP3 Converter")
            if (!dir.exists()) dir.mkdirs()
            return dir.path
        }

        /**
         * Errors are swallowed as false; only the value "yes" counts as having audio.
         */
        fun hasAudio(path: String): Boolean {
            if (!fileExists(path)) return false
            val mmr = MediaMetadataRetriever()
            try {
                mmr.setDataSource(path)
                val hasAudio =
                    mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)
                return hasAudio == "yes"
            } catch (e: Exception) {
            } finally {
                mmr.release()
            }
            return false
        }

        /**
         * Gives Audio_<yyyyMMdd>_<HHmmss>.<EXT> from local time, with the extension upper-cased;
         * two calls in the same second give the same name.
         */
        fun createOutputFileName(context: Context): String {
            val cal = Calendar.getInstance()
            val time = cal.time
            val formatter = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
            val mTimeString = formatter.format(time)
            return "Audio_" + mTimeString + "." + AppUtils.getExtension(context)
                .uppercase(Locale.getDefault())
        }

        /**
         * True if any bracketed character occurs: "a:b" -> true, "song_1" -> false. Any text
         * containing '/' matches, so a full path always returns true.
         */
        fun hasInvalidChars(path: String): Boolean {
            val sPattern = "[/<>*|¿¡:?$]"
            val pattern = Pattern.compile(sPattern)
            val matcher = pattern.matcher(path)
            return matcher.find()
        }

        /**
         * Decimal megabytes: 2500000 bytes -> 2.5; a missing file gives 0.0.
         */
        fun getFileSizeMb(path: String): Double {
            val file = File(path)
            if (!file.exists()) return 0.0
            val mb = 1000
            return file.length().toDouble() / mb / mb
        }

        /**
         * MediaPlayer.create returns null on failure; the !! turns that into an exception that
         * yields false.
         */
        fun canPlay(context: Context, path: String): Boolean {
            return try {
                val mp = MediaPlayer.create(context, Uri.parse(path))!!
                mp.start()
                mp.stop()
                mp.release()
                true
            } catch (t: Exception) {
                false
            }
        }

        /**
         * prepare() blocks until the source is ready; errors reach the caller, who owns and must
         * release the returned player.
         */
        fun startPlayer(context: Context, path: String): MediaPlayer {
            val mediaPlayer = MediaPlayer()
            mediaPlayer.setDataSource(context, Uri.parse(path))
            mediaPlayer.prepare()
            mediaPlayer.start()
            return mediaPlayer
        }

        /**
         * Like startPlayer, but the player is left prepared and not started.
         */
        fun preparePlayer(context: Context, path: String): MediaPlayer {
            val mediaPlayer = MediaPlayer()
            mediaPlayer.setDataSource(context, Uri.parse(path))
            mediaPlayer.prepare()
            return mediaPlayer
        }

        /**
         * Called by ScanCompletionListener when a scanMedia scan completes.
         */
        interface OnFinishedListener {
            fun onFinished()
        }
    }
}
