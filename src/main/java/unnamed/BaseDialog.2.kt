package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View

abstract class BaseDialog : Dialog {

    /**
     * Defaults only. Subclasses override them in setupViews, which runs later in onCreate.
     */
    init {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    constructor(context: Context) : super(context)

    abstract fun getLayoutId(): Int
    abstract fun setupViews()
    abstract fun setupListeners()

    // The layout is set up on creation, after subclasses have been configured through their setters.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The views must exist before setupViews and setupListeners look them up.
        setContentView(getLayoutId())
        setupViews()
        setupListeners()
    }

    override fun <T : View?> findViewById(id: Int): T {
        val res: View? = super.findViewById<View?>(id)
        assert(res != null)
        return res as T
    }
}
