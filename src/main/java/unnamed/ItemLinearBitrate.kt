/*
 * Builds one bitrate choice row by inflating item_select into itself and labelling it with the
 * bitrateIndex entry of the bitrate array plus the kbps string. A click saves the index under
 * "quality_default" in Hawk, records it in BitrateDialog, repaints every sibling row and then
 * calls the callback. BitrateDialog's selected value is the state all rows share, and
 * refreshSelection highlights only the row whose index matches it.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.syrafen.mp3converter.R
import com.orhanobut.hawk.Hawk

class ItemLinearBitrate(
    context: Context,
    private val bitrateIndex: Int,
    private val callBackSelect: BitrateSelectCallback
) : LinearLayout(context) {
    /**
     * With this as the root, inflate attaches the layout to this row and returns the row itself,
     * so the lookups below search the row's children.
     */
    private var itemView: View? = inflate(context, R.layout.item_select, this)

    init {
        val txtType = itemView?.findViewById<TextView?>(AppResources.Ids.txtType)

        if (txtType != null) {
            val bitrates = context.resources.getStringArray(R.array.array_bitrate)
            // Example: index 2 reads the third entry; an index past the array's end throws.
            txtType.text = bitrates[bitrateIndex] + " " + context.getString(R.string.kbps)
        }

        itemView?.setOnClickListener {
            Hawk.put("quality_default", bitrateIndex)
            // Set before the loop, since each sibling's refreshSelection compares against this
            // value.
            BitrateDialog.setSelectedBitrate(bitrateIndex)
            val parent = this.parent as ViewGroup

            // Refresh every sibling so only the selected bitrate stays highlighted
            for (j in 0 until parent.childCount) {
                // The cast expects every child of the parent to be an ItemLinearBitrate; any other
                // view throws ClassCastException.
                val child = parent.getChildAt(j)
                (child as ItemLinearBitrate).refreshSelection()
            }

            callBackSelect.onSelected(bitrateIndex)
        }

        this.refreshSelection()
    }

    private fun refreshSelection() {
        if (bitrateIndex == BitrateDialog.getSelectedBitrate()) {
            val txtType = itemView?.findViewById<TextView?>(AppResources.Ids.txtType)
            if (txtType != null) {
                txtType.setTextColor(ContextCompat.getColor(context, R.color.c_item_playing))
            }

            val imgChecked = itemView?.findViewById<ImageView?>(AppResources.Ids.imgChecked)
            if (imgChecked != null) {
                imgChecked.visibility = View.VISIBLE
            }
        } else {
            val txtType = itemView?.findViewById<TextView?>(AppResources.Ids.txtType)
            if (txtType != null) {
                txtType.setTextColor(Color.parseColor("#000000"))
            }

            val imgChecked = itemView?.findViewById<ImageView?>(AppResources.Ids.imgChecked)
            if (imgChecked != null) {
                imgChecked.visibility = View.INVISIBLE
            }
        }
    }
}
