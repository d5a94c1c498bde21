/*
 * Four immutable strings with plain getters; none is checked, so any of them may be null.
 */
package com.valnetia.roamreaderunifiedapi.data;

/**
 * What a reader reports about itself in answer to ReadVersion.
 */
public class ReaderVersionInfo {
    /**
     * Passing this to DeviceType.getDeviceType gives the model while ignoring case, e.g. "rp450C"
     * gives RP450c, and gives UNKNOWN when nothing matches.
     */
    public final String hardwareType;
    public final String firmwareVersion;
    public final String serialNumber;
    public final String bluetoothMacAddress;

    public ReaderVersionInfo(String hardwareType, String firmwareVersion, String serialNumber, String bluetoothMacAddress) {
        this.hardwareType = hardwareType;
        this.firmwareVersion = firmwareVersion;
        this.serialNumber = serialNumber;
        this.bluetoothMacAddress = bluetoothMacAddress;
    }

    public String getHardwareType() {
        return hardwareType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getBluetoothMacAddress() {
        return bluetoothMacAddress;
    }
}
