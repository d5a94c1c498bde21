package com.alnolix.mpos.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alnolix.mpos.sdk.callbacks.CheckDeviceSetupCallback;
import com.alnolix.mpos.sdk.callbacks.CheckFirmwareUpdateCallback;
import com.alnolix.mpos.sdk.callbacks.ConfigureApplicationSelectionCallback;
import com.alnolix.mpos.sdk.callbacks.ConfigureBeepCallback;
import com.alnolix.mpos.sdk.callbacks.ConfigureIdleShutdownTimeoutCallback;
import com.alnolix.mpos.sdk.callbacks.DeviceSetupCallback;
import com.alnolix.mpos.sdk.callbacks.DeviceSetupWithProgressCallback;
import com.alnolix.mpos.sdk.callbacks.DisplayTextCallback;
import com.alnolix.mpos.sdk.callbacks.GetBatteryLevelCallback;
import com.alnolix.mpos.sdk.callbacks.GetFirmwarePackageInfoCallback;
import com.alnolix.mpos.sdk.callbacks.GetSerialNumberCallback;
import com.alnolix.mpos.sdk.callbacks.ReadMagneticCardDataCallback;
import com.alnolix.mpos.sdk.callbacks.ResetDeviceCallback;
import com.alnolix.mpos.sdk.callbacks.RetrieveTipAmountCallback;
import com.alnolix.mpos.sdk.callbacks.ShowHomeScreenCallback;
import com.alnolix.mpos.sdk.callbacks.UpdateFirmwareCallback;
import com.alnolix.mpos.sdk.callbacks.WaitForCardRemovalCallback;
import com.alnolix.mpos.sdk.constants.ApplicationSelectionOption;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.jni.NativeHelper;
import com.alnolix.mpos.sdk.utils.InputParameterValidation;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListenerWithDevice;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandlerWithAudioJackDetection;
import com.valnetia.roamreaderunifiedapi.callback.LedPairingCallback;
import com.valnetia.roamreaderunifiedapi.callback.ReleaseHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.callback.TurnOnDeviceCallback;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DispatchStatusRunnable;
import unnamed.SetupCallbackRelay;
import unnamed.SetupProgressRelay;
import unnamed.FirmwareUpdateListener;

/**
 * Provides the API for interacting with the supported devices.
 *
 * <p>Device are the main way to communicate with the card reader the SDK supports, such as
 * reading card data, getting device information, or updating the firmware on the device.</p>
 */
public class PaymentDevice {
    /**
     * The only status handler passed to the native layer, by both initialize variants. It keeps
     * connectedFlag current and fans each event out to statusHandlers.
     */
    public final StatusRelay statusRelay = new StatusRelay();

    /**
     * Filled by registerConnectionStatusUpdates, which skips a handler already present, so each
     * handler appears at most once. StatusRelay iterates this list for every event.
     */
    public final List<DeviceStatusHandler> statusHandlers = new CopyOnWriteArrayList<>();
    /**
     * Written only by StatusRelay while holding connectionLock. Read it through connected() so the
     * read uses the same lock.
     */
    public boolean connectedFlag;
    public final Object connectionLock = new Object();

    /**
     * Guarded by initLock. Both initialize variants set it to true before calling into the native
     * layer, so ensureInitialized passes as soon as initialize returns, before onConnected has
     * been reported.
     */
    public boolean initializedFlag;

    /**
     * Guarded by deviceTypeLock. setDeviceType, setDeviceTypes, setAudioJackDeviceTypes and
     * setUSBDeviceTypes set it to true. Nothing in this class sets it back to false.
     */
    public boolean deviceTypeSetFlag;
    public final Object deviceTypeLock = new Object();

    /**
     * Guarded by releaseLock. It is true only between release(ReleaseHandler) and that release's
     * done callback. While it is true, initialize and every device type setter throw.
     */
    public boolean releasingFlag;
    public final Object releaseLock = new Object();

    public final Object initLock = new Object();

    /**
     * Ensure device is type set and initialized and connected.
     */
    public final void ensureConnected() throws IllegalStateException {
        // The type check runs first, then the initialized check, then the connection check. The
        // exception therefore names the earliest step that is still missing.
        ensureDeviceTypeSet();
        ensureInitialized();
        if (!connected()) {
            throw new IllegalStateException("Device is not connected, see setDeviceType/setDeviceTypes and initialize");
        }
    }

    /**
     * Stop an attempt to read magnetic card data started by {@link #readMagneticCardData(ReadMagneticCardDataCallback)}
     *
     * @throws IllegalStateException when device is not connected
     */
    public void abortReadMagneticCardData() throws IllegalStateException {
        ensureConnected();
        NativeHelper.abortReadMagneticCardData();
    }

    /**
     * List of POS modes supported by the reader firmware
     *
     * @return the list of POS modes supported by the reader firmware
     * @throws IllegalStateException if device is not connected
     */
    public List<POSEntryMode> allowedPOSEntryModes() throws IllegalStateException {
        ensureConnected();
        return NativeHelper.allowedPOSEntryModes();
    }

    /**
     * Checks to see if a {@link IllegalStateException} should be thrown.
     *
     * @see #setDeviceType(DeviceType)
     * @see #setDeviceTypes(List)
     */
    public final void ensureDeviceTypeSet() throws IllegalStateException {
        if (!isDeviceTypeSet()) {
            throw new IllegalStateException("DeviceType not set, see setDeviceType or setDeviceTypes");
        }
    }

    /**
     * Checks to see if a {@link IllegalStateException} should be thrown.
     *
     * @see #initialize(Context)
     * @see #initialize(Context, LedPairingCallback)
     * @see #release()
     */
    public final void ensureInitialized() throws IllegalStateException {
        // This also requires the device type, so a failure before setDeviceType reports the type
        // as missing rather than the initialization.
        ensureDeviceTypeSet();
        if (!initialized()) {
            throw new IllegalStateException("Device is not yet initialized, see initialize");
        }
    }

    /**
     * Checks whether a {@link IllegalStateException} should be thrown.
     *
     * @see #release(ReleaseHandler)
     * @see ReleaseHandler#done()
     */
    public final void ensureNotReleasing() {
        // Only release(ReleaseHandler) sets the flag. The plain release() never blocks
        // re-initialization.
        if (isReleasing()) {
            throw new IllegalStateException("Device resources are being released. Wait for the ReleaseHandler callback's done method to be invoked before initializing again.");
        }
    }

    public final boolean isDeviceTypeSet() {
        synchronized (this.deviceTypeLock) {
            return this.deviceTypeSetFlag;
        }
    }

    public final boolean isReleasing() {
        synchronized (this.releaseLock) {
            return this.releasingFlag;
        }
    }

    /**
     * Gets the active communication type of the connected device.
     *
     * @return the active communication type of the connected device.
     * @see #search(Context, SearchListener)
     * @see #search(Context, boolean, SearchListener)
     * @throws IllegalStateException when device is not connected
     */
    public CommunicationType getActiveCommunicationType() throws IllegalStateException {
        ensureConnected();
        return NativeHelper.getActiveCommunicationType();
    }

    /**
     * Confirms or rejects a pairing started with requestPairing.
     *
     * @param confirm true: the pairing confirmation is OK, false: some problem was detected in the
     *                pairing screen
     * @throws IllegalStateException when device is not connected
     */
    public void confirmPairing(final boolean confirm) throws IllegalStateException {
        ensureConnected();
        NativeHelper.confirmPairing(confirm);
    }

    /**
     * Checks to see if the device is connected.
     *
     * @return true if the device is connected; or false if not connected.
     */
    public boolean connected() {
        synchronized (connectionLock) {
            return connectedFlag;
        }
    }

    /**
     * Receives the connection status from the native layer and forwards it to the registered handlers.
     */
    public class StatusRelay implements DeviceStatusHandlerWithAudioJackDetection {

        /**
         * Each event updates the flag and posts the notifications while holding connectionLock.
         * Two concurrent events cannot interleave their flag change and their dispatch, so
         * handlers receive events in the same order the flag changed. dispatchStatus only posts,
         * so no handler code runs while the lock is held.
         */
        @Override
        public void onConnected() {
            synchronized (connectionLock) {
                connectedFlag = true;
                dispatchStatus(statusHandlers, true, null);
            }
        }

        @Override
        public void onDetectionStarted() {
            // Only handlers that implement the audio jack detection interface are notified.
            // Handlers that implement just DeviceStatusHandler are skipped. Unlike the connection
            // events, this takes no lock and leaves connectedFlag unchanged.
            for (DeviceStatusHandler handler : statusHandlers) {
                if (handler instanceof DeviceStatusHandlerWithAudioJackDetection) {
                    notifyDetectionStarted((DeviceStatusHandlerWithAudioJackDetection) handler);
                }
            }
        }

        @Override
        public void onDetectionStopped() {
            for (DeviceStatusHandler handler : statusHandlers) {
                if (handler instanceof DeviceStatusHandlerWithAudioJackDetection) {
                    notifyDetectionStopped((DeviceStatusHandlerWithAudioJackDetection) handler);
                }
            }
        }

        @Override
        public void onDisconnected() {
            synchronized (connectionLock) {
                connectedFlag = false;
                dispatchStatus(statusHandlers, false, null);
            }
        }

        /**
         * An error is treated as a disconnection. The flag goes to false and handlers get the
         * disconnected status along with the message.
         */
        @Override
        public void onError(String errorMessage) {
            synchronized (connectionLock) {
                connectedFlag = false;
                dispatchStatus(statusHandlers, false, errorMessage);
            }
        }
    }

    public final void notifyDetectionStarted(final DeviceStatusHandlerWithAudioJackDetection handler) {
        // The call is posted to the main looper instead of made directly, so the handler always
        // runs on the main thread whatever thread the native layer reports from.
        Handler androidHandler = new Handler(Looper.getMainLooper());
        androidHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onDetectionStarted();
            }
        });
    }

    public final void notifyDetectionStopped(final DeviceStatusHandlerWithAudioJackDetection handler) {
        Handler androidHandler = new Handler(Looper.getMainLooper());
        androidHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onDetectionStopped();
            }
        });
    }

    /**
     * Posts the connection status to each handler on the main thread.
     */
    public final void dispatchStatus(List<DeviceStatusHandler> handlers, final boolean connected, final String errorMessage) {
        // One post per handler, in list order. The main looper runs posts in the order they were
        // queued, so handlers are notified in registration order. Handlers are taken from the list
        // at the time of the call. One removed afterwards still receives the posts already queued
        // for it.
        Handler androidHandler;
        for (final DeviceStatusHandler handler : handlers) {
            androidHandler = new Handler(Looper.getMainLooper());
            androidHandler.post(new DispatchStatusRunnable(this, errorMessage, handler, connected));
        }
    }

    /**
     * Displays the text at the designated location on the device screen
     *
     * @param row  the row on the device screen on which the text is displayed.
     * @param col  the column on the device screen on which the text is displayed.
     * @param text the text string to display.
     * @param callback the callback that will dispatch the result of the invocation.
     * @throws IllegalArgumentException when text or callback is null
     */
    public void displayText(final int row, final int col, String text, final DisplayTextCallback callback) throws IllegalArgumentException {
        // No connection check is made here, unlike most device calls. Only the arguments are
        // validated.
        InputParameterValidation.requiresNonNull(text, "text cannot be null");
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        NativeHelper.displayText(row, col, text, callback);
    }

    /**
     * Retrieves the battery level of the device.
     *
     * @param callback
     *            the callback that will dispatch the result of the invocation with a battery
     *            percent level.
     * @throws IllegalArgumentException when callback is null
     * @throws IllegalStateException when device is not connected
     */
    public void getBatteryLevel(GetBatteryLevelCallback callback) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        ensureConnected();
        NativeHelper.getBatteryLevel(callback);
    }

    /**
     * Retrieves the serial number of the device
     *
     * @param callback
     *            the callback that will dispatch the result of the invocation with the serial
     *            number.
     * @throws IllegalArgumentException when callback is null
     * @throws IllegalStateException when device is not connected
     */
    public void getDeviceSerialNumber(GetSerialNumberCallback callback) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        ensureConnected();
        NativeHelper.getSerialNumber(callback);
    }

    /**
     * Retrieves the firmware information for the device
     *
     *
     * @param callback
     *            the callback that will dispatch the result of the invocation with the firmware
     *            information or error
     * @throws IllegalArgumentException when callback is null
     */
    public void getFirmwarePackageInfo(GetFirmwarePackageInfoCallback callback) throws IllegalArgumentException {
        // No connection or initialization check is made. The call goes straight to the native
        // layer once the callback is non-null.
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        NativeHelper.getFirmwarePackageInfo(callback);
    }

    /**
     * Gets the type of the currently connected device.
     *
     * @return the type of the currently connected device.
     * @throws IllegalStateException if device type is not yet set
     * @see #setDeviceType(DeviceType)
     * @see #setDeviceTypes(List)
     */
    public DeviceType getType() throws IllegalStateException {
        ensureDeviceTypeSet();
        return NativeHelper.getType();
    }

    /**
     * Initializes the device. Whether the initialize will be successful or not is determined via {@link DeviceStatusHandler#onConnected()} and {@link DeviceStatusHandler#onError(String)}, you can register handlers with {@link #registerConnectionStatusUpdates(DeviceStatusHandler)}
     *
     * @param context the context
     * @throws IllegalStateException if {@link #setDeviceType(DeviceType)} or {@link #setDeviceTypes(List)} has not been called, or while device resources are being released
     * @throws IllegalArgumentException  context is null
     */
    public void initialize(Context context) throws IllegalArgumentException, IllegalStateException {
        // Checks run in a fixed order: context, device type, then release in progress. All of them
        // happen before initializedFlag changes, so a rejected call leaves the flags as they were.
        InputParameterValidation.requiresNonNull(context, "context cannot be null");
        ensureDeviceTypeSet();
        ensureNotReleasing();
        synchronized (initLock) {
            initializedFlag = true;
        }
        NativeHelper.initializeDeviceManager(context, statusRelay);
    }

    /**
     * Initializes the device with LED pairing.
     *
     * @param context the context
     * @param callback the callback with callbacks for initialization results. See {@link LedPairingCallback}
     *
     * @throws IllegalArgumentException when context or callback is null
     * @throws IllegalStateException when {@link #setDeviceType(DeviceType)} or {@link #setDeviceTypes(List)} has not been called, or while device resources are being released
     */
    public void initialize(Context context, LedPairingCallback callback) throws IllegalArgumentException, IllegalStateException {
        // Same order as initialize(Context), with the callback also checked before any flag
        // changes.
        InputParameterValidation.requiresNonNull(context, "context cannot be null");
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        ensureDeviceTypeSet();
        ensureNotReleasing();
        synchronized (initLock) {
            initializedFlag = true;
        }
        NativeHelper.initializeDeviceManagerWithLedPairing(context, statusRelay, callback);
    }

    /**
     * Checks to see if the device is initialized.
     *
     * @return true if the device is initialized; or false if not initialized.
     */
    public boolean initialized() {
        synchronized (initLock) {
            return initializedFlag;
        }
    }

    /**
     * Registers a {@link DeviceStatusHandler} to listen for changes to the connected device
     * @param handler the handler to register
     * @throws IllegalArgumentException when handler is null
     */
    public void registerConnectionStatusUpdates(DeviceStatusHandler handler) throws IllegalArgumentException {
        // A handler registered after initialize immediately receives the current connection
        // status. This call is synchronous and runs on the caller's thread, not posted to the main
        // thread. Before initialize nothing is sent until the next relay event. Registering the
        // same handler twice has no effect.
        InputParameterValidation.requiresNonNull(handler, "status handler cannot be null");
        synchronized (connectionLock) {
            if (!statusHandlers.contains(handler)) {
                if (initialized()) {
                    if (connectedFlag) {
                        handler.onConnected();
                    } else {
                        handler.onDisconnected();
                    }
                }
                statusHandlers.add(handler);
            }
        }
    }

    /**
     * Unregisters a {@link DeviceStatusHandler} from receiving changes to the connected device
     * @param handler the handler to unregister
     * @throws IllegalArgumentException when handler is null
     */
    public void unregisterConnectionStatusUpdates(DeviceStatusHandler handler) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(handler, "status handler cannot be null");
        // Unregistering a handler that was never registered is a no-op.
        if (statusHandlers.contains(handler)) {
            statusHandlers.remove(handler);
        }
    }

    /**
     * Ensure any device resources are released.
     *
     * @throws IllegalStateException when device is not initialized
     */
    public void release() throws IllegalStateException {
        // The flag is cleared before the native release, so ensureInitialized fails as soon as
        // this method runs. releasingFlag is left untouched, which means initialize can be called
        // again right away.
        ensureInitialized();
        synchronized (initLock) {
            initializedFlag = false;
        }
        NativeHelper.releaseDevice();
    }

    /**
     * Ensure any device resources are released.
     * <p/>
     * After calling this method, use the {@link com.valnetia.roamreaderunifiedapi.callback.ReleaseHandler#done()} from {@code releaseHandler} to ensure that the device has been fully released
     *
     * @param releaseHandler the handler to be invoked when release is complete
     * @throws IllegalStateException when device is not initialized
     * @throws IllegalArgumentException when releaseHandler is null
     */
    public void release(final ReleaseHandler releaseHandler) throws IllegalArgumentException, IllegalStateException {
        // The null check and ensureInitialized both run before releasingFlag is set. A rejected
        // call therefore never leaves the device stuck in the releasing state.
        InputParameterValidation.requiresNonNull(releaseHandler, "release handler cannot be null");
        ensureInitialized();
        synchronized (this.releaseLock) {
            // From here until done, initialize and the device type setters throw. initializedFlag
            // stays true, so calls that only need initialization still pass during the release.
            releasingFlag = true;
        }
        NativeHelper.releaseDeviceWithHandler(new ReleaseHandler() {
            @Override
            public void done() {
                // initializedFlag is cleared first, then releasingFlag. By the time the caller's
                // done runs, the device reads as not initialized and a new initialize is accepted.
                synchronized (initLock) {
                    initializedFlag = false;
                }
                synchronized (releaseLock) {
                    releasingFlag = false;
                }
                releaseHandler.done();
            }
        });
    }

    /**
     * Reads magnetic card data from the connected device.
     *
     * @param callback the callback that will dispatch the result of the invocation.
     * @throws IllegalArgumentException when callback is null
     * @throws IllegalStateException when device is not connected
     */
    public void readMagneticCardData(ReadMagneticCardDataCallback callback) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        ensureConnected();
        NativeHelper.readMagneticCardData(callback);
    }

    /**
     * Reads magnetic card data from the connected device while the given amount is displayed.
     *
     * @param amount   the amount to display
     * @param callback the callback that will dispatch the result of the invocation.
     * @throws IllegalArgumentException when callback or param is null
     * @throws IllegalStateException when device is not connected
     */
    public void readMagneticCardDataWithAmountDisplay(Amount amount, ReadMagneticCardDataCallback callback) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(amount);
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        ensureConnected();
        NativeHelper.readMagneticCardDataWithAmountDisplay(amount, callback);
    }

    /**
     * Retrieves the tip amount from the device
     *
     *
     * @param callback
     *            the callback that will dispatch the result of the invocation with the tip
     *            amount.
     * @throws IllegalArgumentException when callback is null
     */
    public void retrieveTipAmount(RetrieveTipAmountCallback callback) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        NativeHelper.retrieveTipAmount(callback);
    }

    /**
     * Updates the firmware of the connected device, reporting progress and the result to the {@link UpdateFirmwareCallback}
     *
     * @param callback the callback that will dispatch the result of the invocation.
     * @throws IllegalArgumentException when callback is null
     * @throws IllegalStateException when device is not connected
     */
    public void updateFirmware(final UpdateFirmwareCallback callback) throws IllegalStateException, IllegalArgumentException {
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        ensureConnected();

        // On Honeycomb and later, plain execute() runs tasks one at a time on a serial executor.
        // The thread pool executor keeps this long, blocking task from waiting behind, or holding
        // up, other AsyncTasks. Before Honeycomb, execute() already runs tasks in parallel.
        FirmwareUpdateTask firmwareUpdateTask = new FirmwareUpdateTask(callback);
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            firmwareUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            firmwareUpdateTask.execute();
        }
    }

    /**
     * Sets up the connected device, reporting the result to the {@link DeviceSetupCallback}
     *
     * @param callback callback - the callback that will dispatch the result of the invocation.
     * @throws IllegalArgumentException when callback is null
     * @throws IllegalStateException when device is not connected
     */
    public void setup(final DeviceSetupCallback callback) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        ensureConnected();

        // Runs on the thread pool for the same reason as updateFirmware. The task blocks its
        // worker thread until the native setup reports back.
        SetupTask setupTask = new SetupTask(callback);
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            setupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            setupTask.execute();
        }
    }

    /**
     * Sets up the connected device, reporting progress and the result to the {@link DeviceSetupWithProgressCallback}
     *
     * @param callback callback - the callback that will dispatch the result of the invocation.
     * @throws IllegalArgumentException when callback is null
     * @throws IllegalStateException when device is not connected
     */
    public void setup(final DeviceSetupWithProgressCallback callback) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        ensureConnected();

        // Runs on the thread pool for the same reason as updateFirmware.
        SetupWithProgressTask setupTask = new SetupWithProgressTask(callback);
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            setupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            setupTask.execute();
        }
    }

    /**
     * Checks whether the device needs a firmware update and reports it to the callback
     *
     * @param callback   callback
     * @throws IllegalArgumentException callback is null
     * @throws IllegalStateException when device is not connected
     */
    public void checkFirmwareUpdate(CheckFirmwareUpdateCallback callback) throws IllegalStateException, IllegalArgumentException {
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        ensureConnected();
        NativeHelper.checkFirmwareUpdate(callback);
    }

    /**
     * If a firmware update is in progress, the update is cancelled
     *
     * @see #updateFirmware(UpdateFirmwareCallback)
     */
    public void cancelFirmwareUpdate() {
        NativeHelper.cancelFirmwareUpdate();
    }

    /**
     * Sets the device types that can be connected to
     *
     * @param types the device types to scan
     * @throws IllegalArgumentException  if deviceTypes is null or empty, or contains MOBY3000, RP45BT or MOBY8500
     * @throws IllegalStateException while device resources are being released
     * @see #initialize(Context)
     */
    public void setDeviceTypes(List<DeviceType> types) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(types, "deviceTypes cannot be null");
        InputParameterValidation.requiresNonEmpty(types);
        ensureNotReleasing();
        // These three types are rejected. Any other non-empty list is accepted and passed on as
        // is.
        if (types.contains(DeviceType.MOBY3000) || types.contains(DeviceType.RP45BT) || types.contains(DeviceType.MOBY8500)) {
            throw new IllegalArgumentException("deviceTypes should contain only card readers that can communicate via audio jack");
        }
        // The flag is set only after every check has passed. A rejected list never marks the
        // device type as set.
        synchronized (deviceTypeLock) {
            deviceTypeSetFlag = true;
        }
        NativeHelper.setDeviceTypes(types);
    }

    /**
     * Sets the device types that can be connected to by an audio jack
     *
     * @param types the device types to scan
     * @throws IllegalArgumentException  if deviceTypes is null, empty or contains a device type that cannot communicate via audio jack
     * @throws IllegalStateException while device resources are being released
     * @see #initialize(Context)
     */
    public void setAudioJackDeviceTypes(List<DeviceType> types) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(types, "deviceTypes cannot be null");
        InputParameterValidation.requiresNonEmpty(types, "deviceTypes cannot be empty");
        ensureNotReleasing();

        // Every entry must be one of these four types. For example, a list holding G4x and RP350x
        // is accepted, while one holding MOBY3000 is rejected.
        InputParameterValidation.requiresSupportedDeviceTypes(types,
                Arrays.asList(DeviceType.G4x, DeviceType.RP450c, DeviceType.RP750x, DeviceType.RP350x),
                "deviceTypes should contain only card readers that can communicate via audiojack.");
        synchronized (deviceTypeLock) {
            deviceTypeSetFlag = true;
        }
        NativeHelper.setAJDeviceTypes(types);
    }

    /**
     * Searches for a device
     *
     * @param context  the context
     * @param listener the listener used for device connections
     * @throws IllegalStateException if the device type is not set
     * @see #setAudioJackDeviceTypes(List)
     */
    public void search(Context context, SearchListener listener) throws IllegalArgumentException, IllegalStateException {
        // Defaults checkForAudio to true.
        search(context, true, listener);
    }

    /**
     * Searches for a device
     *
     * @param context       the context
     * @param checkForAudio check if audio is enabled on mobile device
     * @param listener      the listener used for device connections
     * @throws IllegalStateException if the device type is not set
     * @see #setAudioJackDeviceTypes(List)
     */
    public void search(Context context, boolean checkForAudio, SearchListener listener) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(context, "context cannot be null");
        InputParameterValidation.requiresNonNull(listener, "search listener cannot be null");
        ensureDeviceTypeSet();
        NativeHelper.searchDevices(context, checkForAudio, listener);
    }

    /**
     * Searches for a device
     *
     * @param context           the context
     * @param checkForAudio     check if audio is enabled on mobile device
     * @param timeoutMillis     the length of time to search
     * @param listener          the listener used for device connections
     * @throws IllegalStateException if the device type is not set
     * @see #setAudioJackDeviceTypes(List)
     */
    public void search(Context context, boolean checkForAudio, long timeoutMillis, SearchListener listener) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(context, "context cannot be null");
        InputParameterValidation.requiresNonNull(listener, "search listener cannot be null");
        ensureDeviceTypeSet();
        NativeHelper.searchDevicesWithDuration(context, checkForAudio, timeoutMillis, listener);
    }

    /**
     * Searches for a device
     *
     * @param context           the context
     * @param checkForAudio     check if audio is enabled on mobile device
     * @param timeoutMillis     the length of time to search
     * @param searchTypes       types of communication to search for
     * @param listener          the listener used for device connections
     * @throws IllegalStateException if the device type is not set
     * @see #setAudioJackDeviceTypes(List)
     */
    public void search(Context context, boolean checkForAudio, long timeoutMillis, List<CommunicationType> searchTypes, SearchListener listener) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(context, "context cannot be null");
        InputParameterValidation.requiresNonNull(listener, "search listener cannot be null");
        InputParameterValidation.requiresNonNull(searchTypes, "communication types cannot be null");
        InputParameterValidation.requiresNonEmpty(searchTypes, "communication types cannot be empty");
        ensureDeviceTypeSet();
        // searchTypes must be non-null and non-empty. The device type must also be set, but the
        // device does not need to be initialized.
        NativeHelper.searchDevicesFilteredByCommunicationType(context, checkForAudio, timeoutMillis, searchTypes, listener);
    }

    /**
     * Connects to a device found using the {@link SearchListener}
     *
     * @param device the device that was selected
     * @throws IllegalArgumentException  if device is null
     * @throws IllegalStateException if the device type is not set
     */
    public void select(Device device) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(device, "device cannot be null");
        // Only the device type is required here. Connection success is reported later through the
        // status handlers.
        ensureDeviceTypeSet();

        NativeHelper.connectDevice(device);
    }

    /**
     * Sets the device types that can be connected to via USB.
     *
     * @param types the device types to scan
     * @throws IllegalArgumentException if deviceTypes is null, empty or contains a device type that cannot communicate via usb
     * @throws IllegalStateException while device resources are being released
     * @see #initialize(Context)
     */
    public void setUSBDeviceTypes(List<DeviceType> types) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(types, "deviceTypes cannot be null");
        InputParameterValidation.requiresNonEmpty(types, "deviceTypes cannot be empty");
        ensureNotReleasing();

        // Every entry must be one of these seven types. RP450c and RP750x are also accepted by
        // setAudioJackDeviceTypes.
        InputParameterValidation.requiresSupportedDeviceTypes(types,
                Arrays.asList(DeviceType.RP450c, DeviceType.RP45BT, DeviceType.RP45USB, DeviceType.RP750x, DeviceType.MOBY3000, DeviceType.MOBY8500, DeviceType.MOBY5500),
                "deviceTypes should contain only card readers that can communicate via usb.");
        synchronized (deviceTypeLock) {
            deviceTypeSetFlag = true;
        }
        NativeHelper.setUSBDeviceTypes(types);
    }

    /**
     * Sets the {@link DeviceType}
     *
     * @param type the device type
     * @throws IllegalArgumentException If type is null.
     * @see #getType()
     */
    public void setDeviceType(DeviceType type) throws IllegalArgumentException {
        // Any single non-null type is accepted. No check is made on how that type communicates.
        InputParameterValidation.requiresNonNull(type, "deviceType cannot be null");
        ensureNotReleasing();
        synchronized (deviceTypeLock) {
            deviceTypeSetFlag = true;
        }
        NativeHelper.setDeviceType(type);
    }

    /**
     * Stops any searching of devices
     *
     * @throws IllegalStateException when set device type has not been called
     * @see #search(Context, boolean, long, SearchListener)
     */
    public void stopSearch() throws IllegalStateException {
        ensureDeviceTypeSet();
        NativeHelper.stopSearch();
    }

    /**
     * Requests a pairing with the device
     *
     * @param postInitCallback the listener used for pairing results
     * @throws IllegalArgumentException  when pairing listener is null
     * @throws IllegalStateException when device is not connected
     */
    public void requestPairing(AudioJackPairingListener postInitCallback) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(postInitCallback, "pairing listener cannot be null");
        ensureConnected();

        NativeHelper.requestPairing(postInitCallback);
    }

    /**
     * Requests a pairing with the device
     *
     * @param postInitCallback the listener used for pairing results
     * @throws IllegalArgumentException  when pairing listener is null
     * @throws IllegalStateException when device is not connected
     */
    public void requestPairing(AudioJackPairingListenerWithDevice postInitCallback) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(postInitCallback, "pairing listener cannot be null");
        ensureConnected();

        NativeHelper.requestPairingWithDevice(postInitCallback);
    }

    /**
     * Turns on a device via audio jack.
     *
     * @param context          the context
     * @param turnOnDeviceCallback the listener used to handle the turn on device callback
     * @throws IllegalArgumentException  when turn on callback or context is null
     */
    public void turnOnDeviceViaAudioJack(Context context, TurnOnDeviceCallback turnOnDeviceCallback) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(turnOnDeviceCallback, "callback cannot be null");
        InputParameterValidation.requiresNonNull(context, "context cannot be null");

        NativeHelper.turnOnDeviceViaAudioJack(context, turnOnDeviceCallback);
    }

    /**
     * Resets the reader
     *
     * @param callback the listener used as a callback
     * @throws IllegalArgumentException when callback is null
     */
    public void resetDevice(ResetDeviceCallback callback) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        NativeHelper.resetDevice(callback);
    }

    /**
     * Tells the device to display the home screen
     *
     * @param callback the callback to send the result of the operation
     * @throws IllegalArgumentException when callback is null
     */
    public void showHomeScreen(ShowHomeScreenCallback callback) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        NativeHelper.showHomeScreen(callback);
    }

    /**
     * Configures the server beep and keyboard beep sounds on the device.
     *
     * @param serverBeepEnabled if server beep sounds should be enabled
     * @param keyboardBeepStyle the keyboard beep setting
     * @param callback the callback to send the result of the operation
     * @throws IllegalArgumentException when callback is null
     * @throws IllegalStateException    when device is not connected
     */
    public void configureBeep(boolean serverBeepEnabled, boolean keyboardBeepStyle, ConfigureBeepCallback callback) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        ensureConnected();
        NativeHelper.configureBeep(serverBeepEnabled, keyboardBeepStyle, callback);
    }

    /**
     * Configures the application selection method
     *
     * @param applicationSelectionOption  whether the device should prompt customer to select a card application or whether it should not prompt
     * @param callback the callback to send the result of the operation
     * @throws IllegalArgumentException when callback is null
     */
    public void configureApplicationSelection(ApplicationSelectionOption applicationSelectionOption, ConfigureApplicationSelectionCallback callback) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        NativeHelper.configureApplicationSelection(applicationSelectionOption, callback);
    }

    /**
     * Configures the idle shutdown timeout, i.e. the amount of time where the device does nothing but then
     * powers itself down
     *
     * @param timeSeconds  the idle timeout
     * @param callback the callback to send the result of the operation
     * @throws IllegalArgumentException when callback is null
     * @throws IllegalStateException    when device is not connected
     */
    public void configureIdleShutdownTimeout(int timeSeconds, ConfigureIdleShutdownTimeoutCallback callback) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(timeSeconds, "timeout cannot be null");
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        ensureConnected();
        NativeHelper.configureIdleShutdownTimeout(timeSeconds, callback);
    }

    /**
     * Checks the device setup
     *
     * @param callback the callback to send the result of the operation
     * @throws IllegalArgumentException when callback is null
     * @throws IllegalStateException    when device is not connected
     */
    public void checkDeviceSetup(CheckDeviceSetupCallback callback) throws IllegalStateException, IllegalArgumentException {
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");
        ensureConnected();

        NativeHelper.checkDeviceSetup(callback);
    }

    /**
     * Asks the device to wait for the card to be removed.
     *
     * @param cardRemovalTimeout how long to wait, maximum is 65 seconds. Must be provided
     * @param callback the callback to send the result of the operation
     * @throws IllegalArgumentException when callback or cardRemovalTimeout are null, or if the timeout exceeds 65 seconds
     * @throws IllegalStateException    when device is not initialized
     */
    public void waitForCardRemoval(Integer cardRemovalTimeout, WaitForCardRemovalCallback callback) throws IllegalArgumentException, IllegalStateException {
        // The value is checked before the device state is. A timeout of 65 is accepted and 66 is
        // rejected. This call requires only initialization, not a connection.
        InputParameterValidation.requiresNonNull(cardRemovalTimeout, "cardRemovalTimeout cannot be null");
        InputParameterValidation.requiresNonNull(callback, "card removal callback cannot be null");
        InputParameterValidation.requiresLessThanOrEqualTo(cardRemovalTimeout, 65, "cardRemovalTimeout cannot exceed 65 seconds");
        ensureInitialized();
        NativeHelper.waitForCardRemoval(cardRemovalTimeout, callback);
    }

    /**
     * Runs the native firmware update on a worker thread and returns its result on the main
     * thread. The progress type is Long so that download byte counts and update steps can share
     * one channel.
     */
    public static class FirmwareUpdateTask extends AsyncTask<Void, Long, Integer> {
        /**
         * Progress arrays start with one of these two tags. values[0] selects the callback, and
         * values[1] and values[2] carry the two progress numbers.
         */
        public final Long downloadTag = -1L;
        public final Long updateTag = -2L;
        /**
         * Counted down once, from outside this class, when the native update finishes. A result
         * written before countDown is visible after await returns, because the latch orders the
         * two.
         */
        public final CountDownLatch latch = new CountDownLatch(1);
        // returned unless the native listener supplies a result
        public Integer result = 4999;
        public final UpdateFirmwareCallback callback;

        public FirmwareUpdateTask(UpdateFirmwareCallback updateFirmwareCallback) {
            this.callback = updateFirmwareCallback;
        }

        /**
         * The static accessors let code in other packages reach the task's fields and
         * publishProgress. That method is protected in AsyncTask and so cannot be called from
         * FirmwareUpdateListener's package directly.
         */
        public static Long getDownloadTag(FirmwareUpdateTask task) {
            return task.downloadTag;
        }

        public static Long getUpdateTag(FirmwareUpdateTask task) {
            return task.updateTag;
        }

        public static CountDownLatch getLatch(FirmwareUpdateTask task) {
            return task.latch;
        }

        public static void publishDownloadProgress(FirmwareUpdateTask task, Object[] values) {
            // The array must really be a Long[] at runtime. An Object[] holding Long values fails
            // this cast with ClassCastException.
            task.publishProgress((Long[]) values);
        }

        public static void publishUpdateProgress(FirmwareUpdateTask task, Object[] values) {
            task.publishProgress((Long[]) values);
        }

        /**
         * Returns the value it stored, so a caller can set and use it in one expression.
         */
        public static Integer setResult(FirmwareUpdateTask task, Integer result) {
            task.result = result;
            return result;
        }

        @Override
        public Integer doInBackground(Void... params) {
            // The native call only starts the update. The background thread then waits on the
            // latch, which keeps the task alive until the listener reports completion.
            NativeHelper.doFirmwareUpdate(new FirmwareUpdateListener(this));

            try {
                // If the thread is interrupted, the wait ends early and whatever result holds at
                // that moment is returned. That is the default value if the listener has not set
                // one yet.
                latch.await();
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public void onPostExecute(Integer result) {
            // AsyncTask calls this on the main thread, so the callback's done runs there.
            callback.done(result);
        }

        @Override
        public void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            // Both values are boxed Longs, so equals is used. Any tag other than downloadTag,
            // including updateTag, goes to updateProgress. The array needs at least three
            // elements.
            if (downloadTag.equals(values[0])) {
                callback.downloadProgress(values[1], values[2]);
            } else {
                // Update progress is narrowed to int, so values outside the int range would wrap.
                callback.updateProgress(values[1].intValue(), values[2].intValue());
            }
        }
    }

    /**
     * Same latch-and-result pattern as FirmwareUpdateTask, with Integer progress pairs and no tag.
     */
    public static class SetupWithProgressTask extends AsyncTask<Void, Integer, Integer> {
        public final CountDownLatch latch = new CountDownLatch(1);
        // returned unless the native listener supplies a result
        public Integer result = 4999;
        public final DeviceSetupWithProgressCallback callback;

        public SetupWithProgressTask(DeviceSetupWithProgressCallback callback) {
            this.callback = callback;
        }

        public static void publishSetupProgress(SetupWithProgressTask task, Object[] values) {
            // The array must really be an Integer[] at runtime, or the cast fails with
            // ClassCastException.
            task.publishProgress((Integer[]) values);
        }

        public static Integer setResult(SetupWithProgressTask task, Integer result) {
            task.result = result;
            return result;
        }

        public static CountDownLatch getLatch(SetupWithProgressTask task) {
            return task.latch;
        }

        @Override
        public Integer doInBackground(Void... params) {
            // Starts the native setup, then blocks this worker thread until the relay counts down
            // the latch.
            NativeHelper.setupDeviceWithProgress(new SetupProgressRelay(this));

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public void onPostExecute(Integer result) {
            callback.done(result);
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Each progress update must carry at least two values. They are passed through
            // unchanged.
            callback.setupProgress(values[0], values[1]);
        }
    }

    /**
     * Same latch-and-result pattern as SetupWithProgressTask, without progress reporting.
     */
    public static class SetupTask extends AsyncTask<Void, Void, Integer> {
        public final CountDownLatch latch = new CountDownLatch(1);
        // returned unless the native listener supplies a result
        public Integer result = 4999;
        public final DeviceSetupCallback callback;

        public SetupTask(DeviceSetupCallback callback) {
            this.callback = callback;
        }

        public static Integer setResult(SetupTask task, Integer result) {
            task.result = result;
            return result;
        }

        public static CountDownLatch getLatch(SetupTask task) {
            return task.latch;
        }

        @Override
        public Integer doInBackground(Void... params) {
            // Starts the native setup, then blocks this worker thread until the relay counts down
            // the latch. An interruption returns the current result, as in the other tasks.
            NativeHelper.setupDevice(new SetupCallbackRelay(this));

            try {
                latch.await();
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public void onPostExecute(Integer result) {
            callback.done(result);
        }
    }
}
