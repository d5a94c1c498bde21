package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

/**
 * Outcome of opening a reader; the transport answers 0 for success.
 */
public enum LandiDeviceStatus {
    OPEN_DEVICE_SUCCESS,
    OPEN_DEVICE_FAILED;

    public static LandiDeviceStatus getEnum(int openResult) {
        return openResult == 0 ? OPEN_DEVICE_SUCCESS : OPEN_DEVICE_FAILED;
    }
}
