/*
 * Stand-in for the Landi reader transport library (com.landicorp.*): the Bluetooth link. Pairing
 * asks the passkey callback, when one is set, to confirm the reader's passkey.
 */
package com.landicorp.emv.comm.api;

public class BluetoothManager extends CommunicationManagerBase {
    public interface PasskeyCallBack {
        void onPasskey(int passkey);
    }

    public static PasskeyCallBack passkeyCb;

    BluetoothManager() {
        super(DeviceCommunicationChannel.BLUETOOTH);
    }

    public static void setPasskeyCallback(PasskeyCallBack callback) {
        passkeyCb = callback;
    }
}
