package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.constants.TransactionType;

import java.util.List;

/**
 * Asked which of the offered types to run, once the card is read.
 */
public interface TransactionTypeSelectionCallback {
    TransactionType select(List<TransactionType> types);
}
