/*
 * Asks the user to confirm a delete. It reuses a generic two-button layout, rewrites its title,
 * message and OK label, and runs the callback on OK.
 */
package unnamed

import android.content.Context
import android.widget.TextView
import com.syrafen.mp3converter.R

class DeleteDialog(context: Context, private val callback: DeleteCallback) : BaseDialog(context) {

    interface DeleteCallback {
        fun onConfirm()
    }

    override fun setupViews() {
        findViewById<TextView>(AppResources.Ids.txtTitle).text = context.getString(R.string.delete)
        findViewById<TextView>(AppResources.Ids.txtContent).text = context.getString(R.string.delete_content_process)
        findViewById<TextView>(AppResources.Ids.btnOk).text = context.getString(R.string.delete)
    }

    override fun setupListeners() {
        findViewById<TextView>(AppResources.Ids.btnOk).setOnClickListener {
            // The callback runs before the dialog closes; Cancel closes the dialog without calling
            // it.
            callback.onConfirm()
            cancel()
        }
        findViewById<TextView>(AppResources.Ids.btnCancel).setOnClickListener {
            cancel()
        }
    }

    /**
     * setupViews replaces the layout's original texts, so only its structure is reused.
     */
    override fun getLayoutId(): Int = R.layout.dialog_exits_process

    companion object Factory {
        fun create(context: Context, callback: DeleteCallback): DeleteDialog {
            return DeleteDialog(context, callback)
        }
    }
}
