/*
 * A Gson request body of inventory list filters, with value equality and a string form that uses
 * the JSON key names.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The defaults are trackedInventoryOnly true, isLowInventory false, supplierId 0 and searchString
 * null, so two no-argument instances are equal.
 */
class InventoryListRequest(
    @Expose @SerializedName("trackedInventoryOnly") private val trackedOnly: Boolean = true,
    @Expose @SerializedName("isLowInventory") private val lowInventoryOnly: Boolean = false,
    @Expose @SerializedName("supplierId") private val supplierId: Int = 0,
    @Expose @SerializedName("searchString") private val searchString: String? = null
) : BaseRequest() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InventoryListRequest) return false

        if (trackedOnly != other.trackedOnly) return false
        if (lowInventoryOnly != other.lowInventoryOnly) return false
        if (supplierId != other.supplierId) return false
        if (searchString != other.searchString) return false

        return true
    }

    override fun hashCode(): Int {
        // Booleans become 1 or 0 before mixing with the multiplier 31; for example, the defaults
        // give ((1*31+0)*31+0)*31+0 = 29791.
        var result = if (trackedOnly) 1 else 0
        result = 31 * result + (if (lowInventoryOnly) 1 else 0)
        result = 31 * result + supplierId
        result = 31 * result + (searchString?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "InventoryListRequest(trackedInventoryOnly=$trackedOnly, isLowInventory=$lowInventoryOnly, supplierId=$supplierId, searchString=$searchString)"
    }
}
