package com.alnolix.mpos.sdk.constants;

/**
 * How the card data was captured.
 */
public enum POSEntryMode {
    ContactEMV,
    ContactlessEMV,
    ContactlessMSR,
    Keyed,
    MagStripeEMVFail,
    Swipe,
    Token,
    Unknown
}
