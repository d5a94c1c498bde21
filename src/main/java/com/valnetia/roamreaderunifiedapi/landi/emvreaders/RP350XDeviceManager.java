/*
 * Manager for an audio-jack-only reader. initialize raises the volume and registers a headset plug
 * receiver, then calls the base initialize; release unregisters the receiver and clears the
 * singleton. Every search overload reports one fixed audio-jack device without scanning. Beep,
 * capability and user-interface commands are sent through landiCommunicationManager. A language
 * change is answered with NOT_SUPPORTED_BY_READER.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import android.content.Context;

import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.TransactionManager;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiCommunicationManager;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.EnumMap;
import java.util.List;

public final class RP350XDeviceManager extends LandiReader implements TransactionManager {
//region class variables
    public static DeviceManager instance = null;
//endregion

//region constructors and initialization
    public RP350XDeviceManager(LandiCommunicationManager landiCommunicationManager) {
        this.landiCommunicationManager = landiCommunicationManager;
    }

    public static DeviceManager getInstance() {
        if (null == instance) {
            instance = new RP350XDeviceManager(new LandiCommunicationManager());
        }
        return instance;
    }

    public static DeviceManager getInstance(LandiCommunicationManager landiCommunicationManager) {
        // The passed manager is used only when no instance exists yet; otherwise it is ignored.
        if (null == instance) {
            instance = new RP350XDeviceManager(landiCommunicationManager);
        }
        return instance;
    }

    @Override
    public DeviceType getType() {
        return DeviceType.RP350x;
    }

    @Override
    public boolean supportsBluetoothInterface() {
        return false;
    }

    @Override
    public boolean supportsAudioJackInterface() {
        return true;
    }

    @Override
    public boolean supportsRKI() {
        return false;
    }

    @Override
    public boolean supportsUSBInterface() {
        return false;
    }

    @Override
    public boolean supportsNFC() {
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
    public boolean initialize(Context context, DeviceStatusHandler deviceStatusHandler) {
        LogUtils.write("RP350XDeviceManager", "initialize");
        // Unregisters the receiver from an earlier initialize first, so calling initialize twice
        // does not leave two registrations on the old context.
        if (null != this.context && isRegisteredForHeadsetPlugStateUpdates) {
            unregisterAudioJackListener(this.context, mHeadsetPlugStateReceiver);
        }
        // Stores the application context rather than the caller's, so the registered receiver is
        // not tied to a shorter-lived context.
        this.context = context.getApplicationContext();
        this.currentDeviceStatusHandler = deviceStatusHandler;

        raiseVolume();

        // The flag set just after this lets release and a repeat initialize know there is a
        // receiver to unregister.
        registerAudioJackListener(this.context, mHeadsetPlugStateReceiver);
        isRegisteredForHeadsetPlugStateUpdates = true;

        super.initialize(context, deviceStatusHandler);
        return true;
    }

    @Override
    public boolean release() {
        LogUtils.write("RP350XDeviceManager", "release");
        // Unregisters only when registered. Resetting the flag means a second release does not
        // unregister again.
        if (isRegisteredForHeadsetPlugStateUpdates) {
            unregisterAudioJackListener(this.context, mHeadsetPlugStateReceiver);
        }
        isRegisteredForHeadsetPlugStateUpdates = false;

        // Clears the singleton so the next getInstance creates a fresh manager.
        instance = null;
        super.release();
        return true;
    }
//endregion

//region search features
    @Override
    public void searchDevices(Context context, Boolean include, Long timeOut, SearchListener searchListener) {
        // Every search overload funnels into the three-argument version; timeouts, include flags,
        // identifiers, vendor and type filters are all ignored.
        searchDevices(context, true, searchListener);
    }

    @Override
    public void searchDevices(Context context, Boolean asynch, SearchListener searchListener) {

        // No real discovery happens. One AudioJack device named "RP350x" is reported, and
        // discovery completes at once on the calling thread.
        Device device = new Device(getType(), CommunicationType.AudioJack, "RP350x", "Audio Jack");
        searchListener.onDeviceDiscovered(device);
        searchListener.onDiscoveryComplete();
    }

    @Override
    public void searchDevices(Context context, SearchListener searchListener) {
        searchDevices(context, true, searchListener);
    }

    @Override
    public void searchDevices(Context context, Boolean include, Long timeOut, Short identifier, Short productVendor, SearchListener searchListener) {

        searchDevices(context, true, searchListener);
    }

    @Override
    public void searchDevices(Context context, Boolean include, Long timeOut, Short identifier, Short productVendor, List<CommunicationType> list, SearchListener searchListener) {

        searchDevices(context, true, searchListener);
    }
//endregion

//region generate beep and device capabilities

    @Override
    public void generateBeep(DeviceResponseHandler deviceResponseHandler) {
        // Uses the command string from LandiCommandHelper, with mTimeout converted from seconds to
        // milliseconds.
        landiCommunicationManager.execute(
                Command.GenerateBeep,
                LandiCommandHelper.getGenerateBeepCommand(),
                (mTimeout * 1000),
                new CardReaderCallback(null, null, deviceResponseHandler));
    }

    @Override
    public void getDeviceCapabilities(DeviceResponseHandler deviceResponseHandler) {
        landiCommunicationManager.execute(
                Command.ReadCapabilities,
                LandiCommandHelper.getReadCapabilitiesCommand(), (mTimeout * 1000),
                new CardReaderCallback(null, null, deviceResponseHandler));
    }

//endregion

//region device specific methods
    @Override
    public void changeSystemLanguage(LanguageCode languageCode, DeviceResponseHandler deviceResponseHandler) {
        // Fails straight away with NOT_SUPPORTED_BY_READER and sends nothing to the reader.
        notifyHandlerOfError(Command.ChangeSystemLanguage, ErrorCode.NOT_SUPPORTED_BY_READER, deviceResponseHandler);
    }

    @Override
    public void setUserInterfaceOptions(Integer displayTime, LanguageCode languageCode, Byte currencyCode, Byte displayLogo, final DeviceResponseHandler deviceResponseHandler) {
        // displayTime in milliseconds must fit in four hex digits: 65 gives 65000, which passes,
        // while 66 gives 66000, which is above 0xFFFF and is rejected. languageCode must be
        // non-null, and displayLogo must be 0 or 1. If any check fails, an InvalidParameters error
        // is posted and nothing is sent.
        if ((displayTime * 1000) > 0xFFFF || null == languageCode || (!(0 == displayLogo || 1 == displayLogo))) {
            EnumMap<Parameter, Object> message = new EnumMap<>(Parameter.class);
            message.put(Parameter.Command, Command.ConfigureUserInterfaceOptions);
            message.put(Parameter.ResponseCode, ResponseCode.Error);
            message.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
            postResponseOnUiThread(deviceResponseHandler, message);

            return;
        }

        // Worked example: displayTime 30 becomes 30000, which is "7530". The language hex follows,
        // then currencyCode 1 as "01" and displayLogo 1 as "01".
        String data = String.format("%04X%s%02X%02X", (displayTime * 1000), languageCode.getISO689CodeInHex(), currencyCode, displayLogo);
        // Adds a length prefix: the data's byte count, which is hex characters divided by 2, as
        // four hex digits, followed by the data and a trailing "00". A 14-character data string,
        // for example, gets the prefix "0007".
        data = String.format("%04X%s00", (data.length() / 2), data);
        // The final command is "FF8106", then "00", then the length-prefixed data.
        String command = "FF8106" +  "00" + data;
        landiCommunicationManager.execute(
                Command.ConfigureUserInterfaceOptions,
                command,
                (mTimeout * 1000),
                new CardReaderCallback(null, null, deviceResponseHandler));
    }
//endregion
}
