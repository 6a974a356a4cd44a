/*
 * Base for the app's dialogs. onCreate inflates the subclass layout, then calls setupViews and
 * then setupListeners, so both can look up views.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.syrafen.mp3converter.R

abstract class BaseDialog(context: Context) : Dialog(context, R.style.Theme_Dialog) {

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    // The layout is set up on creation, after subclasses have been configured through their setters.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        setupViews()
        setupListeners()
    }

    abstract fun setupViews()

    abstract fun setupListeners()

    abstract fun getLayoutId(): Int

    /**
     * Returns the view cast unchecked to T, so a wrong type only fails when the caller uses the
     * result.
     */
    override fun <T : View?> findViewById(id: Int): T {
        val res: View? = super.findViewById<View?>(id)
        assert(res != null)
        return res as T
    }
}
