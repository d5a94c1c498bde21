package com.talnorio.androidclient.model.customer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talnorio.androidclient.model.BaseModel

import java.math.BigDecimal

/**
 * Entity for customer account balance
 */
class CustomerHouseAccount(
        @SerializedName("balance")
        @Expose var balance: BigDecimal = BigDecimal.ZERO,
        @SerializedName("allowNegativeBalance")
        @Expose var allowNegativeBalance: Boolean = false) : BaseModel()
