/*
 * Options for collectKeyedCardData on KeyPadControl, naming which data and entry methods apply.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum KeyedData {
    AllDataSwipeOrKeyed,
    ExceptCVVSwipeOrKeyed,
    ExceptCVVChipOrSwipeOrKeyed,
    OnlyCVV,
    OnlyCVVFourDigitsAllowed,
    AllDataKeyedOnly,
    ExceptCVVKeyedOnly
}
