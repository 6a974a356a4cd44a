/*
 * Works like BitrateDialog but for output formats. It fills the same selection layout with one
 * ExtensionItemView per array_extension entry and forwards the picked index to its callback before
 * closing. The process-wide selected index in the companion decides which row is drawn as checked.
 */
package unnamed

import android.content.Context
import android.widget.LinearLayout
import com.syrafen.mp3converter.R
import com.jcminarro.roundkornerlayout.RoundKornerLinearLayout

class ExtensionDialog(context: Context, private val callback: BitrateSelectCallback) : BaseDialog(context) {

    override fun getLayoutId(): Int = R.layout.dialog_select

    override fun setupViews() {
        val extensions = context.resources.getStringArray(R.array.array_extension)
        for (i in extensions.indices) {
            // Before this callback fires, the item has already stored the index and refreshed its
            // sibling rows.
            val itemView = ExtensionItemView(context, i, object : BitrateSelectCallback {
                override fun onSelected(index: Int) {
                    callback.onSelected(index)
                    cancel()
                }
            })
            itemView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            findViewById<RoundKornerLinearLayout>(AppResources.Ids.containerBitrate).addView(itemView)
        }
    }

    override fun setupListeners() {
    }

    companion object Factory {
        /**
         * Seeded once when the class loads, and changed by ExtensionItemView clicks.
         */
        private var selectedExtension = AppUtils.getDefaultExtension()

        fun getSelectedExtension(): Int = selectedExtension
        fun setSelectedExtension(extension: Int) { selectedExtension = extension }

        fun create(context: Context, callback: BitrateSelectCallback): ExtensionDialog {
            return ExtensionDialog(context, callback)
        }
    }
}
