/*
 * Runnable that, when run, logs the paired device's name and address under the manager's log tag
 * and then clears the manager's pending listener, so no listener stays waiting on this pairing.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

/**
 * Ends a pairing that succeeded: the listener that asked for it is no longer pending.
 */
public class NotifyPairSuccessTask implements Runnable {
    public final RP450cDeviceManager deviceManager;
    public final String deviceName;
    public final String deviceAddress;

    public NotifyPairSuccessTask(RP450cDeviceManager deviceManager, String deviceName, String deviceAddress) {
        this.deviceManager = deviceManager;
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }

    @Override
    public void run() {
        LogUtils.write(RP450cDeviceManager.logTag, "paired with " + deviceName + " " + deviceAddress);
        // The log line appears only while LogUtils.loggingEnabled is set, but the listener is
        // cleared either way.
        deviceManager.pendingListener = null;
    }
}
