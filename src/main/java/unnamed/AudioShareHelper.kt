/*
 * Makes an audio file the phone's default ringtone in one call. From Android M on, the
 * write-settings grant is needed first. Without it a PermissionDialog is shown and the method
 * returns without setting anything, so the caller has to call again once request 99 comes back.
 * With the grant, the file is entered in MediaStore's audio table flagged as a ringtone, any
 * earlier row with the same path is removed first, and the new row becomes the default ringtone.
 */
package unnamed

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.widget.Toast
import com.syrafen.mp3converter.R
import java.io.File

class AudioShareHelper {

    companion object {
        /**
         * Sets the file as the phone's ringtone. Without WRITE_SETTINGS it first asks, and Allow
         * opens the system page for request 99, whose result comes back to the activity.
         */
        fun setAsRingtone(activity: Activity?, path: String) {
            // A null activity makes the call do nothing.
            if (activity == null) return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
                PermissionDialog.create(activity, PermissionDialog.PermissionType.RINGTONE, false,
                    object : PermissionDialog.PermissionCallback {
                        override fun onAllow() {
                            activity.startActivityForResult(
                                Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.packageName)), 99
                            )
                        }

                        override fun onGoToSettings() {}
                    }).show()
                // Returning here means the ringtone is not set by this call, even after the user
                // grants.
                return
            }
            val file = File(path)
            // A missing file only gives a toast.
            if (!file.exists()) {
                Toast.makeText(activity, activity.getString(R.string.file_not_exits), Toast.LENGTH_SHORT).show()
                return
            }
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
            values.put(MediaStore.MediaColumns.TITLE, file.nameWithoutExtension)
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
            // getContentUriForPath picks the internal or external audio table from where the path
            // lies.
            val contentUri = MediaStore.Audio.Media.getContentUriForPath(file.absolutePath)!!
            // An earlier entry for the same file is replaced.
            activity.contentResolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", arrayOf(file.absolutePath))
            val uri = activity.contentResolver.insert(contentUri, values)
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri)
            Toast.makeText(activity, activity.getString(R.string.ringtone_set), Toast.LENGTH_SHORT).show()
        }
    }
}
