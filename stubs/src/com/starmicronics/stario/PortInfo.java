/*
 * Stand-in for the Star StarIO SDK's search result (the SDK is not served).
 */
package com.starmicronics.stario;

public class PortInfo {
    private final String portName, macAddress, modelName;

    PortInfo(String portName, String macAddress, String modelName) {
        this.portName = portName;
        this.macAddress = macAddress;
        this.modelName = modelName;
    }

    public String getPortName() { return portName; }
    public String getMacAddress() { return macAddress; }
    public String getModelName() { return modelName; }
}
