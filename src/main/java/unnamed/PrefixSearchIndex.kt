/*
 * Keeps each value under its normalized key twice: as a path of TrieNode slots and in a map from
 * full key to value. search walks to the node for the normalized query, then collects complete
 * keys below it depth-first, and maps them back to values. clear resets both structures together,
 * so they always hold the same keys.
 */
package unnamed

// Trie over normalized keys; finds stored values whose key starts with a query
internal open class PrefixSearchIndex<T> {
    private var root: TrieNode = TrieNode()
    private val valuesByKey: HashMap<String, T> = HashMap()


    fun put(value: T, keyGenerator: (value: T) -> String) {
        val key = keyGenerator(value).normalize()
        // A key that normalizes the same as an earlier one replaces that value and reuses its trie
        // path.
        valuesByKey[key] = value
        var current: TrieNode = root
        for (element in key) {
            val index = element.charToIndex()
            var indexNode = current.arr[index]
            if (indexNode == null) {
                indexNode = TrieNode()
                current.arr[index] = indexNode
            }
            current = indexNode
        }
        current.isEnd = true
    }

    private fun findNode(key: String): TrieNode? {
        var element: TrieNode = root
        for (charIndex in key) {
            val currentIndex = charIndex.charToIndex()
            element = element.arr[currentIndex] ?: return null
        }
        // An empty normalized query never leaves root, so it yields null and search returns an
        // empty list.
        return if (element === root) return null else element
    }

    fun clear() {
        root = TrieNode()
        valuesByKey.clear()
    }

    fun search(value: String, max: Int = 20): List<T> {
        if (max > 50) throw IllegalArgumentException("Max must be less than 50")

        val query = value.normalize()
        val founds = arrayListOf<String>()
        findNode(query)?.apply {
            collectKeys(query, this, founds, max)
        } ?: return emptyList()

        // The `!!` holds because put stored every key in the trie in valuesByKey.
        return founds.map { valuesByKey[it]!! }
    }

    private fun collectKeys(
        value: String,
        parent: TrieNode?,
        candidates: ArrayList<String>,
        max: Int
    ) {
        // Output order is depth-first by slot: for keys "ab", "abc" and "a1" with query "a", the
        // result is "ab", "abc", "a1".
        if (candidates.size == max || parent == null) {
            return
        }
        if (parent.isEnd) {
            candidates.add(value)
        }
        var index = 0
        parent.arr.forEach { child ->
            collectKeys(value + index.indexToChar(), child, candidates, max)
            index += 1
        }
    }
}
