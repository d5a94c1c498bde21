package unnamed

/**
 * Who asks for a print session: the callback that hears how its job ends. Unless told otherwise it
 * is the print queue, which retries failed jobs.
 */
typealias FeatureRequest = PrintCallback

val PrintCallback.Companion.PrintManager: PrintCallback
    get() = unnamed.PrintManager
