/*
 * The contract each log destination implements: write one line, and switch output to a session
 * file.
 */
package unnamed

interface LogSink {

    fun log(tag: String, msg: String, level: Int)

    fun redirectOutput(merchantId: String, sessionId: String, path: String, logString: String?)

    companion object
}
