package com.talnorio.androidclient.model.payment.gateway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.talnorio.androidclient.api.TestBackend;
import com.talnorio.androidclient.model.merchant.TerminalId;
import com.talnorio.androidclient.talnorio;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import backend.Backend;
import keystore.AndroidKeyStoreStandIn;
import unnamed.ServerEnvironment;

/**
 * The state the payment tests start from, set up as the app sets it up: the backend stand-in on
 * 127.0.0.1 with the app's server setting pointed at it, the owner signed in through
 * AuthenticationApi, the store (its processor settings and menu) synced, and the terminal id that
 * the card gateway logs in with claimed by the app.
 */
public final class SignedInStore implements AutoCloseable {
    public final Backend backend = new Backend();

    public SignedInStore() throws Exception {
        AndroidKeyStoreStandIn.install();
        int port = backend.start(0);
        Application app = ApplicationProvider.getApplicationContext();
        ServerEnvironment.saveCustomServerUrl(app, "http://127.0.0.1:" + port);
        ServerEnvironment.saveEnvironment(app, ServerEnvironment.getEnvironment(ServerEnvironment.EnvironmentType.Custom));

        putTerminalData("http://127.0.0.1:" + port);

        TestBackend.signInAndSyncStore();
        talnorio.getInstance().getAppComponent().loadTerminalData();
        // the store's one terminal id, which the app claims once it has loaded the terminal data
        waitFor(() -> "T1001".equals(TerminalId.INSTANCE.getTerminalId()), "the terminal id");
    }

    /** The store's terminal data on the server, as a device of the store saved it: its one terminal id, unassigned. */
    public static void putTerminalData(String server) throws java.io.IOException {
        java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(server
                + "/blob/5001/terminal_data/assigned_devices.json").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write("{\"T1001\":{}}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        put.getResponseCode();
    }

    public static void waitFor(BooleanSupplier done, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Whether the app listens for a card reader to be plugged in. */
    public static boolean readerAwaited() {
        return !shadowOf((Application) ApplicationProvider.getApplicationContext()).getReceiversForIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).isEmpty();
    }

    /** The card reader plugged in over USB once the app waits for one, as Android reports it. */
    public static void attachReader() throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        UsbDevice reader = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(reader, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(reader, "mVendorId", 0x26F1);
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, reader);
        waitFor(() -> !shadowOf(app).getReceiversForIntent(attached).isEmpty(), "the app to wait for a reader");
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(reader, true);
        app.sendBroadcast(attached);
    }

    @Override
    public void close() {
        PaymentGateway.clearGateway();
        backend.stop();
    }
}
