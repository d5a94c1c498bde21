/*
 * Small collection helpers: copying into an ArrayList, finding an index, turning a string map into
 * a JSONObject, nulling map values and building a keyed LongSparseArray.
 */
package unnamed

import androidx.collection.LongSparseArray
import org.json.JSONObject

fun <T> List<T>.toArrayList(): ArrayList<T> {
    return ArrayList<T>().also { it.addAll(this) }
}

inline fun <reified T> Array<T>.findIndex(predicate: (T) -> Boolean): Int {
    return this.indexOfFirst(predicate)
}

/**
 * Counts elements in iteration order and returns -1 when nothing matches.
 */
inline fun <reified T> Collection<T>.findIndex(predicate: (T) -> Boolean): Int {
    var index = 0

    forEach {
        if (predicate(it))
            return index

        index++
    }

    return -1
}

fun HashMap<String, String>.toJson(): JSONObject {
    return JSONObject().also { json ->
        this.forEach {
            json.put(it.key, it.value)
        }
    }
}

fun <T> HashMap<T, T?>.clearValues() {
    this.forEach {
        this[it.key] = null
    }
}

/**
 * When two items produce the same key, the later item wins.
 */
fun <T> List<T>.toLongSparseArray(keyGenerator: (T) -> Long): LongSparseArray<T> {
    return LongSparseArray<T>().also { map ->
        forEach { value ->
            map.put(keyGenerator.invoke(value), value)
        }
    }
}
