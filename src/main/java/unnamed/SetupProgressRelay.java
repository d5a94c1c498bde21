/*
 * Relays device setup to a SetupWithProgressTask: progress reports go out through the task's
 * publisher, and the final response code is stored before the task's latch is released.
 */
package unnamed;

import com.alnolix.mpos.sdk.PaymentDevice;
import com.alnolix.mpos.sdk.callbacks.DeviceSetupWithProgressCallback;

/**
 * Hands the engine's setup progress and result to the waiting SetupWithProgressTask.
 */
public class SetupProgressRelay implements DeviceSetupWithProgressCallback {
    public final PaymentDevice.SetupWithProgressTask task;

    public SetupProgressRelay(PaymentDevice.SetupWithProgressTask task) {
        this.task = task;
    }

    @Override
    public void done(Integer responseCode) {
        PaymentDevice.SetupWithProgressTask.setResult(task, responseCode);
        PaymentDevice.SetupWithProgressTask.getLatch(task).countDown();
    }

    @Override
    public void setupProgress(int currentStep, int totalSteps) {
        // Progress travels as a two-element array with the current step first, so step 2 of 5
        // publishes {2, 5}.
        PaymentDevice.SetupWithProgressTask.publishSetupProgress(task, new Integer[]{currentStep, totalSteps});
    }
}
