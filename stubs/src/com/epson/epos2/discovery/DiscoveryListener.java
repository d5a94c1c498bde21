/*
 * Stand-in for the Epson ePOS2 SDK's discovery listener (the SDK is not served).
 */
package com.epson.epos2.discovery;

public interface DiscoveryListener {
    void onDiscovery(DeviceInfo deviceInfo);
}
