/*
 * Receives the response code after waiting for the card to leave the reader.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface WaitForCardRemovalCallback {
    void done(Integer responseCode);
}
