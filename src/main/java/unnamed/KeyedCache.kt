package unnamed

/**
 * A prefix index over one key of its items, made by keyGenerator.
 */
internal class KeyedCache<T>(val keyGenerator: (T) -> String) : PrefixSearchIndex<T>()
