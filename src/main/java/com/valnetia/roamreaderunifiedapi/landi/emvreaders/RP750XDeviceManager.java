/*
 * Describes the Landi RP750x reader to a base class that supplies the Bluetooth, keypad and
 * display handling. It keeps one lazily created instance in a static field, and its fixed answers
 * report Bluetooth, USB, NFC and audio jack all supported. Initialize, release and search defer to
 * the base class. Release clears the static field so the next getInstance builds a fresh manager.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import android.content.Context;

import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiCommunicationManager;

/**
 * Android Unified API implementation for Landi RP750x device
 */
public final class RP750XDeviceManager extends BaseBluetoothDeviceManagerWithKeypadAndDisplay {
    /**
     * Shared by both getInstance overloads. It is null until first requested and again after
     * release.
     */
    public static DeviceManager instance = null;

    public RP750XDeviceManager(LandiCommunicationManager landiCommunicationManager) {
        super();
        this.landiCommunicationManager = landiCommunicationManager;
    }

    public static DeviceManager getInstance() {
        if(null == instance) {
            instance = new RP750XDeviceManager(new LandiCommunicationManager());
        }
        return instance;
    }

    /**
     * The given manager is used only on the call that creates the instance; later calls return the
     * existing one.
     */
    public static DeviceManager getInstance(LandiCommunicationManager manager) {
        if(null == instance) {
            instance = new RP750XDeviceManager(manager);
        }
        return instance;
    }

    @Override
    public DeviceType getType() { return DeviceType.RP750x; }

    @Override
    public boolean supportsBluetoothInterface() {
        return true;
    }

    @Override
    public boolean supportsUSBInterface() {
        return true;
    }

    @Override
    public boolean supportsNFC() {
        return true;
    }

    @Override
    public boolean supportsAudioJackInterface() {
        // Audio jack is reported as supported here, but supportsRKI below returns false while that
        // interface is the active one.
        return true;
    }

    @Override
    public boolean initialize(Context context, DeviceStatusHandler statusHandler) {
        super.initialize(context, statusHandler);

        // Returns true even when the base initialize reported failure.
        return true;
    }

    @Override
    public boolean release() {
        // Cleared before the base release so that a later getInstance cannot return the released
        // manager.
        instance = null;
        super.release();
        return true;
    }

    @Override
    public boolean supportsRKI() {
        // False while the activated type is AudioJack, true for every other type.
        return getActivatedDeviceCommunicationType() != CommunicationType.AudioJack;
    }

    @Override
    public void searchDevices(final Context context, final Boolean continuousMode, final Long scanTimeout, SearchListener scanListener) {
        // Uses the six-argument search with its two extra arguments set to null.
        searchDevices(context, continuousMode, scanTimeout, null, null, scanListener);
    }
}
