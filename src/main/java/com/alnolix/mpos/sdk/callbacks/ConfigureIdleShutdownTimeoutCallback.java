/*
 * Receives the response code of the reader command setting the idle shutdown time.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface ConfigureIdleShutdownTimeoutCallback {
    void done(Integer responseCode);
}
