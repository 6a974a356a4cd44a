package unnamed

import android.view.View

/**
 * A list row that gives the view it holds.
 */
interface ItemViewProvider {
    fun getContainerView(): View
}
