/*
 * Receives the delete's response code; NativeHelper always posts the not-enabled code.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface DeleteStoredTransactionCallback {
    void done(Integer responseCode);
}
