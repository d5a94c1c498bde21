/*
 * Receives one response code for the request to reverse all pending transactions.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface ReversePendingTransactionCallback {
    void done(Integer responseCode);
}
