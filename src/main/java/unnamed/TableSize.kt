/*
 * Width and height pair, both zero by default, printed as Size(width, height).
 */
package unnamed

data class TableSize(
        val width: Int = 0,
        val height: Int = 0
) {
    override fun toString() = "Size(width=$width, height=$height)"
}
