/*
 * Relays the device setup result to a SetupTask by storing the response code on the task, then
 * releasing the task's latch.
 */
package unnamed;

import com.alnolix.mpos.sdk.PaymentDevice;
import com.alnolix.mpos.sdk.callbacks.DeviceSetupCallback;

/**
 * Hands the engine's setup result to the waiting SetupTask.
 */
public class SetupCallbackRelay implements DeviceSetupCallback {
    public final PaymentDevice.SetupTask task;

    public SetupCallbackRelay(PaymentDevice.SetupTask task) {
        this.task = task;
    }

    @Override
    public void done(Integer responseCode) {
        PaymentDevice.SetupTask.setResult(task, responseCode);
        // The count-down comes after setResult, so a thread waiting on the latch finds the code
        // already stored.
        PaymentDevice.SetupTask.getLatch(task).countDown();
    }
}
