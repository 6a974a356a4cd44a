/*
 * Dialog that explains why a storage or ringtone permission is needed and offers to grant it now
 * or later. All settings arrive through the constructor. The type chooses the picture, title and
 * text. goToSettings both relabels the allow button and decides which PermissionCallback method
 * that button calls. The later button only cancels and reports nothing.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syrafen.mp3converter.R
import com.bumptech.glide.Glide

class PermissionDialog(
    context: Context,
    private val permissionType: PermissionType,
    private val goToSettings: Boolean,
    private val callBackPermission: PermissionCallback
) : BaseDialog(context) {

    enum class PermissionType {
        STORAGE, RINGTONE
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_permission
    }

    override fun setupViews() {
        val title: String
        val content: String
        // Every other type, here only RINGTONE, uses the ringtone picture and strings.
        if (permissionType == PermissionType.STORAGE) {
            Glide.with(context!!).load(R.drawable.img_storage_permission)
                .into(findViewById<ImageView>(AppResources.Ids.imgPermission))
            title = context!!.getString(R.string.title_permission_storage)
            content = context!!.getString(R.string.content_allow_permission_storage)
        } else {
            Glide.with(context!!).load(R.drawable.img_ringtone_permission)
                .into(findViewById<ImageView>(AppResources.Ids.imgPermission))
            title = context!!.getString(R.string.title_permission_set_ringtone)
            content = context!!.getString(R.string.content_allow_permission_set_ringtone)
        }
        // When true, the allow button reads as a go-to-settings action, matching the
        // onGoToSettings call it makes in setupListeners.
        if (goToSettings) findViewById<TextView>(AppResources.Ids.btnAllow)
            .setText(context!!.getString(R.string.go_to_setting))
        findViewById<TextView>(AppResources.Ids.txtTitlePermission).setText(title)
        findViewById<TextView>(AppResources.Ids.txtContentPermission).setText(content)
    }

    override fun setupListeners() {
        findViewById<TextView>(AppResources.Ids.btnLater).setOnClickListener {
            cancel()
        }
        findViewById<TextView>(AppResources.Ids.btnAllow).setOnClickListener(View.OnClickListener {
            // The callback runs before cancel, so the dialog is still open while the caller
            // reacts; with goToSettings true only onGoToSettings is called and never onAllow.
            if (goToSettings) callBackPermission.onGoToSettings() else callBackPermission.onAllow()
            cancel()
        })
    }

    interface PermissionCallback {
        fun onAllow()
        fun onGoToSettings()
    }

    companion object {
        /**
         * Creates a new [PermissionDialog].
         *
         * @param context Context instance
         * @return Instance of [PermissionDialog]
         */
        fun create(
            context: Context, typePermission: PermissionType,
            goToSettings: Boolean,
            callBackPermission: PermissionCallback
        ): PermissionDialog {
            return PermissionDialog(context, typePermission, goToSettings, callBackPermission)
        }
    }
}
