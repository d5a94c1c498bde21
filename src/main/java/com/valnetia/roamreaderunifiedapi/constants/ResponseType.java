package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Which data list a card reader response carries.
 */
public enum ResponseType {
    CONTACT_ONLINE_DOL,
    CONTACT_RESPONSE_DOL,
    CONTACT_QUICK_CHIP_RESPONSE_DOL,
    CONTACTLESS_ONLINE_DOL,
    CONTACTLESS_RESPONSE_DOL,
    CONTACT_AMOUNT_DOL,
    MAGNETIC_CARD_DATA,
    LIST_OF_AIDS
}
