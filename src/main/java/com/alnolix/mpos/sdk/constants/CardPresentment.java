package com.alnolix.mpos.sdk.constants;

/**
 * Whether the card was present at the transaction.
 */
public enum CardPresentment {
    Present,
    NotPresent,
    Unknown
}
