package unnamed

/**
 * Posted on the app's EventBus to start (play true) or stop the inline player for path; an empty
 * path stops whatever plays.
 */
class AudioPlayEvent(val path: String, val play: Boolean)
