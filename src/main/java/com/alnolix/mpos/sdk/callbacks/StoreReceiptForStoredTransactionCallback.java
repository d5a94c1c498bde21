/*
 * Receives a response code; NativeHelper always posts the store-and-forward-not-enabled code.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface StoreReceiptForStoredTransactionCallback {
    void done(Integer responseCode);
}
