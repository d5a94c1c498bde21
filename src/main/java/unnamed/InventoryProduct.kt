/*
 * A Serializable inventory product record that Gson fills from JSON, with money as BigDecimal and
 * the nested store products and tax settings as lists. Only id and quantity can be read from
 * outside; the other fields are private and serve only serialization. The class keeps reference
 * equality.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talnorio.androidclient.model.menu.Product
import com.talnorio.androidclient.model.tax.TaxSetting
import java.math.BigDecimal

class InventoryProduct : java.io.Serializable {
    @Expose @SerializedName("id") val id = 0L
    @Expose @SerializedName("categoryType") private val categoryType = ""
    @Expose @SerializedName("cost") private val cost = BigDecimal.ZERO
    @Expose @SerializedName("item") private val item = ""
    @Expose @SerializedName("merchantStoreProducts") private val products = ArrayList<Product>()
    @Expose @SerializedName("name") private val name = ""
    @Expose @SerializedName("optionIds") private val optionIds = ""
    @Expose @SerializedName("partNo") private val partNo = ""
    @Expose @SerializedName("price") private val price = BigDecimal.ZERO
    /**
     * Stays REGULAR when the JSON has no productType, because the no-argument constructor runs
     * this initializer.
     */
    @Expose @SerializedName("productType") private val productType = "REGULAR"
    @Expose @SerializedName("quantity") val quantity = BigDecimal.ZERO
    @Expose @SerializedName("skuNumber") private val skuNumber = ""
    @Expose @SerializedName("taxSettings") private val taxSettings = ArrayList<TaxSetting>()
}
