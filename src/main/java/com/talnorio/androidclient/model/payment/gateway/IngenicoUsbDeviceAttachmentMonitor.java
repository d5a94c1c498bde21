/*
 * Keeps one process-wide monitor, reached through getInstance, which listeners join with register
 * and leave with unregister. start registers a broadcast receiver for USB attach and detach on the
 * application context, then reports each reader already in UsbManager's device list; stop
 * unregisters the receiver. Only devices that pass isReader reach listeners, and each attach
 * report says whether the app already holds USB permission for that device.
 */
package com.talnorio.androidclient.model.payment.gateway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when a card reader is plugged into or out of USB: on start for the readers
 * already attached, then for each attach or detach broadcast. Readers are told apart by their USB
 * vendor id.
 */
public class IngenicoUsbDeviceAttachmentMonitor {
    public interface Listener {
        void attached(UsbDevice usbDevice, boolean hasPermission);

        void detached(UsbDevice usbDevice);
    }

    private static final int READER_VENDOR_ID = 0x26F1;
    private static final IngenicoUsbDeviceAttachmentMonitor instance = new IngenicoUsbDeviceAttachmentMonitor();

    /**
     * Copy-on-write, so the loops in notifyAttached and onReceive are not disturbed when a
     * listener registers or unregisters during them, even from inside a callback.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private Context context;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the device extra gives null, which isReader rejects, so that
            // broadcast is ignored.
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (!isReader(usbDevice)) {
                return;
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                notifyAttached(context, usbDevice);
            } else {
                // The filter admits only the attach and detach actions, so any action reaching
                // this branch is a detach.
                for (Listener listener : listeners) {
                    listener.detached(usbDevice);
                }
            }
        }
    };

    public static IngenicoUsbDeviceAttachmentMonitor getInstance() {
        return instance;
    }

    public void register(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public synchronized void start(Context context) {
        // Stops first so a repeated start does not register the receiver twice. The application
        // context is kept so the receiver is not tied to the lifetime of an activity.
        stop();
        this.context = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        this.context.registerReceiver(receiver, filter);

        UsbManager usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            if (isReader(usbDevice)) {
                notifyAttached(this.context, usbDevice);
            }
        }
    }

    public synchronized void stop() {
        // The context check makes stop a no-op before start or on a second call; unregistering a
        // receiver that was never registered would throw IllegalArgumentException.
        if (context != null) {
            context.unregisterReceiver(receiver);
            context = null;
        }
    }

    private static boolean isReader(UsbDevice usbDevice) {
        return usbDevice != null && usbDevice.getVendorId() == READER_VENDOR_ID;
    }

    private void notifyAttached(Context context, UsbDevice usbDevice) {
        // Permission is asked of UsbManager at each report, so listeners see the current state.
        boolean hasPermission = ((UsbManager) context.getSystemService(Context.USB_SERVICE)).hasPermission(usbDevice);
        for (Listener listener : listeners) {
            listener.attached(usbDevice, hasPermission);
        }
    }
}
