/*
 * Describes the Landi RP45BT reader to the shared Landi base manager. It keeps one lazily created
 * instance in a static field, answers the capability questions with fixed values (Bluetooth, USB
 * and NFC supported, audio jack not, no display or keypad), and passes initialize, release and
 * search through to the base class. Both getInstance overloads fill the same static field on first
 * call, and release clears it. As a result, the first getInstance after a release builds a new
 * manager around a new or supplied communication manager.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import android.content.Context;

import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiCommunicationManager;

/**
 * Android Unified API implementation for Landi RP45BT device
 */
public final class RP45BTDeviceManager extends BaseLandiDeviceManager {

    /**
     * Shared by both getInstance overloads. It stays null until the first request and becomes null
     * again after release.
     */
    public static DeviceManager instance = null;

    public RP45BTDeviceManager(LandiCommunicationManager landiCommunicationManager) {
        super();
        // Assigned to the inherited field only after super() has returned, so the base constructor
        // runs before this field is set.
        this.landiCommunicationManager = landiCommunicationManager;
    }

    public static DeviceManager getInstance() {
        if(null == instance) {
            instance = new RP45BTDeviceManager(new LandiCommunicationManager());
        }
        return instance;
    }

    /**
     * The supplied manager is used only when no instance exists yet. Otherwise it is ignored and
     * the existing instance is returned unchanged.
     */
    public static DeviceManager getInstance(LandiCommunicationManager manager) {
        if(null == instance) {
            instance = new RP45BTDeviceManager(manager);
        }
        return instance;
    }

    @Override
    public DeviceType getType() { return DeviceType.RP45BT; }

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
        return false;
    }

    @Override
    public DisplayControl getDisplayControl() {
        return getNotSupportedDisplayControl();
    }

    @Override
    public KeyPadControl getKeypadControl() {
        return getNotSupportedKeyPadControl();
    }

    @Override
    public boolean initialize(Context context, DeviceStatusHandler statusHandler) {
        // Returns what the base initialize reported.
        boolean initialized = super.initialize(context, statusHandler);

        return initialized;
    }

    @Override
    public boolean release() {
        // Clearing the static reference before the base release means a later getInstance creates
        // a fresh manager instead of handing back this released one.
        instance = null;
        super.release();
        return true;
    }

    @Override
    public boolean supportsRKI() {
        // True for every activated communication type except AudioJack.
        return getActivatedDeviceCommunicationType() != CommunicationType.AudioJack;
    }

    @Override
    public void searchDevices(final Context context, final Boolean continuousMode, final Long scanTimeout, SearchListener scanListener) {
        // Forwards to the six-argument search overload with null for its two extra arguments,
        // keeping the caller's mode, timeout and listener.
        searchDevices(context, continuousMode, scanTimeout, null, null, scanListener);
    }
}
