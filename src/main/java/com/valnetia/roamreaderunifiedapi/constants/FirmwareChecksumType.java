/*
 * Which part of the firmware a checksum covers.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum FirmwareChecksumType {
    Overall,
    StaticSoftware,
    DynamicConfiguration
}
