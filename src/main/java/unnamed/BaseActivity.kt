/*
 * Base screen that keeps the display on, applies shared window settings, inflates the subclass's
 * layout and then calls initViews before setupListeners. The base context is wrapped with ViewPump
 * so inflation passes through its interceptors.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import io.github.inflationx.viewpump.ViewPumpContextWrapper

abstract class BaseActivity : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        AppUtils.applyWindowSettings(window)

        // The layout must be set before initViews so subclasses can find their views.
        setContentView(getLayoutResId())

        initViews()

        setupListeners()
    }

    public override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    abstract fun getLayoutResId(): Int
    abstract fun initViews()
    abstract fun setupListeners()

    protected fun loadImage(imageView: ImageView, resId: Int) {
        Glide.with(imageView.context).load(resId).into(imageView)
    }
}
