/*
 * Receives the response code of logging the user session off.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface LogoffCallback {
    void done(Integer responseCode);
}
