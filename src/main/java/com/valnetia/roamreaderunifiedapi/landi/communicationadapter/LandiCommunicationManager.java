/*
 * Keeps the connection state of one reader and sends opening, closing, commands and cancels
 * through a single LandiCommunicationAdapter. open stores the connection info after setting its
 * channel number from the behavior, so that execute, updateFirmware and triggerRki can open the
 * link again later. Until open has run, connectionInfo is null and execute fails at once. Opens
 * and closes reach the adapter wrapped in callbacks that carry this manager, and static setters
 * that take a manager let code outside it change deviceStatus and rkiInProgress. isConnected
 * combines deviceStatus with the adapter's own link state.
 */
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

import android.content.Context;

import com.valnetia.roamreaderunifiedapi.callback.CalibrationListener;
import com.valnetia.roamreaderunifiedapi.communicationadapter.CommandCallback;
import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionBehavior;
import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionCallback;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.DeviceConnectionInfo;

/**
 * The link of a device manager to its reader: which device is active, whether it is open, and the
 * commands sent to it. A command sent while the link is closed opens it again first.
 */
public class LandiCommunicationManager {
    public static final String TAG = "LandiCommunicationManager";

    /**
     * One adapter serves the manager's whole life, and isConnected asks it for its link state.
     */
    public final LandiCommunicationAdapter communicationAdapter = new LandiCommunicationAdapter();
    /**
     * Starts failed, so isConnected stays false until the status is set to OPEN_DEVICE_SUCCESS.
     */
    public LandiDeviceStatus deviceStatus = LandiDeviceStatus.OPEN_DEVICE_FAILED;
    public Device activatedDevice;
    /**
     * Saved by open and reused by execute, updateFirmware and triggerRki to open the link again;
     * null until open is called.
     */
    public DeviceConnectionInfo connectionInfo;
    /**
     * Set true by triggerRki before its open starts; cleared through setRkiInProgress.
     */
    public boolean rkiInProgress;
    /**
     * Wall-clock milliseconds of the last reply, set from ExecuteCommandCallback; 0 until the
     * first one.
     */
    public long lastSuccessfulInteractionTimestamp;

    public void setContext(Context context) {
        communicationAdapter.context = context;
    }

    public void open(DeviceConnectionInfo info, ConnectionBehavior behavior, ConnectionCallback callback) {
        // The channel number goes into info before info is stored, so a later reopen uses the same
        // transport; AJConnectionBehavior gives 0 and BTConnectionBehavior gives 1.
        info.setCommunicationChannel(behavior.getCommunicationChannel());
        connectionInfo = info;
        communicationAdapter.open(info, new StatusTrackingCallback(this, callback));
    }

    public void close(String message, ConnectionCallback callback) {
        communicationAdapter.close(message, new CloseStatusCallback(this, callback));
    }

    /**
     * Connected: the command is sent now, and ExecuteCommandCallback tracks the replies. Opened
     * before but now closed: the link is opened again with the saved info, and the command goes to
     * ExecuteOpenCallback. Never opened: the call fails at once.
     */
    public void execute(Command command, String data, int timeout, CommandCallback callback) {
        if (isConnected()) {
            communicationAdapter.execute(command, data, timeout, new ExecuteCommandCallback(command, callback));
        } else if (connectionInfo != null) {
            communicationAdapter.open(connectionInfo, new StatusTrackingCallback(this, new ExecuteOpenCallback(this, callback, command, data, timeout)));
        } else {
            // Nothing is sent; the caller gets CardReaderNotConnected with an empty message and no
            // response bytes.
            callback.onError(command, ErrorCode.CardReaderNotConnected, "", null);
        }
    }

    public boolean cancelExecute() {
        // Returns the adapter's answer to the cancel; cancelFirmwareUpdate drops that answer.
        return communicationAdapter.cancel();
    }

    public void cancelOpen() {
        // Cancelling an open is a close with no message and no callback.
        close(null, null);
    }

    public boolean isConnected() {
        // All three must hold: the recorded status is success, the adapter has an underlying
        // communication manager, and that manager reports itself connected. The null check runs
        // before the call on it.
        return deviceStatus == LandiDeviceStatus.OPEN_DEVICE_SUCCESS
                && LandiCommunicationAdapter.getCommunicationManager(communicationAdapter) != null
                && LandiCommunicationAdapter.getCommunicationManager(communicationAdapter).isConnected();
    }

    public Device getActivatedDevice() {
        return activatedDevice;
    }

    public void setActivatedDevice(Device device) {
        activatedDevice = device;
    }

    /**
     * The link of the activated device while it is open, else null.
     */
    public CommunicationType getActiveCommunicationType() {
        return isConnected() && activatedDevice != null ? activatedDevice.getConnectionType() : null;
    }

    public LandiDeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    public void updateFirmware(String filePath, CommandCallback callback, ConnectionCallback connectionCallback) {
        // Opens the link afresh with the saved info whatever isConnected says;
        // FirmwareUpdateOpenCallback receives the file path and both callbacks.
        communicationAdapter.open(connectionInfo, new StatusTrackingCallback(this,
                new FirmwareUpdateOpenCallback(communicationAdapter, filePath, callback, connectionCallback)));
    }

    public void cancelFirmwareUpdate() {
        communicationAdapter.cancel();
    }

    public void triggerRki(String clientNonce, CommandCallback callback) {
        // Set before the open begins, so the flag is already true while the link comes up.
        rkiInProgress = true;
        communicationAdapter.open(connectionInfo, new StatusTrackingCallback(this,
                new TriggerRkiOpenCallback(communicationAdapter, clientNonce, connectionInfo, new RkiCommandCallback(this, callback))));
    }

    /**
     * The transports here need no calibration, so none is found.
     */
    public void startCalibration(CalibrationListener listener) {
        listener.onCalibrationResult(null);
    }

    /**
     * Nothing to stop, because startCalibration answers at once.
     */
    public void stopCalibration() {
    }

    public void setLastSuccessfulInteractionTimestamp() {
        lastSuccessfulInteractionTimestamp = System.currentTimeMillis();
    }

    public static LandiCommunicationAdapter getCommunicationAdapter(LandiCommunicationManager manager) {
        return manager.communicationAdapter;
    }

    /**
     * Sets the status that isConnected checks first.
     */
    public static void setDeviceStatus(LandiCommunicationManager manager, LandiDeviceStatus status) {
        manager.deviceStatus = status;
    }

    public static void setRkiInProgress(LandiCommunicationManager manager, boolean inProgress) {
        manager.rkiInProgress = inProgress;
    }

    /**
     * Passes every stage on; a reply of any kind counts as an interaction with the reader.
     */
    public class ExecuteCommandCallback implements CommandCallback {
        public final Command command;
        public final CommandCallback callback;

        public ExecuteCommandCallback(Command command, CommandCallback callback) {
            this.command = command;
            this.callback = callback;
        }

        @Override
        public void onCommandSent(Command command, String data) {
            callback.onCommandSent(command, data);
        }

        @Override
        public void onProgress(Command command, ProgressMessage progressMessage, String message) {
            callback.onProgress(command, progressMessage, message);
        }

        @Override
        public void onCommandTimeout(Command command, String message) {
            // A timeout changes neither the status nor the interaction time.
            callback.onCommandTimeout(command, message);
        }

        @Override
        public void onError(Command command, ErrorCode errorCode, String message, byte[] response) {
            // The reader is gone, so the status is marked failed. isConnected turns false, and the
            // next execute opens the link again from connectionInfo. Any other error is still a
            // reply from the reader, so it counts as an interaction.
            if (errorCode == ErrorCode.CardReaderNotConnected) {
                deviceStatus = LandiDeviceStatus.OPEN_DEVICE_FAILED;
            } else {
                setLastSuccessfulInteractionTimestamp();
            }
            callback.onError(command, errorCode, message, response);
        }

        @Override
        public void onSuccess(Command command, byte[] response) {
            setLastSuccessfulInteractionTimestamp();
            callback.onSuccess(command, response);
        }

        @Override
        public void onSuspended(Command command) {
            callback.onSuspended(command);
        }
    }
}
