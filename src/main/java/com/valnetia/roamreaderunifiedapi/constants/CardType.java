package com.valnetia.roamreaderunifiedapi.constants;

/**
 * How the card was read.
 */
public enum CardType {
    ContactEMV,
    ContactlessEMV,
    ContactlessMSR,
    MagneticStripe,
    Unknown
}
