package com.talnorio.androidclient.model.customer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talnorio.androidclient.model.BaseModel

import java.math.BigDecimal

/**
 * Entity for customer visit details
 */
class CustomerVisitDetails(
        @SerializedName("lifeTimeVisit")
        @Expose
        var lifeTimeVisit: Long = 0,
        @SerializedName("averageSpend")
        @Expose var averageSpend: BigDecimal = BigDecimal.ZERO,
        @SerializedName("lastSpend")
        @Expose var lastSpend: BigDecimal = BigDecimal.ZERO,
        @SerializedName("lastVisit")
        @Expose var lastVisit: Long = 0 //long- last visit date/time
) : BaseModel()
