/*
 * Every method checks its arguments with InputParameterValidation, which rejects a null with an
 * IllegalArgumentException before anything is queued. Each method then hands a lambda calling the
 * matching NativeHelper method to the shared Runner, so when the work runs is up to Runner. The
 * class holds no state of its own. Ingenico.initialize creates the instance and release drops it,
 * so calls reach the engine only between those two. Results come back only through the given
 * callback, never as a return value.
 */
package com.alnolix.mpos.sdk;

import com.alnolix.mpos.sdk.callbacks.LoginCallback;
import com.alnolix.mpos.sdk.callbacks.LogoffCallback;
import com.alnolix.mpos.sdk.callbacks.UploadSignatureCallback;
import com.alnolix.mpos.sdk.jni.NativeHelper;
import com.alnolix.mpos.sdk.utils.InputParameterValidation;
import com.alnolix.mpos.sdk.utils.Runner;

/**
 * The user session with the payment service: log in and out, keep the session alive, and attach
 * signatures to transactions.
 */
public class User {

    public void login(final String username, final String password, final LoginCallback callback) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(username, "username cannot be null");
        InputParameterValidation.requiresNonNull(password, "password cannot be null");
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        // The lambda captures the final parameters, so the values checked above are the ones the
        // engine receives.
        Runner.getInstance().run(() -> NativeHelper.login(username, password, callback));
    }

    public void logOff(final LogoffCallback callback) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        Runner.getInstance().run(() -> NativeHelper.logOff(callback));
    }

    public void refreshUserSession(final LoginCallback callback) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        Runner.getInstance().run(() -> NativeHelper.refreshUserSession(callback));
    }

    /**
     * The signature image is a String handed unchanged to NativeHelper.uploadSignature along with
     * the transaction id.
     */
    public void uploadSignature(final String transactionId, final String signatureImage, final UploadSignatureCallback callback)
            throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(transactionId, "transactionId cannot be null");
        InputParameterValidation.requiresNonNull(signatureImage, "signature image cannot be null");
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        Runner.getInstance().run(() -> NativeHelper.uploadSignature(transactionId, signatureImage, callback));
    }
}
