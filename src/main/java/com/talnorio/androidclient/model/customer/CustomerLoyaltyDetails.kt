package com.talnorio.androidclient.model.customer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talnorio.androidclient.model.BaseModel

import java.math.BigDecimal

/**
 * Entity for customer loyalty details
 */
class CustomerLoyaltyDetails(
        @SerializedName("id")
        @Expose
        var id: Long? = null,


        @SerializedName("loyaltyName")
        @Expose
        var loyaltyName: String? = null,

        @SerializedName("redemptionValue")
        @Expose
        var redemptionValue: Long? = null,


        @SerializedName("totalRedeemedOffersPoints")
        @Expose
        var totalRedeemedOffersPoints: Long? = null,


        @SerializedName("totalPoints")
        @Expose
        var totalPoints: BigDecimal? = null,


        @SerializedName("totalRedeemedValuePoints")
        @Expose
        var totalRedeemedValuePoints: String? = null,

        @SerializedName("loyaltyAttachedDate")
        @Expose
        var loyaltyAttachedDate: String? = null,


        @SerializedName("rewardPoints")
        @Expose
        var rewardPoints: BigDecimal? = null,

        @SerializedName("loyaltyId")
        @Expose
        var loyaltyId: Long? = null,

        @SerializedName("customerId")
        @Expose
        var customerId: Long? = null,

        @SerializedName("totalVisits")
        @Expose
        var totalVisits: Long? = null,

        @SerializedName("pointsToRedeem")
        @Expose
        var pointsToRedeem: BigDecimal? = null,

        @SerializedName("visitToRedeem")
        @Expose
        var visitToRedeem: Long? = null,

        @SerializedName("totalRedeemedOffersVisits")
        @Expose
        var totalRedeemedOffersVisits: Long? = null,

        @SerializedName("totalRedeemedValueVisits")
        @Expose
        var totalRedeemedValueVisits: String? = null,


        @SerializedName("loyaltyType")
        @Expose
        var loyaltyType: String? = null,

        @SerializedName("visitCount")
        @Expose
        var visitCount: Long? = null

) : BaseModel()
