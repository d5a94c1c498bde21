package com.talnorio.androidclient.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Postal address of a store or a customer; absent JSON keys stay null.
 */
data class Address(
        @SerializedName("address1") @Expose var address1: String? = null,
        @SerializedName("address2") @Expose var address2: String? = null,
        @SerializedName("city") @Expose var city: String? = null,
        @SerializedName("state") @Expose var state: String? = null,
        @SerializedName("country") @Expose var country: String? = null,
        @SerializedName("zip") @Expose var zip: String? = null
) : Serializable
