/*
 * Static helpers in a companion object, holding no state of their own. They cover saved conversion
 * choices read from Hawk, file-name and time formatting, dp and sp conversion, short view
 * animations, intents for settings, sharing, mail, links and the player, and ffmpeg argument
 * arrays for cutting audio. The choice getters chain: getBitrate reads the saved index through
 * getDefaultBitrate and looks it up in array_bitrate through getBitrateLabel, and getExtension
 * does the same over array_extension. showFileName relies on splitFileName, which relies on
 * getFileName.
 */
package unnamed

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.orhanobut.hawk.Hawk
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem
import com.syrafen.mp3converter.R
import com.syrafen.mp3converter.view.activity.PlayAudioActivity
import java.io.File

class AppUtils {

    companion object {

        /**
         * An action that the ad layer lets through once it has shown its ad, if any.
         */
        interface AppHelperCallback {
            /**
             * Called by showAdThen, here straight away on the caller's thread.
             */
            fun onReady()
        }

        interface AnimationEndListener {
            /**
             * Called by fadeView from the animation's end action.
             */
            fun onAnimationEnd()
        }

        /**
         * The ad stand-in shows no ad, so the action runs at once.
         */
        fun showAdThen(callback: AppHelperCallback) {
            callback.onReady()
        }

        /**
         * The trigger button's ad: the key is handed to the ad layer.
         */
        fun logEvent(activity: Activity, key: String) {
            // Only forwards the activity and key to AdsHelper.showAd.
            AdsHelper.showAd(activity, key)
        }

        /**
         * Returns the application it is given, unchanged.
         */
        fun getComponent(application: Application): Application = application

        fun setup(activity: Activity) {}

        fun hasStoragePermission(context: Context): Boolean {
            // Only the write permission is checked; the result is true just when it is granted.
            return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED
        }

        fun openAppSettings(activity: Activity) {
            // A package: URI built from this app's package name opens its details page in the
            // system settings, where permissions can be granted by hand.
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }

        fun openUrl(context: Context, url: String) {
            // FLAG_ACTIVITY_NEW_TASK lets the call work from a context that is not an activity,
            // such as the application.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        fun policy(context: Context): String = context.getString(R.string.policy_url)

        fun shareApp(activity: Activity) {
            // The store link is built from the running package name, so it follows whatever
            // package the app is installed as.
            val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=${activity.packageName}")
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to_friend)))
        }

        /**
         * Hands the feedback and its rating type to the user's mail app.
         */
        fun sendFeedback(context: Context, type: Int, content: String) {
            // ACTION_SENDTO with a mailto: URI offers only mail apps. The subject carries the app
            // name and the type number, so type 4 gives "<app name> feedback (4)". NEW_TASK allows
            // a non-activity context.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)))
                .putExtra(Intent.EXTRA_SUBJECT, "${context.getString(R.string.app_name)} feedback ($type)")
                .putExtra(Intent.EXTRA_TEXT, content)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        // Saved choices: indexes into array_bitrate and array_extension, and the output folder.
        fun getDefaultBitrate(): Int = Hawk.get("quality_default", 3)

        /**
         * With nothing saved this is 0, the first entry of array_extension.
         */
        fun getDefaultExtension(): Int = Hawk.get("extension_default", 0)

        /**
         * Falls back to the converter folder from AudioFiles until another folder is saved.
         */
        fun getDirectory(): String = Hawk.get("location_default", AudioFiles.getConverterDirectory())

        /**
         * The index must lie inside array_bitrate, or the array access throws.
         */
        fun getBitrateLabel(context: Context, index: Int): String =
            context.resources.getStringArray(R.array.array_bitrate)[index]

        /**
         * With nothing saved the index is 3, the fourth entry of array_bitrate.
         */
        fun getBitrate(context: Context): String = getBitrateLabel(context, getDefaultBitrate())

        fun getExtensionLabel(context: Context, index: Int): String =
            context.resources.getStringArray(R.array.array_extension)[index]

        fun getExtension(context: Context): String = getExtensionLabel(context, getDefaultExtension())

        /**
         * Last path segment, so "/music/song.mp3" gives "song.mp3".
         */
        fun getFileName(path: String): String = File(path).name

        /**
         * "song.mp3" gives ["song", "mp3"]; a name without a dot comes back alone.
         */
        fun splitFileName(path: String): Array<String> {
            val name = getFileName(path)
            // Splits at the last dot: "my.song.mp3" gives ["my.song", "mp3"] and ".mp3" gives ["",
            // "mp3"].
            return if (name.contains('.')) arrayOf(name.substringBeforeLast('.'), name.substringAfterLast('.'))
            else arrayOf(name)
        }

        fun showFileName(path: String, txtName: TextView, txtExtension: TextView) {
            val parts = splitFileName(path)
            txtName.text = parts[0]
            // A name without a dot leaves the extension view empty.
            txtExtension.text = if (parts.size > 1) parts[1] else ""
        }

        /**
         * Cuts at the last dot; with no dot, substringBeforeLast returns the whole string.
         * Directories in the string are kept.
         */
        fun getDefaultFileName(fileName: String): String = fileName.substringBeforeLast('.')

        /**
         * mm:ss, e.g. 125 gives "02:05"; from an hour up it goes to formatSeconds.
         */
        fun formatTime(seconds: Int): String {
            // From 3600 on, a third field is added, so 3600 gives "01:00:00" rather than "60:00".
            if (seconds >= 3600) return formatSeconds(seconds)
            return String.format("%02d:%02d", seconds / 60, seconds % 60)
        }

        /**
         * hh:mm:ss, e.g. 3725 gives "01:02:05".
         */
        fun formatSeconds(seconds: Int): String =
            String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)

        /**
         * Scales by the screen density: 16 dp at density 3.0 gives 48.0 px.
         */
        fun dpToPx(dp: Float, context: Context): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

        /**
         * Like dpToPx but also scaled by the user's font size setting.
         */
        fun spToPx(sp: Float, context: Context): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)

        fun getMemoryInfo(context: Context): ActivityManager.MemoryInfo {
            val memoryInfo = ActivityManager.MemoryInfo()
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
            return memoryInfo
        }

        fun applyWindowSettings(window: Window) {
            window.statusBarColor = Color.BLACK
        }

        /**
         * Animates the view's height from fromPx to toPx.
         */
        fun slideView(view: View, fromPx: Int, toPx: Int) {
            val animator = ValueAnimator.ofInt(fromPx, toPx)
            animator.addUpdateListener {
                // The view must already have layout params. Each frame writes the animated height,
                // and requestLayout makes the new height take effect.
                view.layoutParams.height = it.animatedValue as Int
                view.requestLayout()
            }
            // 300 ms for the whole height change.
            animator.duration = 300
            animator.start()
        }

        fun fadeView(view: View, fromAlpha: Float, toAlpha: Float, listener: AnimationEndListener) {
            // The start alpha is set at once, so the view jumps to fromAlpha before fading.
            view.alpha = fromAlpha
            // withEndAction runs only when the animation finishes, not when it is cancelled.
            view.animate().alpha(toAlpha).setDuration(300).withEndAction { listener.onAnimationEnd() }.start()
        }

        fun scaleView(view: View, scaleX: Float, scaleY: Float, durationMs: Long, delayMs: Long) {
            view.animate().scaleX(scaleX).scaleY(scaleY).setDuration(durationMs).setStartDelay(delayMs).start()
        }

        fun setPlayPauseIcon(imageView: ImageView, playing: Boolean) {
            // While playing, the button shows pause, the action it now offers.
            imageView.setImageResource(if (playing) R.drawable.ic_pause else R.drawable.ic_play)
        }

        /**
         * Focuses the field and opens the keyboard for it.
         */
        fun setupEditText(context: Context, editText: EditText) {
            editText.requestFocus()
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }

        /**
         * The platform's ripple as the view's foreground.
         */
        fun setRippleEffect(view: View) {
            val value = TypedValue()
            // With resolveRefs true, resourceId holds the drawable resource the theme's
            // selectableItemBackground points to.
            view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
            view.foreground = ContextCompat.getDrawable(view.context, value.resourceId)
        }

        fun buildMenu(
            context: Context, arrayRes: Int, animation: MenuAnimation,
            listener: OnMenuItemClickListener<PowerMenuItem>
        ): PowerMenu {
            // Each string of the array becomes one item with no selection mark; auto-dismiss
            // closes the menu after a click.
            return PowerMenu.Builder(context)
                .addItemList(context.resources.getStringArray(arrayRes).map { PowerMenuItem(it, false) })
                .setAnimation(animation)
                .setAutoDismiss(true)
                .setOnMenuItemClickListener(listener)
                .build()
        }

        /**
         * The audio of [startSec, endSec] of the input, encoded at bitrate kbps into the output's
         * format (ffmpeg picks the encoder from the output's extension).
         */
        fun buildCutCommand(input: String, startSec: Float, endSec: Float, bitrate: String, output: String): Array<String> =
            arrayOf("ffmpeg", "-y", "-i", input, "-ss", "$startSec", "-to", "$endSec", "-vn", "-b:a", "${bitrate}k", output)

        /**
         * The same span, with the input's AAC stream kept as it is.
         */
        fun buildCopyCommand(input: String, startSec: Float, endSec: Float, bitrate: String, output: String): Array<String> =
            arrayOf("ffmpeg", "-y", "-i", input, "-ss", "$startSec", "-to", "$endSec", "-vn", "-acodec", "copy", output)

        fun openPlayer(context: Context, path: String) {
            // The path goes to PlayAudioActivity under the extra key intent_audio.
            context.startActivity(Intent(context, PlayAudioActivity::class.java).putExtra("intent_audio", path))
        }
    }
}
