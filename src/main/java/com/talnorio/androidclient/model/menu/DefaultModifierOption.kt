/*
 * Gson-mapped default choice of a modifier option with a quantity, compared by modifierOptionId
 * alone.
 */
package com.talnorio.androidclient.model.menu

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.math.BigDecimal

class DefaultModifierOption : Serializable {

    @SerializedName("id")
    @Expose
    var id: Long? = null

    @SerializedName("modifierOptionId")
    @Expose
    var modifierOptionId: Long? = null

    @SerializedName("quantity")
    @Expose
    var quantity: BigDecimal? = null

    /**
     * id and quantity are ignored; with a null modifierOptionId the option equals nothing, not
     * even itself.
     */
    override fun equals(other: Any?): Boolean {
        return modifierOptionId != null && other is DefaultModifierOption && other.modifierOptionId == modifierOptionId
    }

    /**
     * Just the hash of modifierOptionId, or 0 when it is null.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (modifierOptionId?.hashCode() ?: 0)
        return result
    }
}
