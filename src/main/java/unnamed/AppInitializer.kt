package unnamed

import android.app.Application

/**
 * Start-up hook for the application's component; nothing is set up through it yet.
 */
class AppInitializer {

    companion object {
        fun init(component: Application, binding: ApplicationBinding) {}
    }
}
