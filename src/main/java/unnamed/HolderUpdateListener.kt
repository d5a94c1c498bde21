package unnamed

import java.math.BigDecimal

/**
 * Told by a row when the amount entered in it changes.
 */
interface HolderUpdateListener<T> {
    fun updated(holder: BaseViewHolder<T>, position: Int, value: BigDecimal)
}
