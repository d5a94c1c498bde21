/*
 * Sends log lines to Android logcat at the matching priority, with unknown levels going through
 * Log.wtf. redirectOutput appends logString to an app-private file named after the merchant and
 * session. It then clears logcat and starts a logcat process that writes to a file of the same
 * name under path. IO failures are logged and otherwise ignored.
 */
package unnamed

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal class LogcatLogger(private val context: Context) : LogSink {

    override fun log(tag: String, msg: String, level: Int) {
        when (level) {
            Log.VERBOSE -> Log.v(tag, msg)
            Log.DEBUG -> Log.d(tag, msg)
            Log.INFO -> Log.i(tag, msg)
            Log.WARN -> Log.w(tag, msg)
            Log.ERROR -> Log.e(tag, msg)
            else -> Log.wtf(tag, msg)
        }
    }

    override fun redirectOutput(merchantId: String, sessionId: String, path: String, logString: String?) {
        // For merchant "12" and session "ab" this gives "12_ab.log", without the "_tlc" suffix
        // used by the file sink.
        val filename = merchantId + "_" + sessionId + ".log"
        var outputStream: FileOutputStream? = null
        try {
            outputStream = context.openFileOutput(filename, Context.MODE_APPEND)
            logString?.toByteArray()?.let {
                // Reaching this line means openFileOutput returned without throwing, so the stream
                // is set.
                outputStream!!.write(it)
            }
        } catch (e1: IOException) {
            ExceptionLogger.logException(e1)
        } finally {
            try {
                outputStream?.close()
            } catch (e1: IOException) {
                ExceptionLogger.logException(e1)
            }
        }
        val f = File("$path/$filename")
        try {
            // Clearing comes first, so the logcat -f process started next does not copy earlier
            // buffered lines into f.
            Runtime.getRuntime().exec("logcat -c")
            Runtime.getRuntime().exec("logcat -f $f")
        } catch (e1: IOException) {
            ExceptionLogger.logException(e1)
        }
    }

}
