package com.alnolix.mpos.sdk.constants;

/**
 * State of a transaction recorded by the payment service.
 */
public enum TransactionStatus {
    Active,
    Voided,
    Refunded,
    Unknown
}
