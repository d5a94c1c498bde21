package com.alnolix.mpos.sdk.constants;

/**
 * Format of the unique card identifier the payment service returns.
 */
public enum UCIFormat {
    Ingenico,
    Unknown
}
