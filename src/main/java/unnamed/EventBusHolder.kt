/*
 * Returns EventBus's process-wide default instance for posting and subscribing.
 */
package unnamed

import org.greenrobot.eventbus.EventBus

class EventBusHolder {

    companion object {
        fun getBus(): EventBus = EventBus.getDefault()
    }
}
