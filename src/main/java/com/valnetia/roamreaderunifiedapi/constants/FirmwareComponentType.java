/*
 * Firmware parts, named the same as the checksum types.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum FirmwareComponentType {
    Overall,
    StaticSoftware,
    DynamicConfiguration
}
