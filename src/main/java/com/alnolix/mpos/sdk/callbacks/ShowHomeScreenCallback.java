/*
 * Receives the response code of the command returning the reader to its home screen.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface ShowHomeScreenCallback {
    void done(Integer responseCode);
}
