/*
 * Receives a response code and the ids of pending transactions as strings.
 */
package com.alnolix.mpos.sdk.callbacks;

import java.util.List;

public interface GetPendingTransactionsCallback {
    void done(Integer responseCode, List<String> transactionIds);
}
