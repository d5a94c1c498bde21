/*
 * Receives the response code of the reader command that configures the beeps.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface ConfigureBeepCallback {
    void done(Integer responseCode);
}
