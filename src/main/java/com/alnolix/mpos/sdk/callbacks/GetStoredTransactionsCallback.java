/*
 * Receives a response code and stored transaction summaries; NativeHelper sends an empty list
 * while store and forward is off.
 */
package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.data.StoredTransactionSummary;

import java.util.List;

public interface GetStoredTransactionsCallback {
    void done(Integer responseCode, List<StoredTransactionSummary> transactions);
}
