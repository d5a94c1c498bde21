/*
 * Stand-in for the Epson ePOS2 SDK's discovered device (the SDK is not served).
 */
package com.epson.epos2.discovery;

public class DeviceInfo {
    private final String deviceName, ipAddress, macAddress;

    DeviceInfo(String deviceName, String ipAddress, String macAddress) {
        this.deviceName = deviceName;
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
    }

    public String getDeviceName() { return deviceName; }
    public String getIpAddress() { return ipAddress; }
    public String getMacAddress() { return macAddress; }
}
