package unnamed

import java.io.File
import java.io.FileFilter

/**
 * Parent: None.
 * Accepts .log files that don't belong to the given merchant's current session.
 */
class LogFileFilter(
        private val sessionId: String,
        private val merchantId: String) : FileFilter {

    /**
     * Passes the full path, so directory names count toward the id and .log checks.
     */
    override fun accept(file: File): Boolean {
        return LogUploader.matchesLogName(file.path,sessionId, merchantId)
    }
}
