package com.talnorio.androidclient.model.payment;

/**
 * Cardholder verification rules of EMV (Book 3, CVM list): the method code of a CVM, bits 1 to 6
 * of its first byte.
 */
public class CVRule {
    public enum Rule {
        FAIL_PROCESSING,
        PLAINTEXT_PIN_VERIFIED_BY_ICC,
        ENCIPHERED_PIN_VERIFIED_ONLINE,
        PLAINTEXT_PIN_VERIFIED_BY_ICC_AND_SIGNATURE_ON_PAPER,
        ENCIPHERED_PIN_VERIFIED_BY_ICC,
        ENCIPHERED_PIN_VERIFIED_BY_ICC_AND_SIGNATURE_ON_PAPER,
        SIGNATURE_ON_PAPER,
        NO_CVM_REQUIRED,
        RESERVED_FOR_USE_BY_THE_INDIVIDUAL_PAYMENT_SYSTEMS,
        RESERVED_FOR_USE_BY_THE_ISSUER,
        RFU
    }
}
