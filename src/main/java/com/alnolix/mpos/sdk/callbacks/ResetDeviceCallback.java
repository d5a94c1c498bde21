/*
 * Receives the response code of the reader reset command, passed through readerCommand.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface ResetDeviceCallback {
    void done(Integer responseCode);
}
