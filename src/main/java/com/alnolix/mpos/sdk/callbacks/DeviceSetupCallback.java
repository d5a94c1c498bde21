/*
 * Receives the response code when reader setup ends, with no progress reports.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface DeviceSetupCallback {
    void done(Integer responseCode);
}
