/*
 * A Gson response that holds the inventoryLogs array as InventoryLogItem entries, empty when built
 * without arguments.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class InventoryLogResponse(
    @Expose @SerializedName("inventoryLogs")
    val logs: ArrayList<InventoryLogItem> = ArrayList()
) : BaseResponse() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InventoryLogResponse) return false

        // Compares element by element, so it uses InventoryLogItem's field-by-field equals.
        if (logs != other.logs) return false

        return true
    }

    override fun hashCode(): Int {
        return logs.hashCode()
    }

    override fun toString(): String {
        return "InventoryItemResponse(logs=$logs)"
    }
}
