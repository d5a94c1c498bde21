/*
 * The kind of link a Device is reached over.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum CommunicationType {
    AudioJack,
    Bluetooth,
    Usb
}
