/*
 * Base for suspending retrievers that pass each result and a cached flag to a callback; clear()
 * empties their shared expiring cache.
 */
package unnamed

abstract class DataRetriever<T : BaseRequest, R> {
    protected open val cache = ExpiringLruCache<Int, R>()
    abstract suspend fun retrieveData(request : T, forceRefresh : Boolean = false, onResult : (Result<R?>, isCached : Boolean) -> Unit)

    fun clear() {
        cache.clearAll()
    }
}
