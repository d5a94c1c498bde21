/*
 * Receives a response code and one stored summary, which NativeHelper sends as null.
 */
package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.data.StoredTransactionSummary;

public interface GetStoredTransactionCallback {
    void done(Integer responseCode, StoredTransactionSummary transaction);
}
