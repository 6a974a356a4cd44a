/*
 * Collects output settings for a conversion: file name, bitrate index, format index and target
 * folder, prefilled from AppUtils defaults. Tapping a setting shows an ad through
 * AppUtils.showAdThen and then opens BitrateDialog, ExtensionDialog or FilePicker, whose callbacks
 * update this dialog's fields and labels. Apply stores the choices with Hawk, validates the name
 * and builds the output path before passing it to the callback. Instances must come from create(),
 * because setupListeners dereferences the activity that create assigns before the dialog is shown.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syrafen.mp3converter.R
import com.orhanobut.hawk.Hawk
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import unnamed.AppUtils.Companion.AppHelperCallback
import java.io.File
import java.util.Locale

class ConfigAudioDialog(
    context: Context,
    private val fileName: String,
    private val callback: ConfigAudioCallback
) : BaseDialog(context) {

    interface ConfigAudioCallback {
        fun onConfigApplied(filePath: String, config: Int, directory: String)
    }

    companion object Factory {
        fun create(context: Context, activity: Activity, fileName: String, callback: ConfigAudioCallback): ConfigAudioDialog {
            val dialog = ConfigAudioDialog(context, fileName, callback)
            // Must run before show(), because onCreate reaches setupListeners, which needs a
            // non-null activity.
            dialog.assignActivity(activity)
            return dialog
        }
    }

    /**
     * These are indexes into the bitrate and extension arrays, not kbps values or format names.
     * setupViews replaces them with defaults, and the picker callbacks overwrite them.
     */
    private var bitrate: Int = 0
    private var extension: Int = 0
    private var activity: Activity? = null

    private fun assignActivity(activity: Activity) {
        this.activity = activity
    }

    override fun setupViews() {
        // Overrides the cancelable settings from BaseDialog's init, so neither back nor an outside
        // touch closes this dialog; only a successful Apply does.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val edtNameFile = findViewById<EditText>(AppResources.Ids.edtNameFile)
        edtNameFile.setText(AppUtils.getDefaultFileName(fileName))
        bitrate = AppUtils.getDefaultBitrate()
        extension = AppUtils.getDefaultExtension()
        val txtDirectory = findViewById<TextView>(AppResources.Ids.txtDirectory)
        txtDirectory.text = AppUtils.getDirectory()
        val txtBitrate = findViewById<TextView>(AppResources.Ids.txtBitrate)
        txtBitrate.text = "${AppUtils.getBitrateLabel(context, bitrate)} ${context.getString(R.string.kbps)}"
        val txtExtension = findViewById<TextView>(AppResources.Ids.txtExtension)
        txtExtension.text = AppUtils.getExtensionLabel(context, extension).uppercase(Locale.getDefault())
    }

    override fun setupListeners() {
        findViewById<TextView>(AppResources.Ids.btnApplyConfig).setOnClickListener {
            // Defaults are saved before validation, so they persist even when a warning follows.
            Hawk.put("quality_default", bitrate)
            Hawk.put("extension_default", extension)
            val txtDirectory = findViewById<TextView>(AppResources.Ids.txtDirectory)
            Hawk.put("location_default", txtDirectory.text.toString())
            val edtNameFile = findViewById<EditText>(AppResources.Ids.edtNameFile)
            val name = edtNameFile.text.toString()
            // Example: folder /sdcard/Music, name song and extension label mp3 give
            // /sdcard/Music/song.MP3; the label is upper-cased here, as in the visible text.
            val filePath = txtDirectory.text.toString() + "/" + name + "." + AppUtils.getExtensionLabel(context, extension).uppercase(Locale.getDefault())
            // Checks run in order: empty name, invalid characters, existing file. Only when all
            // pass is the callback called and the dialog closed.
            if (name.isNotEmpty()) {
                if (AudioFiles.hasInvalidChars(name)) {
                    this.showWarning(context.getString(R.string.special_character))
                } else if (File(filePath).exists()) {
                    this.showWarning(context.getString(R.string.file_exits))
                } else {
                    // The config argument receives the bitrate index. The chosen extension reaches
                    // callers only through the path suffix and the stored default.
                    callback.onConfigApplied(filePath, bitrate, txtDirectory.text.toString())
                    cancel()
                }
            } else {
                this.showWarning(context.getString(R.string.name_empty))
            }
        }
        findViewById<TextView>(AppResources.Ids.txtBitrate).setOnClickListener {
            AppUtils.showAdThen(object : AppHelperCallback {
                override fun onReady() {
                    val dialog = BitrateDialog.create(context, object : BitrateSelectCallback {
                        override fun onSelected(index: Int) {
                            val txtBitrate = findViewById<TextView>(AppResources.Ids.txtBitrate)
                            txtBitrate.text = "${AppUtils.getBitrateLabel(context, index)} ${context.getString(R.string.kbps)}"
                            // Only this dialog's field changes here; the Hawk default is written
                            // on Apply.
                            bitrate = index
                        }
                    })
                    // The ad callback may arrive after this dialog is gone, so the picker opens
                    // only while this dialog is still showing.
                    if (isShowing) dialog.show()
                }
            })
        }
        findViewById<TextView>(AppResources.Ids.txtExtension).setOnClickListener {
            AppUtils.showAdThen(object : AppHelperCallback {
                override fun onReady() {
                    val dialog = ExtensionDialog.create(context, object : BitrateSelectCallback {
                        override fun onSelected(index: Int) {
                            val txtExtension = findViewById<TextView>(AppResources.Ids.txtExtension)
                            txtExtension.text = AppUtils.getExtensionLabel(context, index).uppercase(Locale.getDefault())
                            extension = index
                        }
                    })
                    if (isShowing) dialog.show()
                }
            })
        }
        findViewById<TextView>(AppResources.Ids.txtDirectory).setOnClickListener {
            AppUtils.showAdThen(object : AppHelperCallback {
                override fun onReady() {
                    val filePicker = FilePicker.create(context)
                    filePicker.setCallback(object : FilePickCallback {
                        override fun onPicked(file: File?, path: String) {
                            val txtDirectory = findViewById<TextView>(AppResources.Ids.txtDirectory)
                            // Only the label changes here; Apply reads the folder back from this
                            // text.
                            txtDirectory.text = path
                        }
                    })
                    // Starts from the converter folder rather than the currently shown directory,
                    // and allows only folders to be picked.
                    filePicker.setStartDirectory(AudioFiles.getConverterDirectory())
                    filePicker.setMode(FilePicker.PickerMode.DIRECTORY_ONLY)
                    if (isShowing) filePicker.show()
                }
            })
        }
        // Highlights the name field while the keyboard is open and selects its text so it can be
        // replaced quickly.
        KeyboardVisibilityEvent.setEventListener(activity!!, object : KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isOpen: Boolean) {
                if (activity == null || activity!!.isFinishing) return
                val edtNameFile = findViewById<EditText>(AppResources.Ids.edtNameFile)
                if (isOpen) {
                    edtNameFile.selectAll()
                    edtNameFile.setBackgroundResource(R.drawable.bg_view_config_blue)
                } else {
                    edtNameFile.setBackgroundResource(R.drawable.bg_view_config)
                }
            }
        })
    }

    /**
     * Shows the message in the warning line and marks the name field red with its text selected.
     * Closing the keyboard later resets the background, but the warning text stays visible.
     */
    private fun showWarning(text: String) {
        val txtWarningConfig = findViewById<TextView>(AppResources.Ids.txtWarningConfig)
        if (txtWarningConfig.visibility == View.GONE) {
            txtWarningConfig.visibility = View.VISIBLE
        }
        txtWarningConfig.text = text
        val edtNameFile = findViewById<EditText>(AppResources.Ids.edtNameFile)
        edtNameFile.selectAll()
        edtNameFile.setBackgroundResource(R.drawable.bg_view_config_red)
    }

    override fun getLayoutId(): Int = R.layout.dialog_config_audio
}
