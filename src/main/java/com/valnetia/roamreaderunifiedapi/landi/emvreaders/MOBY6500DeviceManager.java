/*
 * Singleton device manager for a Bluetooth reader with a keypad and display. It reports Bluetooth,
 * USB, RKI and NFC support and no audio jack, and leaves all other behavior to the base class.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import android.content.Context;

import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiCommunicationManager;

public final class MOBY6500DeviceManager extends BaseBluetoothDeviceManagerWithKeypadAndDisplay {
    //region class variables
    public static DeviceManager instance = null;
    //endregion

    //region constructors and initialization
    public MOBY6500DeviceManager(LandiCommunicationManager landiCommunicationManager) {
        this.landiCommunicationManager = landiCommunicationManager;
    }

    public static DeviceManager getInstance() {
        if (null == instance) {
            instance = new MOBY6500DeviceManager(new LandiCommunicationManager());
        }
        return instance;
    }

    public static DeviceManager getInstance(LandiCommunicationManager landiCommunicationManager) {
        // The given communication manager is used only when no instance exists; otherwise the
        // existing instance is returned unchanged.
        if (null == instance) {
            instance = new MOBY6500DeviceManager(landiCommunicationManager);
        }
        return instance;
    }

    @Override
    public DeviceType getType() {
        return DeviceType.MOBY6500;
    }

    @Override
    public boolean supportsBluetoothInterface() {
        return true;
    }

    @Override
    public boolean supportsAudioJackInterface() {
        return false;
    }

    @Override
    public boolean supportsRKI() {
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
    public boolean initialize(Context context, DeviceStatusHandler deviceStatusHandler) {
        // The base result is not used, so this always returns true.
        super.initialize(context, deviceStatusHandler);
        return true;
    }

    @Override
    public boolean release() {
        // Clears the singleton before the base release runs.
        instance = null;
        super.release();
        return true;
    }
    //endregion

    @Override
    public void searchDevices(Context context, Boolean include, Long timeOut, SearchListener searchListener) {
        // Delegates with null identifier and product vendor filters.
        searchDevices(context, include, timeOut, null, null, searchListener);
    }

}
