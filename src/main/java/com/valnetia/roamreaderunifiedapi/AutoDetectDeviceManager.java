/*
 * Bridges reader detection and the per-model device managers. Subclasses run detection and report
 * its start and stop through postOnDetectionStarted and postOnDetectionStopped, which update
 * isDetectionInProgress and tell an audio-jack-aware status handler. Once a model is known,
 * updateDeviceManager creates that model's manager on the same LandiCommunicationManager this
 * instance owns and activates the device on it. The status handler given to initialize is kept
 * until release, which drops both it and currentDeviceManager.
 */
package com.valnetia.roamreaderunifiedapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandlerWithAudioJackDetection;
import com.valnetia.roamreaderunifiedapi.callback.LedPairingCallback;
import com.valnetia.roamreaderunifiedapi.callback.ReleaseHandler;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.CalibrationParameters;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiCommunicationManager;

import java.util.List;

/**
 * Waits for a reader of one of the preferred models to appear, finds out its model and hands it to
 * that model's device manager (currentDeviceManager), over the link already opened.
 */
public abstract class AutoDetectDeviceManager {
    /**
     * Held as given, not copied, so later changes to the caller's list show through here.
     */
    public final List<DeviceType> preferredDeviceTypes;
    /**
     * One link per instance, created up front; every manager built in updateDeviceManager shares
     * it, so the connection opened during detection carries over.
     */
    public final LandiCommunicationManager landiCommunicationManager = new LandiCommunicationManager();
    /**
     * Null until a reader is detected and again after either release.
     */
    public DeviceManager currentDeviceManager;
    public DeviceStatusHandler statusHandler;
    public boolean isDetectionInProgress;

    public AutoDetectDeviceManager(List<DeviceType> preferredDeviceTypes) {
        this.preferredDeviceTypes = preferredDeviceTypes;
    }

    /**
     * Always returns true; it only stores the handler and gives the link the application context,
     * which can outlive any activity that passed itself in.
     */
    public boolean initialize(Context context, DeviceStatusHandler statusHandler) {
        this.statusHandler = statusHandler;
        landiCommunicationManager.setContext(context.getApplicationContext());
        return true;
    }

    public abstract boolean initialize(Context context, DeviceStatusHandler statusHandler, CalibrationParameters calibrationParameters);

    public abstract boolean initialize(Context context, boolean useBluetoothCalibration, DeviceStatusHandler statusHandler);

    public abstract boolean initialize(Context context, Boolean useBluetoothCalibration, DeviceStatusHandler statusHandler,
                                       LedPairingCallback ledPairingCallback);

    public abstract boolean isCommunicationTypeSupportedByPreferredDevices();

    /**
     * Returns true even when no reader was detected and there was nothing to release.
     */
    public boolean release() {
        if (currentDeviceManager != null) {
            currentDeviceManager.release();
            currentDeviceManager = null;
        }
        statusHandler = null;
        return true;
    }

    public void release(ReleaseHandler releaseHandler) {
        releaseBase(this, releaseHandler);
    }

    /**
     * Releases the detected reader, if any, and tells the handler when that is done.
     */
    public static void releaseBase(AutoDetectDeviceManager manager, ReleaseHandler releaseHandler) {
        // The fields are cleared before the reader is released, so the manager already looks
        // released while that release finishes on its own.
        DeviceManager deviceManager = manager.currentDeviceManager;
        manager.currentDeviceManager = null;
        manager.statusHandler = null;
        if (deviceManager != null) {
            deviceManager.release(releaseHandler);
        } else {
            // With no reader, done is posted to the main thread rather than called here, so the
            // handler still runs after this method has returned.
            new Handler(Looper.getMainLooper()).post(releaseHandler::done);
        }
    }

    /**
     * The detected device becomes the activated device of its model's manager, sharing this link.
     */
    public void updateDeviceManager(Device device, DeviceType deviceType) {
        // The detected model's manager replaces any earlier one held in this field.
        currentDeviceManager = RoamReaderUnifiedAPI.getDeviceManager(deviceType, landiCommunicationManager);
        // A new Device is built so it carries the detected model type while keeping the connection
        // type, name, identifier and extra info it was found with.
        currentDeviceManager.activateDevice(new Device(deviceType, device.getConnectionType(), device.getName(),
                device.getIdentifier(), device.extraInfo));
    }

    public void postOnDetectionStarted() {
        isDetectionInProgress = true;
        // Captured now, so the posted call still reaches this handler even if release clears
        // statusHandler before the post runs.
        final DeviceStatusHandler handler = statusHandler;
        // Only handlers of the audio-jack subtype hear about detection; for any other handler the
        // flag still changes, but nothing is posted.
        if (handler instanceof DeviceStatusHandlerWithAudioJackDetection) {
            new Handler(Looper.getMainLooper()).post(((DeviceStatusHandlerWithAudioJackDetection) handler)::onDetectionStarted);
        }
    }

    public void postOnDetectionStopped() {
        isDetectionInProgress = false;
        final DeviceStatusHandler handler = statusHandler;
        if (handler instanceof DeviceStatusHandlerWithAudioJackDetection) {
            new Handler(Looper.getMainLooper()).post(((DeviceStatusHandlerWithAudioJackDetection) handler)::onDetectionStopped);
        }
    }

    /**
     * Connected, an error when there is a message, else a plain disconnection; on the UI thread.
     */
    public void postDeviceStatusOnUiThread(final DeviceStatusHandler handler, final boolean connected, final String errorMessage) {
        // A null handler posts nothing at all.
        if (handler == null) {
            return;
        }
        // This version always posts to the main thread, even when called on it, unlike
        // BaseDeviceManager, which checks the flag and the thread first.
        new Handler(Looper.getMainLooper()).post(() -> {
            // connected wins over errorMessage: with connected true and a message, only
            // onConnected runs and the message is dropped.
            if (connected) {
                handler.onConnected();
            } else if (errorMessage != null) {
                handler.onError(errorMessage);
            } else {
                handler.onDisconnected();
            }
        });
    }
}
