/*
 * Keeps at most maxSize values, evicting the least recently touched one. On read, it removes an
 * entry once isExpired judges its put time against timeout. An expired entry stays until it is
 * read or evicted. Every method locks this cache instance.
 */
package unnamed

/**
 * A least-recently-used cache whose entries also lapse timeout milliseconds after they were put.
 */
class ExpiringLruCache<K, V>(private val maxSize: Int = 50, private val timeout: Long = 5 * 60 * 1000L) {

    private class Stamped<V>(val value: V, val timestamp: Long)

    /**
     * The true flag orders entries by access, so each get moves its key last. A put that makes 51
     * entries at the default size evicts the least recently touched key.
     */
    private val entries = object : LinkedHashMap<K, Stamped<V>>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, Stamped<V>>?) = size > maxSize
    }

    @Synchronized
    operator fun get(key: K): V? {
        val entry = entries[key] ?: return null
        if (isExpired(entry.timestamp, timeout)) {
            entries.remove(key)
            return null
        }
        return entry.value
    }

    @Synchronized
    operator fun set(key: K, value: V) {
        entries[key] = Stamped(value, System.currentTimeMillis())
    }

    @Synchronized
    fun remove(key: K): V? = entries.remove(key)?.value

    @Synchronized
    fun clearAll() = entries.clear()
}
