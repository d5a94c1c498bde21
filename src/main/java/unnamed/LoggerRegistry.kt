/*
 * A single entry point for logging that passes each call on to a logcat sink and a file sink.
 * setContext must be called before the first log or redirect, because the sinks are built lazily
 * from that context.
 */
package unnamed

import android.app.Application
import unnamed.ThreadUtil.logIfMainThread

object LoggerRegistry : LogSink {
    private lateinit var context: Application
    /**
     * The list is built on first use, which creates the FileLogger's background flush loop at that
     * point.
     */
    private val loggers: ArrayList<LogSink> by lazy {
        ArrayList<LogSink>().apply {
            add(LogcatLogger(context))
            add(FileLogger(context))
        }
    }

    fun setContext(c: Application) {
        this.context = c
    }

    override fun log(tag: String, msg: String, level: Int) {
        loggers.forEach {
            it.log(tag, msg, level)
        }
    }

    override fun redirectOutput(merchantId: String, sessionId: String, path: String, logString: String?) {
        logIfMainThread()
        loggers.forEach {
            it.redirectOutput(merchantId, sessionId, path, logString)
        }
    }
}
