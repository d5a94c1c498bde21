/*
 * Receives a response code and the reader's battery level as an Integer.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface GetBatteryLevelCallback {
    void done(Integer responseCode, Integer batteryLevel);
}
