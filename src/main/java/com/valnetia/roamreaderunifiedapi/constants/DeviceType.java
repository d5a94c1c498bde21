package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Card reader models; the name is also the hardware type a reader reports in its version data.
 */
public enum DeviceType {
    RP45USB,
    RP45BT,
    RP450c,
    RP350x,
    RP750x,
    MOBY3000,
    MOBY5500,
    MOBY6500,
    MOBY8500,
    G4x,
    UNKNOWN;

    public static DeviceType getDeviceType(String hardwareType) {
        for (DeviceType type : values()) {
            if (type.name().equalsIgnoreCase(hardwareType)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
