/*
 * Stand-in for the Landi reader transport library (com.landicorp.*): Bluetooth pairing calls,
 * made by name on the device's class since some are hidden Android APIs.
 */
package com.landicorp.liu.comm.api;

import android.bluetooth.BluetoothDevice;

import java.nio.charset.StandardCharsets;

public class ClsUtils {

    public static boolean createBond(Class<?> deviceClass, BluetoothDevice device) throws Exception {
        return (Boolean) deviceClass.getMethod("createBond").invoke(device);
    }

    public static boolean setPin(Class<?> deviceClass, BluetoothDevice device, String pin) throws Exception {
        return (Boolean) deviceClass.getMethod("setPin", byte[].class).invoke(device, pin.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean setPasskey(Class<?> deviceClass, BluetoothDevice device, String passkey) throws Exception {
        return (Boolean) deviceClass.getMethod("setPasskey", int.class).invoke(device, Integer.parseInt(passkey));
    }

    public static boolean setPairingConfirmation(Class<?> deviceClass, BluetoothDevice device, boolean confirm) throws Exception {
        return (Boolean) deviceClass.getMethod("setPairingConfirmation", boolean.class).invoke(device, confirm);
    }

    public static boolean setRemoteOutOfBandData(Class<?> deviceClass, BluetoothDevice device, String data) throws Exception {
        return (Boolean) deviceClass.getMethod("setRemoteOutOfBandData").invoke(device);
    }
}
