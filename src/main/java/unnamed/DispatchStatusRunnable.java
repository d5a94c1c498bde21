/*
 * Holds one status snapshot taken at construction and replays it to its handler when run.
 */
package unnamed;

import com.alnolix.mpos.sdk.PaymentDevice;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;

/**
 * Delivers one connection status to one handler on the main thread: connected, an error, or a
 * plain disconnection.
 */
public class DispatchStatusRunnable implements Runnable {
    public final PaymentDevice device;
    public final String errorMessage;
    public final DeviceStatusHandler handler;
    public final boolean connected;

    public DispatchStatusRunnable(PaymentDevice device, String errorMessage, DeviceStatusHandler handler, boolean connected) {
        this.device = device;
        this.errorMessage = errorMessage;
        this.handler = handler;
        this.connected = connected;
    }

    @Override
    public void run() {
        // connected wins over an error: connected true with a message still calls onConnected, and
        // onDisconnected runs only when neither applies.
        if (connected) {
            handler.onConnected();
        } else if (errorMessage != null) {
            handler.onError(errorMessage);
        } else {
            handler.onDisconnected();
        }
    }
}
