/*
 * Receives a response code and whether the reader still requires setup.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface CheckDeviceSetupCallback {
    void done(Integer responseCode, Boolean setupRequired);
}
