package unnamed

/**
 * Action that may suspend.
 */
interface SuspendAction {
    /**
     * Callable only from a coroutine or another suspend function.
     */
    suspend fun execute()
}
