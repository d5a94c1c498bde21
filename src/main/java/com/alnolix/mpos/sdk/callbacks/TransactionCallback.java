package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;

import java.util.List;

/**
 * Receives the progress and the result of a payment transaction. A code of 0 means the call
 * completed; the host decision is in the response's transaction response code.
 */
public interface TransactionCallback {
    void done(Integer responseCode, TransactionResponse response);

    void updateProgress(Integer progressCode, String message);

    void applicationSelection(List<ApplicationIdentifier> applicationIdentifiers, ApplicationSelectionCallback callback);
}
