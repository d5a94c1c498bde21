package com.valnetia.roamreaderunifiedapi.data;

/**
 * What opening a reader needs: the device, optional link parameters, and the channel number the
 * connection behaviour chose (see LandiHelper).
 */
public class DeviceConnectionInfo {
    public final Device device;
    public final CalibrationParameters calibrationParameters;
    public int communicationChannel;

    public DeviceConnectionInfo(Device device) {
        this(device, null);
    }

    public DeviceConnectionInfo(Device device, CalibrationParameters calibrationParameters) {
        this.device = device;
        this.calibrationParameters = calibrationParameters;
    }

    public Device getDevice() {
        return device;
    }

    public CalibrationParameters getCalibrationParameters() {
        return calibrationParameters;
    }

    public int getCommunicationChannel() {
        return communicationChannel;
    }

    public void setCommunicationChannel(int communicationChannel) {
        this.communicationChannel = communicationChannel;
    }
}
