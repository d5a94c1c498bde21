/*
 * Gson-mapped enablement setting for one menu category within a discount; isEnabled is held as an
 * Int, and every field may be null.
 */
package com.talnorio.androidclient.model.menu

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DiscountCategorySetting(
        @SerializedName("categoryId")
        @Expose
        var categoryId: Long?,
        @SerializedName("isEnabled")
        @Expose
        var isEnabled: Int?,
        @SerializedName("settingType")
        @Expose
        var settingType: String?) : Serializable
