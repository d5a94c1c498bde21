/*
 * Gson-mapped bundle entry pointing at a product or a tag, with a quantity and a deletion flag,
 * copyable through clone.
 */
package com.talnorio.androidclient.model.menu

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.math.BigDecimal

class BundleItem : Serializable, Cloneable {

    @SerializedName("productId")
    @Expose
    var productId: Long? = null

    @SerializedName("tagId")
    @Expose
    var tagId: Long? = null

    @SerializedName("quantity")
    @Expose
    var quantity: BigDecimal? = null
    @SerializedName("isDeleted")
    @Expose
    var isDeleted: Boolean? = null

    /**
     * True only for a positive productId; null, zero or negative ids do not count as products.
     */
    val isProduct: Boolean
        get() = productId != null && productId!! > 0

    fun pasteTo(copy: BundleItem) {
        copy.productId = productId
        copy.tagId = tagId
        copy.quantity = quantity
        copy.isDeleted = isDeleted
    }

    /**
     * The fallback on CloneNotSupportedException is a new item with all fields null, not a copy.
     */
    public override fun clone(): BundleItem {
        try {
            val item = super.clone() as BundleItem
            pasteTo(item)
            return item
        } catch (e: CloneNotSupportedException) {
            return BundleItem()
        }

    }

}
