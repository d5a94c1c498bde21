package com.alnolix.mpos.sdk;

import android.content.Context;

import com.alnolix.mpos.sdk.jni.NativeHelper;
import com.alnolix.mpos.sdk.utils.InputParameterValidation;

/**
 * Entry point of the SDK: set it up with the payment service's address and the app's API key, then
 * use its device, payment and user parts. The user part exists from initialize until release.
 */
public class Ingenico {
    private static final Ingenico instance = new Ingenico();

    private final PaymentDevice device = new PaymentDevice();
    private final Payment payment = new Payment();
    private User user;

    public static Ingenico getInstance() {
        return instance;
    }

    public void initialize(Context context, String serverUrl, String apiKey, String appVersion) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(context, "context cannot be null");
        InputParameterValidation.requiresNonNull(serverUrl, "server url cannot be null");
        InputParameterValidation.requiresNonNull(apiKey, "api key cannot be null");
        NativeHelper.initialize(context, serverUrl, apiKey, appVersion);
        user = new User();
    }

    public void setLogging(boolean enabled) {
        NativeHelper.setLogging(enabled);
    }

    public void release() {
        NativeHelper.release();
        user = null;
    }

    public String getServerUrl() {
        return NativeHelper.getServerUrl();
    }

    public PaymentDevice device() {
        return device;
    }

    public Payment payment() {
        return payment;
    }

    public User user() {
        return user;
    }
}
