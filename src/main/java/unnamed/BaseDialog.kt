package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.syrafen.mp3converter.R

/**
 * onCreate calls getLayoutId, setupViews and setupListeners in that order, so views exist before
 * listeners look them up.
 */
abstract class BaseDialog(context: Context) : Dialog(context, R.style.Theme_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        setupViews()
        setupListeners()
    }

    abstract fun setupViews()

    abstract fun setupListeners()

    abstract fun getLayoutId(): Int
}
