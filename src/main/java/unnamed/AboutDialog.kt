/*
 * Shows an about dialog with a splash image, the installed version name read from the package
 * manager, and a button that opens the store listing for this package and then closes the dialog.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.widget.ImageView
import android.widget.TextView
import com.syrafen.mp3converter.R
import com.bumptech.glide.Glide

class AboutDialog(context: Context) : BaseDialog(context) {

    companion object Factory {
        fun create(context: Context): AboutDialog = AboutDialog(context)
    }

    override fun setupViews() {
        Glide.with(context)
            .load(R.drawable.ic_splash)
            .into(findViewById<ImageView>(AppResources.Ids.imgPermission))
        try {
            val packageManager = context.packageManager
            // Looks up this app's own package; if the lookup throws, the version text keeps
            // whatever the layout defines.
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            val version = packageInfo.versionName
            val txtVersion = findViewById<TextView>(AppResources.Ids.txtVersion)
            // A null versionName is concatenated as the text null.
            txtVersion.text = "App Version: " + version
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun setupListeners() {
        findViewById<TextView>(AppResources.Ids.btnCheckUpdate).setOnClickListener {
            AppUtils.openUrl(context, "https://play.google.com/store/apps/details?id=${context.packageName}")
            cancel()
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_about
}
