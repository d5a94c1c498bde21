/*
 * Lists what every card-reader model's manager offers: four ways to initialize, a search for
 * readers in range, activation of a chosen Device, audio-jack pairing, calibration and power-on,
 * status, and release with or without a completion handler. Once initialized and connected, a
 * caller works through the transaction, configuration, display and keypad objects it hands out.
 * AutoDetectDeviceManager gets one of these per detected model and calls activateDevice on it.
 */
package com.valnetia.roamreaderunifiedapi;

import android.content.Context;

import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListenerWithDevice;
import com.valnetia.roamreaderunifiedapi.callback.CalibrationListener;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.LedPairingCallback;
import com.valnetia.roamreaderunifiedapi.callback.ReleaseHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.callback.TurnOnDeviceCallback;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.CalibrationParameters;
import com.valnetia.roamreaderunifiedapi.data.Device;

import java.util.List;

/**
 * One card reader model: finding, connecting and releasing it, and the managers for its
 * transactions, configuration, display and keypad.
 */
public interface DeviceManager {
    /**
     * 30000 milliseconds, that is 30 seconds; being declared in an interface, it is public, static
     * and final.
     */
    Long DEFAULT_DISCOVERY_DURATION_IN_MILLISECONDS = 30000L;

    boolean initialize(Context context, DeviceStatusHandler handler);

    boolean initialize(Context context, DeviceStatusHandler handler, CalibrationParameters calibrationParameters);

    boolean initialize(Context context, boolean useBluetoothCalibration, DeviceStatusHandler handler);

    /**
     * This overload takes a boxed Boolean and an LED pairing callback; the one above takes a
     * primitive boolean.
     */
    boolean initialize(Context context, Boolean useBluetoothCalibration, DeviceStatusHandler handler, LedPairingCallback callback);

    boolean release();

    /**
     * The handler form lets the caller learn when release has finished; the form above just
     * returns a result.
     */
    void release(ReleaseHandler handler);

    DeviceType getType();

    TransactionManager getTransactionManager();

    ConfigurationManager getConfigurationManager();

    DisplayControl getDisplayControl();

    KeyPadControl getKeypadControl();

    void searchDevices(Context context, SearchListener listener);

    void searchDevices(Context context, Boolean enableBluetoothIfOff, SearchListener listener);

    /**
     * Adds a duration to the search, in milliseconds like
     * DEFAULT_DISCOVERY_DURATION_IN_MILLISECONDS.
     */
    void searchDevices(Context context, Boolean enableBluetoothIfOff, Long durationInMilliseconds, SearchListener listener);

    void searchDevices(Context context, Boolean enableBluetoothIfOff, Long durationInMilliseconds, Short vendorId, Short productId, SearchListener listener);

    /**
     * The fullest search form, which also limits the search by vendor and product id and by
     * communication type.
     */
    void searchDevices(Context context, Boolean enableBluetoothIfOff, Long durationInMilliseconds, Short vendorId, Short productId,
                       List<CommunicationType> communicationTypes, SearchListener listener);

    void cancelSearch();

    List<Device> getAvailableDevices();

    /**
     * Returns a boxed Boolean, not a primitive.
     */
    Boolean activateDevice(Device device);

    void requestPairing(AudioJackPairingListener listener);

    void requestPairing(AudioJackPairingListenerWithDevice listener);

    void confirmPairing(Boolean confirm);

    void turnOnDeviceViaAudioJack(Context context, TurnOnDeviceCallback callback);

    void startCalibration(Context context, CalibrationListener listener);

    void stopCalibration(Context context);

    void stopInitialization();

    DeviceStatus getStatus();

    boolean isReady();

    void registerDeviceStatusHandler(DeviceStatusHandler handler);

    CommunicationType getActiveCommunicationType();
}
