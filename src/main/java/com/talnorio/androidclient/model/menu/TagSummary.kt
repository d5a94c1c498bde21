/*
 * Gson-mapped per-type count for a tag, cloned field by field when a Tag is copied.
 */
package com.talnorio.androidclient.model.menu

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TagSummary : Serializable, Cloneable {

    @SerializedName("id")
    @Expose
    var id: Long? = null
    @SerializedName("tagType")
    @Expose
    var tagType: String? = null
    @SerializedName("total")
    @Expose
    var total: Int? = null

    /**
     * All fields are Long, String or Int, so the copy shares no mutable state; on
     * CloneNotSupportedException an empty summary comes back.
     */
    public override fun clone(): TagSummary {
        try {
            val result = super.clone() as TagSummary
            result.id = id
            result.tagType = tagType
            result.total = total
            return result
        } catch (e: CloneNotSupportedException) {
            return TagSummary()
        }
    }


}
