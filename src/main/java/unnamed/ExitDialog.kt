/*
 * Confirmation dialog with two modes: by default it asks to confirm a deletion, and after
 * setExitMode it asks to confirm leaving. The companion factories pick the mode. setCallback must
 * supply an ExitCallback before either button is tapped. Each button reports to that callback and
 * then cancels the dialog.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.TextView
import com.syrafen.mp3converter.R

class ExitDialog(context: Context) : BaseDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_exits_process
    }

    /**
     * False selects the deletion texts in setupViews; only setExitMode sets it to true.
     */
    private var exitMode = false
    private var callback: ExitCallback? = null

    fun setExitMode(): ExitDialog {
        exitMode = true
        return this
    }

    fun setCallback(callBackDialogQuestion: ExitCallback): ExitDialog {
        callback = callBackDialogQuestion
        return this
    }

    override fun setupViews() {
        // Back presses and outside taps cannot dismiss the dialog, so it closes only through its
        // two buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // In exit mode only the content text is replaced; the title keeps whatever the layout
        // gives it.
        if (exitMode) {
            findViewById<TextView>(AppResources.Ids.txtContent)
                .setText(context.getString(R.string.content_dialog_exit))
        } else {
            findViewById<TextView>(AppResources.Ids.txtTitle).setText(context.getString(R.string.delete))
            findViewById<TextView>(AppResources.Ids.txtContent)
                .setText(context.getString(R.string.content_question_delete))
        }
    }

    override fun setupListeners() {
        findViewById<TextView>(AppResources.Ids.btnCancel).setOnClickListener(View.OnClickListener {
            // The non-null assertion throws if setCallback was never called.
            callback!!.onCancel()
            cancel()
        })
        findViewById<TextView>(AppResources.Ids.btnOk).setOnClickListener(View.OnClickListener {
            callback!!.onConfirm()
            cancel()
        })
    }

    interface ExitCallback {
        fun onConfirm()
        fun onCancel()
    }

    companion object {
        /**
         * Creates a new [ExitDialog] asking to confirm a deletion.
         *
         * @param context Context instance
         * @return Instance of [ExitDialog]
         */
        fun create(context: Context): ExitDialog {
            return ExitDialog(context)
        }

        /**
         * Creates a new [ExitDialog] asking to confirm leaving.
         *
         * @param context Context instance
         * @return Instance of [ExitDialog]
         */
        fun createExit(context: Context): ExitDialog {
            val dialog = ExitDialog(context)
            dialog.setExitMode()
            return dialog
        }
    }
}
