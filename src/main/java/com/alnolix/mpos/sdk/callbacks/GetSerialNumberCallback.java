/*
 * Receives a response code and the reader's serial number as a string.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface GetSerialNumberCallback {
    void done(Integer responseCode, String serialNumber);
}
