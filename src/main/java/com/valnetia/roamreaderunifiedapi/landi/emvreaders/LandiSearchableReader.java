/*
 * Finds Landi readers over the audio jack, Bluetooth and USB, and connects to the activated reader
 * when it is initialized. Every searchDevices overload ends in the full one. That method resets
 * availableDevices and stores the listener. It may start a background listing of bonded Bluetooth
 * devices, then starts the communication library search with this object as its
 * DeviceSearchListener. Devices from discoverOneDevice and from the bonded-device task both go
 * through postAvailableDevice, which drops repeats and forwards new devices to searchListener.
 * discoverComplete, cancelSearch and release clear that listener, while initialize and release
 * register and unregister the headset plug receiver.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;

import com.landicorp.emv.comm.api.CommParameter;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.emv.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.emv.comm.api.CommunicationManagerBase.DeviceSearchListener;
import com.landicorp.emv.comm.api.CommunicationManagerBase.SearchMode;
import com.landicorp.emv.comm.api.DeviceInfo;
import com.landicorp.liu.comm.api.BluetoothCommParam;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionBehavior;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.data.CalibrationParameters;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.DeviceConnectionInfo;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.behaviors.AJConnectionBehavior;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.behaviors.BTConnectionBehavior;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.behaviors.USBForcedUserModeConnectionBehavior;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.behaviors.USBTLVConnectionBehavior;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Set;

/**
 * A LandiSearchableReader is a Landi card reader that can be discovered through a device search
 * over the audio jack, Bluetooth and USB interfaces it supports.
 * <p>
 * This class must be extended for specific reader implementations.
 * <p>
 * Supported Commands:
 * <li>{@code #searchDevices(Context, SearchListener)}
 * <li>{@code #cancelSearch()}
 * <li>{@code #initialize(Context, DeviceStatusHandler)}
 * <li>{@code #release()}
 *
 * @see DeviceManager
 */
public abstract class LandiSearchableReader extends LandiReader implements
        DeviceSearchListener {
    /**
     * Lists the phone's bonded Bluetooth devices off the main thread in doInBackground, then posts
     * them in onPostExecute on the main thread, so postAvailableDevice runs there.
     */
    public class BluetoothDiscoveryTask extends AsyncTask<Void, Void, List<Device>> {
        /**
         * Returns an empty list when the device has no Bluetooth adapter; bonded devices whose
         * address is null are skipped.
         */
        public List<Device> loadBondedDevices(Void... unused) {
            ArrayList<Device> deviceList = new ArrayList<Device>();
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                for (BluetoothDevice x : pairedDevices) {
                    if (x.getAddress() != null) {
                        Device d = new Device(getType(), CommunicationType.Bluetooth,
                                x.getName(), x.getAddress());
                        deviceList.add(d);
                    }
                }
            }
            return deviceList;
        }

        @Override
        public List<Device> doInBackground(Void... voids) {
            return loadBondedDevices(voids);
        }

        @Override
        public void onPostExecute(List<Device> devices) {
            postDevices(devices);
        }

        public void postDevices(List<Device> devices) {
            for (Device x : devices) {
                postAvailableDevice(x);
            }
        }

        /**
         * Runs on the shared thread pool rather than the default serial executor, so it does not
         * wait behind other queued AsyncTasks.
         */
        public void start() {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public static final String TAG = "c";
    /**
     * Created on the first search and cleared at the start of each later one; it holds the devices
     * already reported for the current search and is what postAvailableDevice checks for repeats.
     */
    public List<Device> availableDevices;
    public DisplayControl mDisplayControl;
    public KeyPadControl mKeyPadControl;
    /**
     * Set by searchDevices and cleared by cancelSearch, discoverComplete and release; while it is
     * null, discoveries are still recorded in availableDevices but not reported.
     */
    public SearchListener searchListener;

    /**
     * Picks the transport behavior from the device's connection type, e.g. a Usb device of type
     * RP450c gets USBForcedUserModeConnectionBehavior and any other Usb device gets
     * USBTLVConnectionBehavior; a null device or a type not matched by the switch falls back to
     * the audio jack behavior.
     */
    private ConnectionBehavior createConnectionBehavior(Device device) {
        if (device != null) {
            switch (device.getConnectionType()) {
                case Bluetooth:
                    return new BTConnectionBehavior();
                case AudioJack:
                    return new AJConnectionBehavior();
                case Usb:
                    if (device.getDeviceType() == DeviceType.RP450c)
                        return new USBForcedUserModeConnectionBehavior();
                    else
                        return new USBTLVConnectionBehavior();
            }
        }
        return new AJConnectionBehavior();
    }

    @Override
    public void cancelSearch() {
        // The listener is dropped before the search is stopped, so a completion or device callback
        // that arrives during the stop is not reported.
        searchListener = null;
        CommunicationManagerBase.stopSearchDevices();
    }

    @Override
    public void changeSystemLanguage(LanguageCode languageCode, DeviceResponseHandler responseHandler) {
        // This reader has no language change; every call reports NOT_SUPPORTED_BY_READER to the
        // handler.
        notifyHandlerOfError(Command.ChangeSystemLanguage, ErrorCode.NOT_SUPPORTED_BY_READER, responseHandler);
    }

    /**
     * see {@link DeviceSearchListener#discoverComplete()}
     */
    @Override
    public void discoverComplete() {
        LogUtils.writeInfo(TAG, "discoveryComplete");
        if (searchListener != null) {
            searchListener.onDiscoveryComplete();
            // Cleared after the single completion notice, so a later device or completion callback
            // from the same search reaches no listener.
            searchListener = null;
        }
    }

    /**
     * see {@link DeviceSearchListener#discoverOneDevice(DeviceInfo)}
     */
    @Override
    public void discoverOneDevice(DeviceInfo deviceInfo) {
        EnumMap<Parameter, Object> parameterTable = new EnumMap<Parameter, Object>(Parameter.class);

        Device device = null;
        // An audio jack reader gets the fixed name and identifier "AUDIOJACK", so repeated reports
        // of it compare equal and are posted once.
        if (supportsAudioJackInterface()
                && deviceInfo.getDevChannel() == DeviceCommunicationChannel.AUDIOJACK) {
            device = new Device(getType(), CommunicationType.AudioJack, "AUDIOJACK", "AUDIOJACK");
        } else if (deviceInfo.getDevChannel() == DeviceCommunicationChannel.BLUETOOTH) {
            // A Bluetooth result without an identifier leaves device null, which
            // postAvailableDevice ignores; otherwise the RSSI is attached under
            // BluetoothDeviceRssi.
            if (deviceInfo.getIdentifier() != null) {
                parameterTable.put(Parameter.BluetoothDeviceRssi, Integer.valueOf(deviceInfo.getRSSI()));
                device = new Device(getType(), CommunicationType.Bluetooth,
                        deviceInfo.getName(), deviceInfo.getIdentifier(), parameterTable);
            }
        } else {
            // USB branch: the UsbDevice is looked up in UsbManager's device map, keyed by device
            // name, using the discovered name; if no entry matches, null is stored under
            // UsbDeviceInfo.
            UsbManager usbManager = (UsbManager) context.getSystemService(
                    Context.USB_SERVICE);
            UsbDevice usbDevice = usbManager.getDeviceList().get(
                    deviceInfo.getName());
            parameterTable.put(Parameter.UsbDeviceInfo, usbDevice);
            device = new Device(getType(), CommunicationType.Usb,
                    deviceInfo.getName(), deviceInfo.getIdentifier(), parameterTable);
        }
        postAvailableDevice(device);
    }

    @Override
    public void enableFirmwareUpdateMode(DeviceResponseHandler responseHandler) {
        // The command timeout is mTimeout scaled by 1000, e.g. 30 becomes 30000; the result goes
        // to responseHandler through CardReaderCallback.
        landiCommunicationManager.execute(Command.EnableFirmwareUpdateMode, LandiCommandHelper.getEnableFirmwareUpdateCommand(), mTimeout * 1000, new CardReaderCallback(null, null, responseHandler));
    }

    @Override
    public List<Device> getAvailableDevices() {
        List<Device> availableDevices = new ArrayList<Device>();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice x : pairedDevices)
                availableDevices.add(new Device(getType(), CommunicationType.Bluetooth,
                        x.getName(), x.getAddress()));
        }
        return availableDevices;
    }

    @Override
    public void getDeviceStatistics(DeviceResponseHandler responseHandler) {
        landiCommunicationManager.execute(Command.DeviceStatistics, LandiCommandHelper.getDeviceStatisticsCommand(), mTimeout * 1000, new CardReaderCallback(null, null, responseHandler));
    }

    @Override
    public boolean initialize(Context context, DeviceStatusHandler currentDeviceStatusHandler) {
        // The receiver is unregistered from the previously stored context before that context is
        // replaced, so it is removed from the same context it was registered on.
        if (supportsAudioJackInterface() && this.context != null
                && isRegisteredForHeadsetPlugStateUpdates) {
            unregisterAudioJackListener(this.context, mHeadsetPlugStateReceiver);
        }
        // The application context is kept so the reader does not hold on to a shorter-lived
        // context passed in by the caller.
        this.context = context.getApplicationContext();

        this.currentDeviceStatusHandler = currentDeviceStatusHandler;

        LogUtils.write(TAG, "initialize::communicationType::"
                + getActivatedDeviceCommunicationType());
        // The display and keypad controls are fetched before super.initialize runs.
        mDisplayControl = getDisplayControl();
        mKeyPadControl = getKeypadControl();

        super.initialize(context, currentDeviceStatusHandler);

        // AudioJack: listen for headset plug state changes
        if (supportsAudioJackInterface()
                && getActivatedDeviceCommunicationType() == CommunicationType.AudioJack) {
            // For the audio jack, connection is driven by headset plug events rather than an
            // immediate open; the flag lets release and a later initialize know to unregister.
            registerAudioJackListener(this.context, mHeadsetPlugStateReceiver);
            isRegisteredForHeadsetPlugStateUpdates = true;
        } else { // Otherwise, open the activated device, if there is one
            // Other transports open the activated device straight away, using the current
            // calibrationParams and a behavior picked by createConnectionBehavior; if no device is
            // activated, nothing is opened.
            Device activatedDevice = landiCommunicationManager.getActivatedDevice();
            if (activatedDevice != null) {
                openDevice(
                        new DeviceConnectionInfo(activatedDevice, calibrationParams),
                        createConnectionBehavior(activatedDevice),
                        landiConnectionCallback);
            }
        }
        return true;
    }

    /**
     * Null devices and devices already in availableDevices (by Device equality) are ignored; a new
     * device is appended first and then reported, so each device reaches the listener at most once
     * per search.
     */
    public void postAvailableDevice(Device device) {
        if (device != null && !availableDevices.contains(device)) {
            LogUtils.write(TAG, "postAvailableDevice::" + device.toString());
            availableDevices.add(device);
            if (searchListener != null)
                searchListener.onDeviceDiscovered(device);
        }
    }

    @Override
    public boolean release() {
        LogUtils.write(TAG, "release::" + getActivatedDeviceCommunicationType());
        // The receiver is unregistered only if the active transport is the audio jack and it was
        // registered, but the flag is reset either way.
        if (supportsAudioJackInterface()
                && getActivatedDeviceCommunicationType() == CommunicationType.AudioJack
                && isRegisteredForHeadsetPlugStateUpdates) {
            unregisterAudioJackListener(context, mHeadsetPlugStateReceiver);
        }
        isRegisteredForHeadsetPlugStateUpdates = false;
        // Clearing the listener stops any search results that still arrive after release from
        // being reported.
        searchListener = null;
        super.release();
        return true;
    }

    @Override
    public void searchDevices(Context context, Boolean enableBluetoothIfOff, Long searchDurationInMilliseconds, SearchListener searchListener) {
        // Passing null vid and pid means the search has no USB vendor or product filter.
        searchDevices(context, enableBluetoothIfOff, searchDurationInMilliseconds, null, null, searchListener);
    }

    @Override
    public void updateFirmware(String filePath, DeviceResponseHandler responseHandler) {
        landiCommunicationManager.updateFirmware(filePath, new CardReaderCallback(null, null, responseHandler), landiConnectionCallback);
    }

    @Override
    public void searchDevices(Context context, Boolean enableBluetoothIfOff, SearchListener searchListener) {
        // The search uses DeviceManager.DEFAULT_DISCOVERY_DURATION_IN_MILLISECONDS.
        searchDevices(context, enableBluetoothIfOff, DeviceManager.DEFAULT_DISCOVERY_DURATION_IN_MILLISECONDS, searchListener);
    }

    /**
     * @param searchListener {@code SearchListener }discovery callback interface to be
     *                       notified of devices being discovered when performing a device
     *                       search.
     */
    @Override
    public void searchDevices(Context context, SearchListener searchListener) {
        // enableBluetoothIfOff defaults to true.
        searchDevices(context, true, searchListener);
    }

    @Override
    public void searchDevices(Context context, Boolean enableBluetoothIfOff, Long searchDurationInMilliseconds, Short vid, Short pid, SearchListener searchListener) {
        // Requests every interface the reader supports, always in the order AudioJack, Bluetooth,
        // Usb.
        List<CommunicationType> searchTypeList = new ArrayList<>();

        if (supportsAudioJackInterface()) {
            searchTypeList.add(CommunicationType.AudioJack);
        }
        if (supportsBluetoothInterface()) {
            searchTypeList.add(CommunicationType.Bluetooth);
        }
        if (supportsUSBInterface()) {
            searchTypeList.add(CommunicationType.Usb);
        }
        searchDevices(context, enableBluetoothIfOff, searchDurationInMilliseconds, vid, pid, searchTypeList, searchListener);
    }

    @Override
    public void searchDevices(Context context, Boolean enableBluetoothIfOff, Long searchDurationInMilliseconds, Short vid, Short pid, List<CommunicationType> searchTypes, SearchListener searchListener) {

        // A context already stored by initialize is kept; the caller's context is used only when
        // none is stored yet.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }

        // Clearing the list means devices seen in an earlier search are reported again in this
        // one.
        if (availableDevices != null)
            availableDevices.clear();
        else
            availableDevices = new ArrayList<Device>();

        this.searchListener = searchListener;
        // The bonded-device listing runs only when the flag is true, Bluetooth is supported and
        // Bluetooth was requested.
        if (enableBluetoothIfOff && supportsBluetoothInterface() && searchTypes.contains(CommunicationType.Bluetooth))
            new BluetoothDiscoveryTask().start();

        // AUDIOJACK is used if no requested type is also supported by the reader.
        SearchMode searchMode = SearchMode.AUDIOJACK;
        StringBuilder searchModeName = new StringBuilder();

        // The mode name is built from the types that are both requested and supported, joined with
        // "_" in a fixed order; e.g. Bluetooth and Usb give "BLUETOOTH_USB".
        if (searchTypes.contains(CommunicationType.AudioJack) && supportsAudioJackInterface()) {
            searchModeName.append("AUDIOJACK");
        }

        if (searchTypes.contains(CommunicationType.Bluetooth) && supportsBluetoothInterface()) {
            if (searchModeName.length() > 0) {
                searchModeName.append("_");
            }
            searchModeName.append("BLUETOOTH");
        }

        if (searchTypes.contains(CommunicationType.Usb) && supportsUSBInterface()) {
            if (searchModeName.length() > 0) {
                searchModeName.append("_");
            }
            searchModeName.append("USB");
        }

        if (searchModeName.length() > 0) {
            // The built name must match a SearchMode constant exactly, or valueOf throws
            // IllegalArgumentException.
            searchMode = SearchMode.valueOf(searchModeName.toString());
        }

        // The USB id filter is applied only when both vid and pid are given; a single one is
        // ignored.
        if (vid != null && pid != null) {
            CommunicationManagerBase.searchDevices(this, searchMode, context, searchDurationInMilliseconds, vid, pid);
        } else {
            CommunicationManagerBase.searchDevices(this, searchMode, context, searchDurationInMilliseconds);
        }
    }

    /**
     * Initializes this card reader, optionally with Bluetooth calibration parameters.
     *
     * @param context                 the platform context.
     * @param useBluetoothCalibration true if bluetooth calibration, false otherwise.
     * @param handler                 The furnished callback handler to return initialization status info to.
     * @return the result of {@link #initialize(Context, DeviceStatusHandler)}.
     * @see #release()
     */
    @Override
    public boolean initialize(Context context, boolean useBluetoothCalibration, DeviceStatusHandler handler) {
        // When the flag is false, calibrationParams keeps whatever value it already had and is not
        // cleared.
        if (useBluetoothCalibration) {
            calibrationParams = new CalibrationParameters(new CommParameter(new BluetoothCommParam((short) 13), CommParameter.CommParamType.TYPE_BLUETOOTH));
        }

        return initialize(context, handler);
    }

}
