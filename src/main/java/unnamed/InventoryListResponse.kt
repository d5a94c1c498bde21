/*
 * A Gson response that wraps the products array as a list of InventoryProduct, empty by default.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class InventoryListResponse(
    @Expose @SerializedName("products")
    val merchantStoreProducts: ArrayList<InventoryProduct> = ArrayList()
) : BaseResponse() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InventoryListResponse) return false

        // Compares element by element with InventoryProduct.equals, which InventoryProduct leaves
        // as reference identity.
        if (merchantStoreProducts != other.merchantStoreProducts) return false

        return true
    }

    override fun hashCode(): Int {
        return merchantStoreProducts.hashCode()
    }

    override fun toString(): String {
        return "InventoryListResponse(merchantStoreProducts=$merchantStoreProducts)"
    }
}
