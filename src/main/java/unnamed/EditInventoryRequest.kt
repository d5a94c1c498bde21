package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * The new quantities of a batch of products: each counted amount becomes its product's quantity.
 */
class EditInventoryRequest(@SerializedName("products") @Expose val products: List<Item>) {

    class Item(
        @SerializedName("productId") @Expose val productId: Long?,
        @SerializedName("quantity") @Expose val quantity: BigDecimal
    )

    companion object {
        fun fromProducts(list: List<StockSelectedProduct>?) =
            EditInventoryRequest(list.orEmpty().map { Item(it.product.id, it.count) })
    }
}
