/*
 * Stand-in for the Landi reader transport library (com.landicorp.*): Bluetooth link setting.
 */
package com.landicorp.liu.comm.api;

public class BluetoothCommParam {
    public final short value;

    public BluetoothCommParam(short value) {
        this.value = value;
    }
}
