/*
 * Gson-mapped link between a modifier and a product, with a position, a deletion flag and the
 * default options chosen for it.
 */
package com.talnorio.androidclient.model.menu

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ModifierAssociation : Serializable {
    @SerializedName("id")
    @Expose
    var identifier: Long? = null
    @SerializedName("modifierId")
    @Expose
    var modifierId: Long? = null
    @SerializedName("productId")
    @Expose
    var productId: Long? = null
    @SerializedName("pos")
    @Expose
    var pos: Long? = null
    @SerializedName("isDeleted")
    @Expose
    var deleted: Boolean? = null
    @SerializedName("defaultModifierOptions")
    @Expose
    private var defaultOptions: ArrayList<DefaultModifierOption>? = null

    fun setDefaultOptions(defaultOptions: ArrayList<DefaultModifierOption>?) {
        this.defaultOptions = defaultOptions
    }

    /**
     * Creates and stores an empty list on first read when none is set, so the result is never null
     * and additions to it are kept on this object.
     */
    fun getDefaultOptions(): ArrayList<DefaultModifierOption>? {
        if (defaultOptions == null) defaultOptions = ArrayList()
        return defaultOptions
    }
}
