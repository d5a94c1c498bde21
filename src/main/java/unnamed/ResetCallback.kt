/*
 * Reports a finished printer reset to PrintManager as a failure, so the job is retried.
 */
package unnamed

class ResetCallback : SuspendAction {
    override suspend fun execute() {
        Logger.debug("Print issue: onResetCompleted.")
        PrintManager.onError(java.lang.IllegalStateException("onResetCompleted"))
    }
}
