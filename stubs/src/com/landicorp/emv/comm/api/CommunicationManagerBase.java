/*
 * Stand-in for the Landi reader transport library (com.landicorp.*), which is not served: the link
 * to a card reader over USB, Bluetooth or the audio jack. No vendor code. The reader at the other
 * end is TestCardReader; a USB reader opens only while its USB device is attached (UsbManager).
 * exchangeData answers on a thread of its own, as the real transport does.
 */
package com.landicorp.emv.comm.api;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;

import java.io.File;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CommunicationManagerBase {
    public enum DeviceCommunicationChannel {
        AUDIOJACK,
        BLUETOOTH,
        USB_HID,
        USB_TLV
    }

    public enum CommunicationMode {
        MODE_DUPLEX
    }

    public enum SearchMode {
        AUDIOJACK,
        BLUETOOTH,
        USB,
        AUDIOJACK_BLUETOOTH,
        AUDIOJACK_USB,
        BLUETOOTH_USB,
        AUDIOJACK_BLUETOOTH_USB
    }

    public interface DeviceSearchListener {
        void discoverOneDevice(DeviceInfo deviceInfo);

        void discoverComplete();
    }

    /** The vendor id of the readers on USB. */
    public static final int READER_VENDOR_ID = 0x26F1;

    private static final Map<DeviceCommunicationChannel, CommunicationManagerBase> instances =
            new EnumMap<DeviceCommunicationChannel, CommunicationManagerBase>(DeviceCommunicationChannel.class);
    private static volatile boolean searching;

    public final DeviceCommunicationChannel channel;
    Context context;
    volatile boolean connected;
    volatile boolean busy;
    volatile boolean cancelled;

    CommunicationManagerBase(DeviceCommunicationChannel channel) {
        this.channel = channel;
    }

    public static synchronized CommunicationManagerBase getInstance(DeviceCommunicationChannel channel, Context context) {
        CommunicationManagerBase manager = instances.get(channel);
        if (manager == null) {
            manager = channel == DeviceCommunicationChannel.AUDIOJACK ? new AudioJackManager()
                    : channel == DeviceCommunicationChannel.BLUETOOTH ? new BluetoothManager() : new CommunicationManagerBase(channel);
            instances.put(channel, manager);
        }
        if (context != null) {
            manager.context = context.getApplicationContext();
        }
        return manager;
    }

    public static void searchDevices(DeviceSearchListener listener, SearchMode mode, Context context, Long durationMillis) {
        searchDevices(listener, mode, context, durationMillis, null, null);
    }

    /**
     * Reports the attached USB readers (of the given product id, when one is given) and, with a
     * headset plugged in, the audio jack reader; then completes.
     */
    public static void searchDevices(final DeviceSearchListener listener, final SearchMode mode, final Context context,
                                     Long durationMillis, final Short vendorId, final Short productId) {
        searching = true;
        new Thread(() -> {
            if (mode.name().contains("USB")) {
                for (UsbDevice device : usbDevices(context)) {
                    if (searching && (productId == null || device.getProductId() == productId)) {
                        DeviceInfo info = new DeviceInfo();
                        info.setDevChannel(DeviceCommunicationChannel.USB_HID);
                        info.setName(device.getDeviceName());
                        info.setIdentifier(device.getDeviceName());
                        listener.discoverOneDevice(info);
                    }
                }
            }
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (searching && mode.name().contains("AUDIOJACK") && audio != null && audio.isWiredHeadsetOn()) {
                DeviceInfo info = new DeviceInfo();
                info.setDevChannel(DeviceCommunicationChannel.AUDIOJACK);
                listener.discoverOneDevice(info);
            }
            searching = false;
            listener.discoverComplete();
        }, "reader-search").start();
    }

    public static void stopSearchDevices() {
        searching = false;
    }

    static List<UsbDevice> usbDevices(Context context) {
        List<UsbDevice> readers = new java.util.ArrayList<UsbDevice>();
        UsbManager usb = context == null ? null : (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usb != null) {
            for (UsbDevice device : usb.getDeviceList().values()) {
                if (device.getVendorId() == READER_VENDOR_ID) {
                    readers.add(device);
                }
            }
        }
        return readers;
    }

    /**
     * 0 when the reader answers; -1 when a USB reader of that name is not attached.
     */
    public int openDevice(String identifier, CommunicationCallBack callback, CommunicationMode mode) {
        if (channel == DeviceCommunicationChannel.USB_HID || channel == DeviceCommunicationChannel.USB_TLV) {
            boolean attached = false;
            for (UsbDevice device : usbDevices(context)) {
                attached |= device.getDeviceName().equals(identifier);
            }
            if (!attached) {
                return -1;
            }
        }
        connected = true;
        return 0;
    }

    public int openDevice(String identifier, CommParameter parameter, CommunicationCallBack callback, CommunicationMode mode) {
        return openDevice(identifier, callback, mode);
    }

    public int openDevice(String bluetoothAddress) {
        return openDevice(bluetoothAddress, null, CommunicationMode.MODE_DUPLEX);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Sends the command; 0 when it went out, -2 when the link is closed, -1 while an exchange is
     * still going on.
     */
    public int exchangeData(List<Byte> data, int timeoutMillis, final CommunicationCallBack callback) {
        if (!connected) {
            return -2;
        }
        synchronized (this) {
            if (busy) {
                return -1;
            }
            busy = true;
            cancelled = false;
        }
        final byte[] command = new byte[data.size()];
        for (int i = 0; i < command.length; i++) {
            command[i] = data.get(i);
        }
        new Thread(() -> {
            callback.onSendOK();
            byte[] reply = TestCardReader.INSTANCE.answer(command, callback::onProgress);
            if (cancelled) {
                reply = new byte[]{0x6F, 0x03};
            }
            busy = false;
            callback.onReceive(reply);
        }, "reader-exchange").start();
        return 0;
    }

    /**
     * 0 when an exchange was going on: its reply becomes "cancelled" (6F03); else -1.
     */
    public int cancelExchange() {
        if (!busy) {
            return -1;
        }
        cancelled = true;
        return 0;
    }

    public void closeDevice() {
        connected = false;
    }

    public void closeResource() {
        connected = false;
    }

    /**
     * The reader takes the file in four parts; it must exist.
     */
    public void downLoad(String filePath, DownloadCallback callback) {
        File file = new File(filePath);
        if (!file.isFile()) {
            callback.onDownloadError(-1);
            return;
        }
        int total = (int) file.length();
        for (int part = 1; part <= 4; part++) {
            callback.onDownloadProgress(total * part / 4, total);
        }
        callback.onDownloadComplete();
    }
}
