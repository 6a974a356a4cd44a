// Stand-in for RxFFmpeg's RxFFmpegSubscriber (io.microshow.rxffmpeg, not served by any registry):
// turns the Flowable of RxFFmpegInvoke.runCommandRxJava into the four callbacks the app overrides.
package io.microshow.rxffmpeg

import io.reactivex.subscribers.DisposableSubscriber
import java.util.concurrent.CancellationException

abstract class RxFFmpegSubscriber : DisposableSubscriber<RxFFmpegProgress>() {
    /** ffmpeg exited with 0. */
    abstract fun onFinish()

    /** [progressTime] is the output time reached, in microseconds; [progress] is -1. */
    abstract fun onProgress(progress: Int, progressTime: Long)

    /** ffmpeg was stopped by RxFFmpegInvoke.exit(). */
    abstract fun onCancel()

    /** ffmpeg failed: [message] holds its last lines on stderr. */
    abstract fun onError(message: String?)

    final override fun onNext(t: RxFFmpegProgress) = onProgress(t.progress, t.progressTime)

    final override fun onComplete() = onFinish()

    final override fun onError(t: Throwable) = if (t is CancellationException) onCancel() else onError(t.message)
}
