/*
 * One inventory log entry as Gson deserializes it: the action and sub-action on a product, the
 * quantities before and after along with the change, who made it, and timestamps kept as raw
 * strings. Fields start at defaults and Gson fills them, so the class takes no constructor
 * parameters. Only some fields are public. Equality and hashing cover every field, including the
 * nested product.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talnorio.androidclient.model.menu.Product

class InventoryLogItem {
    /**
     * A raw action code that can be passed to InventoryAction.getLabel for display text.
     */
    @Expose @SerializedName("action") val action: String? = null
    @Expose @SerializedName("id") private val identifier = 0L
    @Expose @SerializedName("productId") private val productId = 0L
    @Expose @SerializedName("entityId") val entityId = 0L
    @Expose @SerializedName("entityType") private val entityType: String? = null
    @Expose @SerializedName("subAction") private val actionDetails: String? = null
    @Expose @SerializedName("createdUsername") val employeeFullName: String? = null
    @Expose @SerializedName("userFirstName") private val employeeFirstName: String? = null
    @Expose @SerializedName("userLastName") private val employeeLastName: String? = null
    /**
     * The quantities are doubles read as sent; quantityChange is stored separately and is never
     * recomputed from beforeQty and afterQty here.
     */
    @Expose @SerializedName("beforeQty") val quantityStart = 0.0
    @Expose @SerializedName("afterQty") val quantityEnd = 0.0
    @Expose @SerializedName("qtyChange") val quantityChange = 0.0
    /**
     * Both timestamps are kept as unparsed text.
     */
    @Expose @SerializedName("createdOn") val dateCreated: String? = null
    @Expose @SerializedName("modifiedOn") val dateModified: String? = null
    @Expose @SerializedName("product") private val product: Product? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InventoryLogItem) return false

        if (identifier != other.identifier) return false
        if (productId != other.productId) return false
        if (entityId != other.entityId) return false
        if (entityType != other.entityType) return false
        if (action != other.action) return false
        if (actionDetails != other.actionDetails) return false
        if (employeeFullName != other.employeeFullName) return false
        if (employeeFirstName != other.employeeFirstName) return false
        if (employeeLastName != other.employeeLastName) return false
        // compareTo treats two NaN values as equal and 0.0 and -0.0 as different, which matches
        // Double.hashCode below, so equal items hash alike.
        if (quantityStart.compareTo(other.quantityStart) != 0) return false
        if (quantityEnd.compareTo(other.quantityEnd) != 0) return false
        if (quantityChange.compareTo(other.quantityChange) != 0) return false
        if (dateCreated != other.dateCreated) return false
        if (dateModified != other.dateModified) return false
        if (product != other.product) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds each field in the same order as equals with the multiplier 31, counting null as 0;
        // Long and Double hashes come from their bit patterns.
        var result = identifier.hashCode()
        result = 31 * result + productId.hashCode()
        result = 31 * result + entityId.hashCode()
        result = 31 * result + (entityType?.hashCode() ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        result = 31 * result + (actionDetails?.hashCode() ?: 0)
        result = 31 * result + (employeeFullName?.hashCode() ?: 0)
        result = 31 * result + (employeeFirstName?.hashCode() ?: 0)
        result = 31 * result + (employeeLastName?.hashCode() ?: 0)
        result = 31 * result + quantityStart.hashCode()
        result = 31 * result + quantityEnd.hashCode()
        result = 31 * result + quantityChange.hashCode()
        result = 31 * result + (dateCreated?.hashCode() ?: 0)
        result = 31 * result + (dateModified?.hashCode() ?: 0)
        result = 31 * result + (product?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "InventoryLogItem(identifier=$identifier, productId=$productId, entityId=$entityId, entityType=$entityType, action=$action, actionDetails=$actionDetails, employeeFullName=$employeeFullName, employeeFirstName=$employeeFirstName, employeeLastName=$employeeLastName, quantityStart=$quantityStart, quantityEnd=$quantityEnd, quantityChange=$quantityChange, dateCreated=$dateCreated, dateModified=$dateModified, product=$product)"
    }
}
