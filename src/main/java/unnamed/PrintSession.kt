/*
 * Contract for a print session, which exposes a receipt builder, prints suspendable sections,
 * records a result, and finishes or flushes.
 */
package unnamed

interface PrintSession {
    val result: Any?

    val layout: ReceiptBuilder

    fun onResult(result: Any?)

    suspend fun printSection(section: SuspendAction)

    suspend fun hasMore(): Boolean

    suspend fun finish()

    suspend fun flush()
}
