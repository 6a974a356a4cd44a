/*
 * Wraps the Application instance so it can be passed as one value.
 */
package unnamed

import android.app.Application

class ApplicationBinding(val application: Application)
