/*
 * Lists bitrate choices as rows in the shared selection layout and keeps the current bitrate
 * choice in companion state.
 */
package unnamed

import android.content.Context
import android.widget.LinearLayout
import com.syrafen.mp3converter.R
import com.jcminarro.roundkornerlayout.RoundKornerLinearLayout

/**
 * Builds one ItemLinearBitrate per array_bitrate entry; a pick forwards its index to callback and
 * closes the dialog.
 */
class BitrateDialog(context: Context, private val callback: BitrateSelectCallback) : BaseDialog(context) {

    override fun getLayoutId(): Int = R.layout.dialog_select

    override fun setupViews() {
        val bitrates = context.resources.getStringArray(R.array.array_bitrate)
        // Adds one row per string in array_bitrate, and the row's position is the index passed
        // back; an empty array gives an empty list.
        for (i in bitrates.indices) {
            val itemView = ItemLinearBitrate(context, i, object : BitrateSelectCallback {
                override fun onSelected(index: Int) {
                    callback.onSelected(index)
                    // The dialog closes only after the outer callback returns.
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
         * Companion state lasts for the whole process and is seeded once from
         * AppUtils.getDefaultBitrate when the class loads, not once per dialog.
         */
        private var selectedBitrate = AppUtils.getDefaultBitrate()

        fun getSelectedBitrate(): Int = selectedBitrate
        fun setSelectedBitrate(bitrate: Int) { selectedBitrate = bitrate }

        fun create(context: Context, callback: BitrateSelectCallback): BitrateDialog {
            return BitrateDialog(context, callback)
        }
    }
}
