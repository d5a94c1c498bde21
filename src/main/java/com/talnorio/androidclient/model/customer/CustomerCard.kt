/*
 * Gson-mapped payment card model holding a card token and its last four digits; both stay null
 * when the JSON omits them.
 */
package com.talnorio.androidclient.model.customer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talnorio.androidclient.model.BaseModel

data class CustomerCard(
        @SerializedName("token")
        @Expose var token: String? = null,
        @SerializedName("cardLast4Digit")
        @Expose var cardLast4Digit: String? = null) : BaseModel()
