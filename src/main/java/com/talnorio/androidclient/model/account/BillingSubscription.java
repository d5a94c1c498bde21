/*
 * Holds one billing subscription record for JSON exchange through Gson: the constructor fixes
 * provider, subscription id and free-form data, while id has no setter and stays null unless Gson
 * fills it when reading.
 */
package com.talnorio.androidclient.model.account;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BillingSubscription {
    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("provider")
    private final BillingSubscriptionProvider provider;

    @Expose
    @SerializedName("subscriptionId")
    private final String subscriptionId;

    @Expose
    @SerializedName("data")
    private final JsonObject data;

    public BillingSubscription(
            BillingSubscriptionProvider provider,
            String subscriptionId,
            JsonObject data) {
        this.provider = provider;
        this.subscriptionId = subscriptionId;
        this.data = data;
    }
}
