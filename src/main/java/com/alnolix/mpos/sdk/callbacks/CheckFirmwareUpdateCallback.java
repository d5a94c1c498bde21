/*
 * Receives a response code, the firmware update action and a firmware version string.
 */
package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.constants.FirmwareUpdateAction;

public interface CheckFirmwareUpdateCallback {
    void done(Integer responseCode, FirmwareUpdateAction action, String firmwareVersion);
}
