/*
 * Stand-in for the Landi reader transport library (com.landicorp.*): link parameters for opening
 * a reader.
 */
package com.landicorp.emv.comm.api;

import com.landicorp.liu.comm.api.BluetoothCommParam;

public class CommParameter {
    public enum CommParamType {
        TYPE_BLUETOOTH
    }

    public final BluetoothCommParam bluetoothParam;
    public final CommParamType type;

    public CommParameter(BluetoothCommParam bluetoothParam, CommParamType type) {
        this.bluetoothParam = bluetoothParam;
        this.type = type;
    }
}
