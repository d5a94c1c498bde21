/*
 * A request body naming products and a date-time window, which Gson serializes under the
 * productId, startDate and endDate keys. The factory formats both Dates into strings once, so
 * instances hold only text. Value equality compares the id array by content.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talnorio.androidclient.model.menu.Product
import java.util.Arrays
import java.util.Date
import unnamed.DateFormats as DateUtil

class InventoryItemRequest(
    @Expose @SerializedName("productId") val productIds: Array<Long>,
    @Expose @SerializedName("startDate") private val startDate: String,
    @Expose @SerializedName("endDate") private val endDate: String
) : BaseRequest() {
    companion object InventoryItemRequestFactory {
        /**
         * Builds a single-product request; both dates are formatted by
         * DateUtil.formatDateTime.
         */
        fun create(product: Product, startDate: Date, endDate: Date): InventoryItemRequest {
            // Wraps the single product id in an array, the type the productId field sends.
            val ids = arrayOf(product.id)
            val start = DateUtil.formatDateTime(startDate)
            val end = DateUtil.formatDateTime(endDate)

            return InventoryItemRequest(ids, start, end)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as InventoryItemRequest

        // Arrays use identity for equals, so a content comparison is needed for two requests with
        // the same ids to match.
        if (!productIds.contentEquals(other.productIds)) return false
        if (startDate != other.startDate) return false
        if (endDate != other.endDate) return false

        return true
    }

    override fun hashCode(): Int {
        // contentHashCode keeps the hash consistent with the content-based equals above.
        var result = productIds.contentHashCode()
        result = 31 * result + startDate.hashCode()
        result = 31 * result + endDate.hashCode()
        return result
    }

    override fun toString(): String {
        return "InventoryItemRequest(productId=${Arrays.toString(productIds)}, startDate=$startDate, endDate=$endDate)"
    }
}
