/*
 * Callback interface that receives a selected DateRange.
 */
package unnamed

import io.reactivex.Single

interface DateRangeListener {
    fun onRangeSelected(range: DateRange)
}
