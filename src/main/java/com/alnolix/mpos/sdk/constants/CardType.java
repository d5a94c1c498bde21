package com.alnolix.mpos.sdk.constants;

/**
 * Card brand, read from the card number.
 */
public enum CardType {
    AMEX,
    VISA,
    MasterCard,
    Maestro,
    Discover,
    Diners,
    JCB,
    Unknown
}
