/*
 * Receives the offline login code; NativeHelper always posts the store-and-forward-not-enabled
 * code.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface LoginOfflineCallback {
    void done(Integer responseCode);
}
