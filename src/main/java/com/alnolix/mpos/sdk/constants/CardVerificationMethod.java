package com.alnolix.mpos.sdk.constants;

/**
 * How the cardholder was verified.
 */
public enum CardVerificationMethod {
    Pin,
    Signature,
    PinAndSignature,
    None
}
