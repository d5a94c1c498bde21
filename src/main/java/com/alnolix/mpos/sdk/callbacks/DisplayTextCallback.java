/*
 * Receives the response code of a request to show text at a row and column.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface DisplayTextCallback {
    void done(Integer responseCode);
}
