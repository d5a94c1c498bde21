/*
 * Singleton device manager for a Bluetooth reader with a keypad and display. Unlike its siblings,
 * it answers RKI support from the activated connection type, and it sends its own system-language
 * command. Everything else comes from the base class.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import android.content.Context;

import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiCommunicationManager;

public final class MOBY8500DeviceManager extends BaseBluetoothDeviceManagerWithKeypadAndDisplay {
    //region class variables
    public static DeviceManager instance = null;

    //endregion

    //region constructors and initialization
    public MOBY8500DeviceManager(LandiCommunicationManager landiCommunicationManager) {
        this.landiCommunicationManager = landiCommunicationManager;
    }

    public static DeviceManager getInstance() {
        if (null == instance) {
            instance = new MOBY8500DeviceManager(new LandiCommunicationManager());
        }
        return instance;
    }

    public static DeviceManager getInstance(LandiCommunicationManager landiCommunicationManager) {
        // The passed manager is used only on first creation; later calls return the existing
        // instance.
        if (null == instance) {
            instance = new MOBY8500DeviceManager(landiCommunicationManager);
        }
        return instance;
    }

    @Override
    public DeviceType getType() {
        return DeviceType.MOBY8500;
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
        // RKI is reported for every activated communication type except AudioJack.
        return getActivatedDeviceCommunicationType() != CommunicationType.AudioJack;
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
        super.initialize(context, deviceStatusHandler);
        return true;
    }

    @Override
    public boolean release() {
        // Clears the singleton so the next getInstance builds a fresh manager with a new or given
        // communication manager.
        instance = null;
        super.release();
        return true;
    }
    //endregion

    @Override
    public void changeSystemLanguage(LanguageCode languageCode, final DeviceResponseHandler deviceResponseHandler) {
        // The command is the fixed prefix "FF89030101", then the language's system-language code
        // from LanguageCode, then a trailing "00".
        String command = "FF89030101" + languageCode.getSystemLanguageCommand() + "00";
        landiCommunicationManager.execute(
                Command.ChangeSystemLanguage,
                command,
                (mTimeout * 1000),
                new CardReaderCallback(null, null, deviceResponseHandler));
    }

    @Override
    public void searchDevices(Context context, Boolean include, Long timeOut, SearchListener searchListener) {
        // Delegates with null identifier and product vendor filters.
        searchDevices(context, include, timeOut, null, null, searchListener);
    }

}
