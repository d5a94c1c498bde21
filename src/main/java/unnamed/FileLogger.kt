/*
 * Writes log lines to a per-session file without blocking callers. log formats each line with a
 * timestamp, thread label and level letter on one background thread, then queues it. A loop on
 * that same thread empties the queue into currentFile every 500 ms. redirectOutput chooses the
 * file, so lines drained before it is first called are discarded.
 */
package unnamed

import android.content.Context
import android.os.Looper
import android.util.Log
import unnamed.Logger.debug
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class FileLogger(private val context: Context) : LogSink {
    private var currentFile: File? = null
    /**
     * All formatting and draining run on this single thread, so the non-thread-safe
     * SimpleDateFormat is never used concurrently.
     */
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val queue = LinkedBlockingQueue<String>()
    private val dateFormat = SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS", Locale.US)
    private val mainThreadId: Long

    init {
        // Flush queued lines to the current file every 500 ms
        GlobalScope.launch(dispatcher) {
            while (true) {
                delay(500)
                if (queue.isNotEmpty()) {
                    drainQueue()
                }
            }
        }
        // The main thread id is captured once so that log can mark UI-thread lines.
        mainThreadId = Looper.getMainLooper().thread.id
    }

    @Synchronized
    override fun redirectOutput(merchantId: String, sessionId: String, path: String, logString: String?) {
        // For merchant "12" and session "ab" the file is "12_ab_tlc.log" inside path; an existing
        // file is appended to, not replaced.
        val filename = merchantId + "_" + sessionId + "_tlc.log"
        debug("Redirecting to $filename")
        val f = File("$path/$filename")
        if (!f.exists()) {
            f.createNewFile()
        }
        this.currentFile = f
        f.appendText(logString + "\n")
    }

    /**
     * This shares the object lock with redirectOutput, so the target file cannot change partway
     * through a drain.
     */
    @Synchronized
    private fun drainQueue() {
        val moments: ArrayList<String> = ArrayList(queue.size)
        while (!queue.isEmpty()) {
            queue.poll()?.also {
                moments.add(it)
            }
        }
        appendLines(moments)
    }

    private fun appendLines(lines: ArrayList<String>) {
        lines.forEach {
            currentFile?.appendText(it + "\n")
        }
    }


    @Synchronized
    fun add(msg: String) {
        queue.offer(msg)
    }

    override fun log(tag: String, msg: String, level: Int) {
        // The id is read on the caller's thread; inside the coroutine it would always be the
        // executor's.
        val threadId = Thread.currentThread().id
        GlobalScope.launch(dispatcher) {
            val date = dateFormat.format(Date())
            add("$date [${threadLabel(mainThreadId == threadId, threadId)}] [${level.toLevelChar()}] $tag: $msg")
        }
    }

    /**
     * Both labels are five characters wide, for example thread 42 gives "00042", which keeps the
     * columns aligned.
     */
    private fun threadLabel(isMainThread: Boolean, threadId: Long) = when (isMainThread) {
        true -> "  UI "
        else -> String.format("%05d", threadId)
    }

    /**
     * Any level outside VERBOSE to ERROR is shown as 'X'.
     */
    private fun Int.toLevelChar(): Char = when (this) {
        Log.VERBOSE -> 'V'
        Log.DEBUG -> 'D'
        Log.INFO -> 'I'
        Log.WARN -> 'W'
        Log.ERROR -> 'E'
        else -> 'X'
    }
}
