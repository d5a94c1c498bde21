/*
 * Wraps a string in round brackets, so abc becomes (abc).
 */
@file:JvmName("StringWrapKt")

package unnamed

fun String.wrapParenthesis(): String {
    return "($this)"
}
