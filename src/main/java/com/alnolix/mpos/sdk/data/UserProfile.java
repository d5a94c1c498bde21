package com.alnolix.mpos.sdk.data;

/**
 * The signed-in user as the payment service describes it.
 */
public class UserProfile {
    public final String userName;
    public final String merchantId;
    public final boolean storeAndForwardEnabled;

    public UserProfile(String userName, String merchantId, boolean storeAndForwardEnabled) {
        this.userName = userName;
        this.merchantId = merchantId;
        this.storeAndForwardEnabled = storeAndForwardEnabled;
    }
}
