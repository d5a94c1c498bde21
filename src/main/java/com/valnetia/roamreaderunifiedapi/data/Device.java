/*
 * Describes a reader that can be connected to, and decides when two descriptions mean the same
 * reader. Equality and hashing use only model, link type and identifier, so a reader found again
 * under another name or with other extra info still matches. The static factories fill in the
 * link-specific fields for audio jack and USB.
 */
package com.valnetia.roamreaderunifiedapi.data;

import android.hardware.usb.UsbDevice;

import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;

import java.util.EnumMap;
import java.util.Objects;

/**
 * A card reader the app can connect to: its model, the link it is reached over, a display name and
 * the identifier the link uses (USB device name, Bluetooth address).
 */
public class Device {
    public final DeviceType deviceType;
    public final CommunicationType connectionType;
    public final String name;
    public final String identifier;
    /**
     * Link-specific extras: the USB factory stores the UsbDevice under UsbDeviceInfo, and the
     * four-argument constructor starts with an empty map.
     */
    public final EnumMap<Parameter, Object> extraInfo;

    public Device(DeviceType deviceType, CommunicationType connectionType, String name, String identifier) {
        this(deviceType, connectionType, name, identifier, new EnumMap<Parameter, Object>(Parameter.class));
    }

    public Device(DeviceType deviceType, CommunicationType connectionType, String name, String identifier,
                  EnumMap<Parameter, Object> extraInfo) {
        this.deviceType = deviceType;
        this.connectionType = connectionType;
        this.name = name;
        this.identifier = identifier;
        // The map is kept as given, not copied.
        this.extraInfo = extraInfo;
    }

    /**
     * Every audio jack Device of one model gets the same identifier, so two such instances are
     * equal.
     */
    public static Device newAudioJackDeviceInstance(DeviceType deviceType) {
        return new Device(deviceType, CommunicationType.AudioJack, "AUDIOJACK", "AUDIOJACK");
    }

    public static Device newUsbDeviceInstance(DeviceType deviceType, UsbDevice usbDevice) {
        EnumMap<Parameter, Object> extraInfo = new EnumMap<Parameter, Object>(Parameter.class);
        extraInfo.put(Parameter.UsbDeviceInfo, usbDevice);
        // The USB device name serves as both name and identifier; a null usbDevice throws
        // NullPointerException here.
        return new Device(deviceType, CommunicationType.Usb, usbDevice.getDeviceName(), usbDevice.getDeviceName(), extraInfo);
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public CommunicationType getConnectionType() {
        return connectionType;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Two Devices with equal type, link and identifier are equal even when their names differ;
     * Objects.equals also lets both identifiers be null.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof Device && ((Device) other).deviceType == deviceType
                && ((Device) other).connectionType == connectionType && Objects.equals(((Device) other).identifier, identifier);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal Devices always hash alike.
        return Objects.hash(deviceType, connectionType, identifier);
    }

    @Override
    public String toString() {
        return "Device{" + deviceType + ", " + connectionType + ", name=" + name + ", identifier=" + identifier + "}";
    }
}
