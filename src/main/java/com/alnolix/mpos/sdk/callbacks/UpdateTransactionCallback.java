/*
 * Receives the stored transaction update's code; NativeHelper always posts the not-enabled code.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface UpdateTransactionCallback {
    void done(Integer responseCode);
}
