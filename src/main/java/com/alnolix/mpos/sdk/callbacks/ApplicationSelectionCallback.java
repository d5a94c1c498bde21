package com.alnolix.mpos.sdk.callbacks;

import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;

/**
 * Returns the application the cardholder chose; null cancels the transaction.
 */
public interface ApplicationSelectionCallback {
    void done(ApplicationIdentifier selected);
}
