package unnamed

/**
 * Wraps a function reference or anonymous function in a Runnable.
 */
class FunctionRunnable2(private val function: () -> Any) : Runnable {
    override fun run() {
        // The function's return value is discarded.
        function()
    }
}
