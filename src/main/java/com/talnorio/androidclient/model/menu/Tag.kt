/*
 * A menu tag that Gson maps from JSON, shown in the register as a Type.Tag item and holding
 * per-type summaries; copies go deep through the summaries, and identity rests on tagId alone.
 */
package com.talnorio.androidclient.model.menu

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Tag : RegisterItem(), Serializable, Cloneable {

    @SerializedName("tagId")
    @Expose
    var tagId: Long? = null
    @SerializedName("name")
    @Expose
    var name: String? = null
    var nameWithOrderSequence: String? = null
    @SerializedName("tagSummary")
    @Expose
    var tagSummary: ArrayList<TagSummary>? = null
        get() {
            if (field == null) field = ArrayList()
            return field
        }

    override val type: Type
        get() = Type.Tag

    fun getSwatchColor(): Int {
        return -1
    }

    override fun clone(): Tag {
        try {
            val result = super.clone() as Tag
            result.tagId = tagId
            result.name = name
            // Each summary is cloned, so the copy's list and entries can change without touching
            // this tag.
            val clonedSummaries = ArrayList<TagSummary>()
            if (tagSummary != null)
                for (summary in tagSummary!!) {
                    clonedSummaries.add(summary.clone())
                }
            result.tagSummary = clonedSummaries
            return result
        } catch (e: CloneNotSupportedException) {
            return Tag()
        }
    }

    /**
     * Only tagId counts; two tags that both have a null tagId are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Tag)
            return false
        return other.tagId == tagId
    }

    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (tagId?.hashCode() ?: 0)
        return result
    }
}
