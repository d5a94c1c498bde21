/*
 * Gson-mapped model of one identifier attached to a customer, with its id, type, value and deleted
 * flag, each null when absent.
 */
package com.talnorio.androidclient.model.customer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talnorio.androidclient.model.BaseModel

/**
 * String values for identityType; the class itself does not limit that field to these three.
 */
const val TypeGeneric = "generic"
const val TypeCreditCard = "CreditCard"
const val TypeLoyaltyCard = "loyaltyCardNo"

data class CustomerIdentifier(
        @SerializedName("id")
        @Expose
        var identifierID: Long? = null,
        @SerializedName("identityType")
        @Expose var identityType: String? = null,
        @SerializedName("identity")
        @Expose var identifier: String? = null,
        @SerializedName("isDeleted")
        @Expose var deleted: Boolean? = null

) : BaseModel()
