/*
 * Receives a response code and the firmware package's version string.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface GetFirmwarePackageInfoCallback {
    void done(Integer responseCode, String firmwareVersion);
}
