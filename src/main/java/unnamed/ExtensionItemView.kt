/*
 * Shows one output format in ExtensionDialog: the upper-cased name, plus a check mark when its
 * index matches ExtensionDialog's selected extension. A click records the choice in Hawk and in
 * the shared companion state, redraws every row in the same parent, then notifies the callback.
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
import java.util.Locale

class ExtensionItemView(
    context: Context,
    private val extensionIndex: Int,
    callBackSelect: BitrateSelectCallback
) : LinearLayout(context) {

    private var itemView: View? = null

    init {
        // Inflates the row layout into this view; extensionIndex must be a valid array_extension
        // position, or the lookup throws.
        itemView = inflate(context, R.layout.item_select, this)
        itemView?.findViewById<TextView>(AppResources.Ids.txtType)?.text =
            context.resources.getStringArray(R.array.array_extension)[extensionIndex].uppercase(Locale.getDefault())
        itemView?.setOnClickListener {
            Hawk.put("extension_default", extensionIndex)
            ExtensionDialog.Factory.setSelectedExtension(extensionIndex)
            // Assumes this row is attached and that every child of the parent is an
            // ExtensionItemView; any other child makes the cast fail.
            val group = parent as ViewGroup
            // Refresh the checked state of every item in the list
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i) as ExtensionItemView
                child.updateSelectionView()
            }
            callBackSelect.onSelected(extensionIndex)
        }
        // Draws the initial checked state from the shared selection.
        this.updateSelectionView()
    }

    private fun updateSelectionView() {
        val txtType = itemView?.findViewById<TextView>(AppResources.Ids.txtType)
        val imgChecked = itemView?.findViewById<ImageView>(AppResources.Ids.imgChecked)
        if (extensionIndex == ExtensionDialog.Factory.getSelectedExtension()) {
            txtType?.setTextColor(ContextCompat.getColor(context, R.color.c_item_playing))
            imgChecked?.visibility = View.VISIBLE
        } else {
            txtType?.setTextColor(Color.parseColor("#000000"))
            imgChecked?.visibility = View.INVISIBLE
        }
    }
}
