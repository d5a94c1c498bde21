package com.alnolix.mpos.sdk.constants;

/**
 * Who entered the card data.
 */
public enum POSEntrySource {
    Cardholder,
    Merchant,
    Unknown
}
