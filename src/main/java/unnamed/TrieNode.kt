/*
 * Trie node whose 36 child slots, indexed like charToIndex (0-25 letters, 26-35 digits), hold its
 * children; isEnd marks a stored word ending here.
 */
package unnamed

import java.util.Arrays

class TrieNode(val arr: Array<TrieNode?> = arrayOfNulls(36),//for all letters and digits
               var isEnd: Boolean = false) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TrieNode

        // Arrays.equals calls each child's equals, so comparison and hash recurse through the
        // whole subtree.
        if (!Arrays.equals(arr, other.arr)) return false
        if (isEnd != other.isEnd) return false

        return true
    }

    override fun hashCode(): Int {
        var result = Arrays.hashCode(arr)
        result = 31 * result + isEnd.hashCode()
        return result
    }

    override fun toString(): String {
        return "TrieNode(arr=${Arrays.toString(arr)}, isEnd=$isEnd)"
    }
}
