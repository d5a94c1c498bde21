package com.talnorio.androidclient.model.merchant;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A paid feature of the merchant's plan: its type, whether it is on, the provider serving it and
 * its settings as escaped JSON text.
 */
public class PremiumFeature implements Serializable {
    @Expose
    @SerializedName("featureType")
    private String featureType;

    @Expose
    @SerializedName("isActive")
    private boolean active;

    @Expose
    @SerializedName("provider")
    private Long provider;

    @Expose
    @SerializedName("merchantId")
    private Long merchantId;

    @Expose
    @SerializedName("metaData")
    private String metaData;

    public String getFeatureType() {
        return featureType;
    }

    public boolean isActive() {
        return active;
    }

    public Long getProvider() {
        return provider == null ? 0L : provider;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public String getMetaData() {
        return metaData == null ? "" : metaData;
    }
}
