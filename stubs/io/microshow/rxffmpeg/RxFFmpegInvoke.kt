// Stand-in for RxFFmpeg (io.microshow.rxffmpeg), which no registry serves: it runs the command
// with Debian's ffmpeg executable and reports through RxJava 2, as the app's callers expect.
package io.microshow.rxffmpeg

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.concurrent.CancellationException
import kotlin.concurrent.thread

/** One progress report: [progress] is -1 (ffmpeg does not tell the output's length), [progressTime] is in microseconds. */
class RxFFmpegProgress(val progress: Int, val progressTime: Long)

class RxFFmpegInvoke private constructor() {
    private val running: MutableSet<Process> = Collections.synchronizedSet(HashSet())

    /** Nothing to set: ffmpeg's log is always read (its last lines are the error message). */
    @Suppress("UNUSED_PARAMETER")
    fun setDebug(debug: Boolean) {}

    /**
     * Runs [command] (its first element names the executable, "ffmpeg") on Schedulers.io(), with
     * `-hide_banner -nostdin -progress pipe:1 -nostats` inserted after it; signals arrive on the main thread.
     */
    fun runCommandRxJava(command: Array<String>): Flowable<RxFFmpegProgress> =
        Flowable.create<RxFFmpegProgress>({ execute(command, it) }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /** Stops every running ffmpeg; their subscribers get onCancel. */
    fun exit() {
        val stopped = synchronized(running) { running.toList().also { running.clear() } }
        stopped.forEach { it.destroy() }
    }

    private fun execute(command: Array<String>, emitter: FlowableEmitter<RxFFmpegProgress>) {
        val process = try {
            ProcessBuilder(listOf(command[0], "-hide_banner", "-nostdin", "-progress", "pipe:1", "-nostats") + command.drop(1)).start()
        } catch (e: Exception) {
            emitter.tryOnError(e); return
        }
        running.add(process)
        emitter.setCancellable { running.remove(process); process.destroy() }
        val lastLines = ArrayDeque<String>()
        val stderr = thread(isDaemon = true) {
            runCatching {
                process.errorStream.bufferedReader().forEachLine { line ->
                    synchronized(lastLines) { lastLines.addLast(line); if (lastLines.size > 4) lastLines.removeFirst() }
                }
            }
        }
        var code = -1
        var failure: Exception? = null
        try {
            var timeUs = 0L
            process.inputStream.bufferedReader().forEachLine { line ->
                val value = line.substringAfter('=')
                when (line.substringBefore('=')) {
                    "out_time_us" -> value.toLongOrNull()?.let { timeUs = it }
                    "progress" -> emitter.onNext(RxFFmpegProgress(-1, timeUs))
                }
            }
            code = process.waitFor()
            stderr.join()
        } catch (e: Exception) {
            failure = e
        }
        when {
            !running.remove(process) -> emitter.tryOnError(CancellationException("ffmpeg was stopped"))
            failure != null -> emitter.tryOnError(failure)
            code == 0 -> emitter.onComplete()
            else -> emitter.tryOnError(RuntimeException(synchronized(lastLines) { lastLines.joinToString("\n") }
                .ifEmpty { "ffmpeg exited with code $code" }))
        }
    }

    companion object {
        private val instance = RxFFmpegInvoke()

        fun getInstance(): RxFFmpegInvoke = instance
    }
}
