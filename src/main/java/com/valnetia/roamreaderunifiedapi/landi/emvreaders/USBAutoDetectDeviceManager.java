/*
 * Finds USB-attached Landi-family readers and hands each one to a type-specific manager. Devices
 * arrive from a scan at initialize and from attach and detach broadcasts, and only those with the
 * supported vendor id are processed. The type is taken from the product name when it matches a
 * known fragment. Otherwise the device is opened with a forced user-mode behavior and a
 * ReadVersion reply is parsed for its hardware type. A type in the preferred list goes to
 * updateDeviceManager; any other outcome closes the link with a message. Initialize must run
 * first, because it stores the context and registers the receiver that the rest of the code uses.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import com.valnetia.roamreaderunifiedapi.AutoDetectDeviceManager;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.LedPairingCallback;
import com.valnetia.roamreaderunifiedapi.callback.ReleaseHandler;
import com.valnetia.roamreaderunifiedapi.communicationadapter.CommandCallback;
import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionCallback;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.data.CalibrationParameters;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.DeviceConnectionInfo;
import com.valnetia.roamreaderunifiedapi.data.ReaderVersionInfo;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiCommunicationManager;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiDeviceStatus;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.behaviors.USBForcedUserModeConnectionBehavior;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class USBAutoDetectDeviceManager extends AutoDetectDeviceManager {
    /**
     * Log tag used by every message this class and its inner callbacks write.
     */
    public static final String tag = USBAutoDetectDeviceManager.class.getSimpleName();
    /**
     * Fixed list. isCommunicationTypeSupportedByPreferredDevices checks each preferred type
     * against it.
     */
    public static final List<DeviceType> supportedDeviceTypes;
    /**
     * Maps a device type to product-name fragments. As built below, only RP750x and MOBY8500 have
     * entries, so every other type is identified only through ReadVersion.
     */
    public static Map<DeviceType, String[]> deviceTypeUsbNames;

    static {
        //DeviceTypes that can be handled by this USB auto-detection
        supportedDeviceTypes = Arrays.asList(
                DeviceType.RP450c,
                DeviceType.RP45BT,
                DeviceType.RP45USB,
                DeviceType.RP750x,

                DeviceType.MOBY3000,
                DeviceType.MOBY8500,

                DeviceType.MOBY5500,
                DeviceType.MOBY6500);

        //known UsbDevice product names per DeviceType
        deviceTypeUsbNames = new HashMap<DeviceType, String[]>();
        deviceTypeUsbNames.put(DeviceType.RP750x, new String[] {"RP75XX"});
        // One type may have several fragments. Matching is a case-insensitive substring test: for
        // example, a product name "mob85 pad" upper-cases to "MOB85 PAD", contains "MOB85", and so
        // yields MOBY8500.
        deviceTypeUsbNames.put(DeviceType.MOBY8500, new String[] {"MOBX5XX", "MOB85"});
        // Wrapped after filling, so any later put on the map throws UnsupportedOperationException.
        deviceTypeUsbNames = Collections.unmodifiableMap(deviceTypeUsbNames);
    }

    /**
     * Set by initialize. Receiver registration, the attached-device scan, handleDetectedDevice and
     * release all read it.
     */
    public Context context;
    /**
     * Replaced for each detected device by handleDetectedDevice. The detection open and the closes
     * after a failed detection pass it on, and release sets it to null.
     */
    public ConnectionCallback connectionCallback;
    /**
     * Created once per manager. registerAttachmentMonitor first unregisters it, so repeated
     * initialize calls leave a single registration.
     */
    public UsbAttachReceiver usbAttachReceiver = new UsbAttachReceiver();
    public USBAutoDetectDeviceManager(List<DeviceType> preferredDeviceTypes) {
        super(preferredDeviceTypes);
    }


    @Override
    public boolean initialize(final Context context, final DeviceStatusHandler statusHandler) {
        // Stored before anything else, because the monitor, the scan and handleDetectedDevice all
        // read this field rather than the parameter.
        this.context = context;
        super.initialize(context, statusHandler);

        this.registerAttachmentMonitor(this.context, this.usbAttachReceiver);

        //check if we already have a USB device attached
        checkAlreadyAttachedDevices(this.context);
        return true;
    }

    @Override
    public boolean initialize(Context context, DeviceStatusHandler statusHandler, CalibrationParameters calibrationParameters) {
        return initialize(context, statusHandler); //calibration parameters are ignored
    }

    @Override
    public boolean initialize(Context context, boolean tronKeysForManualBackupInitialization, DeviceStatusHandler statusHandler) {
        return initialize(context, statusHandler); //tron keys flag is ignored
    }

    @Override
    public boolean initialize(Context context, Boolean tronKeysForManualBackupInitialization, DeviceStatusHandler statusHandler, LedPairingCallback ledPairingCallback) {
        // The callback is told that LED pairing is not supported before initializing. A null
        // callback or a null Boolean flag throws here, the flag through unboxing.
        ledPairingCallback.notSupported();
        return initialize(context, tronKeysForManualBackupInitialization.booleanValue(), statusHandler);
    }

    @Override
    public boolean isCommunicationTypeSupportedByPreferredDevices() {
        // Turns false as soon as any preferred type is missing from supportedDeviceTypes. An empty
        // preferred list leaves it true.
        boolean valid = true;
        for (DeviceType preferredType : this.preferredDeviceTypes) {
            if(!supportedDeviceTypes.contains(preferredType)) {
                valid = false;
                break;
            }
        }

        return valid;
    }

    @Override
    public boolean release() {
        // The callback and the receiver are removed first, so no new attach event starts detection
        // while release is in progress.
        connectionCallback = null;
        unregisterReceiverSafely(this.context, this.usbAttachReceiver);

        // Closes the link directly only when detection left it connected without choosing a
        // type-specific manager. In every case it then runs the base release and returns true.
        if(isNoDeviceConnected()) {
            LogUtils.write(USBAutoDetectDeviceManager.tag, "Closing device because currentDeviceManager is null");
            this.landiCommunicationManager.close(null, null);
        }
        super.release();
        return true;
    }

    @Override
    public void release(ReleaseHandler releaseHandler) {
        connectionCallback = null;
        unregisterReceiverSafely(this.context, this.usbAttachReceiver);

        // With a handler, the base release is deferred until the close completes, through
        // ReleaseConnectionCallback.onClose. When there is nothing to close, the base release runs
        // at once.
        if(isNoDeviceConnected()) {
            LogUtils.write(USBAutoDetectDeviceManager.tag, "Closing device because currentDeviceManager is null");
            this.landiCommunicationManager.close(null, new ReleaseConnectionCallback(releaseHandler));
        }
        else {
            super.release(releaseHandler);
        }
    }

    /**
     * Gives ReleaseConnectionCallback the base release(ReleaseHandler) rather than this class's
     * override, which would unregister and close again.
     */
    private void superRelease(ReleaseHandler releaseHandler) {
        super.release(releaseHandler);
    }

    /**
     * On a successful open, InternalUsbConnectionCallback sends ReadVersion, and that reply
     * completes detection. It relies on handleDetectedDevice having set connectionCallback
     * beforehand.
     */
    public void determineDeviceType(final Device device) {
        //open the device with a forced user-mode connection behavior
        DeviceConnectionInfo deviceConnectionInfo = new DeviceConnectionInfo(device, null);
        landiCommunicationManager.open(deviceConnectionInfo, new USBForcedUserModeConnectionBehavior(), connectionCallback);
    }

    private void handleDetectedDevice(UsbDevice usbDevice) {
        Device device = Device.newUsbDeviceInstance(DeviceType.UNKNOWN, usbDevice); //mark DeviceType as UNKNOWN until its actual type is determined

        //try to detect the DeviceType from the UsbDevice product name
        DeviceType deviceType = detectDeviceTypeFromProductName(usbDevice);

        // Built before the type check, so the ReadVersion path and the non-preferred close both
        // report through a callback bound to this device.
        connectionCallback = new USBAutoDetectDeviceManager.InternalUsbConnectionCallback(device);

        if(deviceType == DeviceType.UNKNOWN) {
            //establish a connection and detect DeviceType from the ReadVersion response
            determineDeviceType(device);
        }
        else {
            LogUtils.write(USBAutoDetectDeviceManager.tag, "Detected device type from UsbDevice");
            // Detection ends here on the product-name path. On the ReadVersion path,
            // InternalCommandCallback clears the flag instead.
            isDetectionInProgress = false;

            if(this.preferredDeviceTypes.contains(deviceType)) {
                //wait before connecting to the device again
                try {
                    // Sleeps for two seconds on whichever thread delivered the attach broadcast or
                    // ran initialize. An interrupt is only logged, and the code carries on.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    LogUtils.write(USBAutoDetectDeviceManager.tag, e);
                }

                // Unlike the ReadVersion path, this path also initializes the new current manager,
                // using the stored context and status handler.
                updateDeviceManager(device, deviceType);
                this.currentDeviceManager.initialize(this.context, this.statusHandler);
            }
            else {
                //we do not support the detected device; close connection
                String errorMessage = "Non-preferred device attached";
                // Closes with the per-device callback and message, then posts that detection has
                // stopped.
                this.landiCommunicationManager.close(errorMessage, this.connectionCallback);
                postOnDetectionStopped();
            }
        }
    }

    /**
     * Checks whether the UsbDevice has the supported vendor id.
     */
    private boolean isSupportedVendor(UsbDevice usbDevice) {
        // Only the vendor id is checked, so every device from this vendor goes on to type
        // detection. A null device returns false.
        return usbDevice != null && 0x26F1 == usbDevice.getVendorId();
    }

    private DeviceType detectDeviceTypeFromProductName(UsbDevice theUsbDevice) {
        DeviceType deviceType = DeviceType.UNKNOWN;

        // A null device or an empty product name skips matching and returns UNKNOWN, which sends
        // the device to ReadVersion detection.
        if(theUsbDevice != null && !TextUtils.isEmpty(theUsbDevice.getProductName())) {
            String usbDeviceName = theUsbDevice.getProductName().toUpperCase();
            LogUtils.write(USBAutoDetectDeviceManager.tag, "UsbDevice::productName::" + usbDeviceName);

            for (Map.Entry<DeviceType, String[]> entry : deviceTypeUsbNames.entrySet()) {
                String[] typeUsbName = entry.getValue();

                for (String s : typeUsbName) {
                    // The break leaves only the inner loop. A name that contains fragments of two
                    // types, such as "RP75XX MOB85", ends with whichever type the HashMap iterates
                    // last.
                    if(usbDeviceName.contains(s.toUpperCase())) {
                        deviceType = entry.getKey();
                        LogUtils.write(USBAutoDetectDeviceManager.tag, "Detected DeviceType::" + deviceType);
                        break;
                    }
                }
            }
        }

        return deviceType;
    }

    private void checkAlreadyAttachedDevices(final Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Runs once per initialize. Each supported-vendor device is handled in turn, and every
        // other device posts a failed status.
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        if(deviceList.size() > 0) {
            // Detection start is posted once for any non-empty list, even when no device has the
            // supported vendor.
            this.postOnDetectionStarted();

            for (UsbDevice device : deviceList.values()) {
                if(isSupportedVendor(device)) {
                    LogUtils.write(USBAutoDetectDeviceManager.tag, "USB device was already attached");
                    handleDetectedDevice(device);
                }
                else {
                    postDeviceStatusOnUiThread(this.statusHandler, false, "Unsupported device attached");
                }
            }
        }
    }

    private void registerAttachmentMonitor(final Context context, final BroadcastReceiver receiver) {
        LogUtils.write(USBAutoDetectDeviceManager.tag, "registerUSBAttachmentMonitor");

        // A null context or receiver skips registration without any report.
        if(null != context && null != receiver) {
            //make sure the receiver is not registered twice
            unregisterReceiverSafely(context, receiver);

            IntentFilter usbFilter = new IntentFilter();
            usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            context.registerReceiver(receiver, usbFilter);
        }
    }

    private boolean isNoDeviceConnected() {
        // True when no type-specific manager has been chosen but the communication link reports
        // connected. Release uses this to close a link that detection left open.
        return currentDeviceManager == null && landiCommunicationManager.isConnected();
    }

    private void unregisterReceiverSafely(final Context context, final BroadcastReceiver receiver) {
        try {
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered. Ignoring it lets registration and release call this without tracking
            // state.
            context.unregisterReceiver(receiver);
        } catch (Exception ignored) {}
    }

    public final class UsbAttachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The extra may be null. isSupportedVendor then returns false, and both cases below do
            // nothing beyond logging.
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            switch (action) {
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    LogUtils.write(USBAutoDetectDeviceManager.tag, "USB device is detached");
                    if(isSupportedVendor(usbDevice)) {
                        // A detach only posts that detection has stopped. It does not close the
                        // link or clear currentDeviceManager.
                        postOnDetectionStopped();
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    LogUtils.write(USBAutoDetectDeviceManager.tag, "USB device is attached");
                    if(isSupportedVendor(usbDevice)) {
                        postOnDetectionStarted();
                        // Runs on the thread delivering the broadcast, including any two-second
                        // wait inside handleDetectedDevice.
                        handleDetectedDevice(usbDevice);
                    }
                    break;
            }
        }
    }

    public class InternalUsbConnectionCallback implements ConnectionCallback {
        /**
         * The device this open attempt belongs to. It is passed on to InternalCommandCallback for
         * the ReadVersion reply.
         */
        public Device device;
        public InternalUsbConnectionCallback(final Device device) {
            this.device = device;
        }

        @Override
        public void onOpenSuccess() {
            LogUtils.write(USBAutoDetectDeviceManager.tag, "InternalUSBConnectionCallback::onOpenSuccess");

            //determine DeviceType of the connected device from its ReadVersion response
            LogUtils.write(USBAutoDetectDeviceManager.tag, "Sending ReadVersion command");
            // The timeout value 10000 applies to this command. The reply arrives in
            // InternalCommandCallback, which either picks the device type or closes the link.
            landiCommunicationManager.execute(Command.ReadVersion, LandiCommandHelper.getReadVersionCommand(), 10000, new InternalCommandCallback(device));
        }

        @Override
        public void onOpenError(LandiDeviceStatus deviceStatus) {
            LogUtils.write(USBAutoDetectDeviceManager.tag, "InternalUSBConnectionCallback::onOpenError");
            // Only the status is reported. isDetectionInProgress is left unchanged and no
            // detection stop is posted.
            postDeviceStatusOnUiThread(statusHandler, false, deviceStatus.toString());
        }

        @Override
        public void onClose(String message) {
            LogUtils.write(USBAutoDetectDeviceManager.tag, "InternalUSBConnectionCallback::onClose");
            postDeviceStatusOnUiThread(statusHandler, false, message);
        }
    }

    private final class ReleaseConnectionCallback implements ConnectionCallback {
        /**
         * Handler for the deferred base release, which runs once the close reports through
         * onClose.
         */
        private ReleaseHandler releaseHandler;
        ReleaseConnectionCallback(ReleaseHandler releaseHandler) {
            this.releaseHandler = releaseHandler;
        }

        @Override
        public void onOpenSuccess() {
            LogUtils.write(USBAutoDetectDeviceManager.tag, "ReleaseConnectionCallback::onOpenSuccess");
        }

        @Override
        public void onOpenError(LandiDeviceStatus deviceStatus) {
            LogUtils.write(USBAutoDetectDeviceManager.tag, "ReleaseConnectionCallback::onOpenError");
        }

        @Override
        public void onClose(String s) {
            LogUtils.write(USBAutoDetectDeviceManager.tag, "ReleaseConnectionCallback::onClose");
            // This is the only callback here that acts. The open notifications are just logged.
            superRelease(this.releaseHandler);
        }
    }

    public class InternalCommandCallback implements CommandCallback {
        public Device device;
        public InternalCommandCallback(final Device device) {
            this.device = device;
        }

        @Override
        public void onSuccess(Command cmd, byte[] responseData) {
            LogUtils.write(USBAutoDetectDeviceManager.tag, "InternalCommandCallback::onSuccess");

            // A parsed map without a ReaderVersionInfo entry yields null, which leads to the
            // "Unable to determine" close below.
            ReaderVersionInfo readerVersionInfo = (ReaderVersionInfo) LandiResponseParser.parseReaderVersion(responseData).get(Parameter.ReaderVersionInfo);

            if(null != readerVersionInfo) {
                String formSecID = readerVersionInfo.getHardwareType();
                // Maps the reported hardware type string to a DeviceType. UNKNOWN leads to the
                // "Unknown device attached" close.
                DeviceType deviceType = DeviceType.getDeviceType(formSecID);
                LogUtils.write(USBAutoDetectDeviceManager.tag, "Detected DeviceType::" + deviceType + "::HardwareType::" + formSecID);

                if(deviceType != DeviceType.UNKNOWN) {
                    if(deviceType == DeviceType.RP45BT && TextUtils.isEmpty(readerVersionInfo.getBluetoothMacAddress())) {
                        //an RP45BT reporting no bluetooth mac address is treated as RP45USB
                        deviceType = DeviceType.RP45USB;
                    }

                    // Cleared only once a known type is found. The null and unknown cases leave
                    // detection marked as in progress.
                    isDetectionInProgress = false;

                    if(preferredDeviceTypes.contains(deviceType)) {
                        // The new manager is not initialized on this path; success is posted
                        // straight to the status handler.
                        updateDeviceManager(this.device, deviceType);
                        postDeviceStatusOnUiThread(statusHandler, true, null);
                    }
                    else {
                        //we do not support the detected device; close connection
                        String errorMessage = "Non-preferred device attached";
                        // Uses the shared connectionCallback field, which handleDetectedDevice
                        // replaces whenever another supported device is processed.
                        landiCommunicationManager.close(errorMessage, connectionCallback);
                    }
                }
                else {
                    //we do not support the detected device; close connection
                    String errorMessage = "Unknown device attached";
                    landiCommunicationManager.close(errorMessage, connectionCallback);
                }
            }
            else {
                //FAILURE: Unable to determine device type based on ReadVersion response
                String errorMessage = "Unable to determine type of device attached";
                landiCommunicationManager.close(errorMessage, connectionCallback);
            }
        }

        @Override
        public void onError(Command cmd, ErrorCode code, String message, byte[] responseData) {
            LogUtils.write(USBAutoDetectDeviceManager.tag, "InternalCommandCallback::onError::code" + code + "::message::" + message);
            // Reports the failure but does not close the link or clear the detection flag.
            postDeviceStatusOnUiThread(statusHandler, false, message);
        }

        @Override
        public void onProgress(Command cmd, ProgressMessage progressMessage, String s) {
            // Progress is only logged, because ReadVersion is the only command sent through this
            // callback.
            LogUtils.write(USBAutoDetectDeviceManager.tag, "InternalCommandCallback::onProgress::message" + progressMessage);
            //will ignore as we are only doing ReadVersion
        }

        @Override
        public void onSuspended(Command cmd) {
            LogUtils.write(USBAutoDetectDeviceManager.tag, "InternalCommandCallback::onSuspended");
        }

        @Override
        public void onCommandSent(Command cmd, String s) {
            LogUtils.write(USBAutoDetectDeviceManager.tag, "InternalCommandCallback::onCommandSent");
        }

        @Override
        public void onCommandTimeout(Command command, String response) {
            // A timeout is only logged. No status is posted and detection stays marked as in
            // progress.
            LogUtils.write(USBAutoDetectDeviceManager.tag, "InternalCommandCallback::onCommandTimeout");
        }
    }
}
