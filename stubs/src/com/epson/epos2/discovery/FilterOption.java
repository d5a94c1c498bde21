/*
 * Stand-in for the Epson ePOS2 SDK's discovery filter (the SDK is not served); every configured printer passes.
 */
package com.epson.epos2.discovery;

public class FilterOption {
    private int deviceType;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
