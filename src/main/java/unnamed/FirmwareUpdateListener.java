/*
 * Adapts the payment SDK's firmware-update callback onto a FirmwareUpdateTask. The final status is
 * stored on the task and its latch is counted down; download and update progress are forwarded as
 * three-element Long arrays.
 */
package unnamed;

import com.alnolix.mpos.sdk.PaymentDevice;
import com.alnolix.mpos.sdk.callbacks.UpdateFirmwareCallback;

public class FirmwareUpdateListener implements UpdateFirmwareCallback {
    public final PaymentDevice.FirmwareUpdateTask updateState;

    public FirmwareUpdateListener(PaymentDevice.FirmwareUpdateTask updateState) {
        this.updateState = updateState;
    }

    @Override
    public void done(Integer status) {
        // The result is stored before the latch is released, so a thread waiting on the latch sees
        // the status already set.
        PaymentDevice.FirmwareUpdateTask.setResult(updateState, status);
        PaymentDevice.FirmwareUpdateTask.getLatch(updateState).countDown();
    }

    @Override
    public void downloadProgress(Long current, Long max) {
        // The array layout is {tag, current, max}; update progress widens its Integer values to
        // long to fit the same shape.
        PaymentDevice.FirmwareUpdateTask.publishDownloadProgress(updateState, new Long[]{PaymentDevice.FirmwareUpdateTask.getDownloadTag(updateState), current, max});
    }

    @Override
    public void updateProgress(Integer current, Integer max) {
        PaymentDevice.FirmwareUpdateTask.publishUpdateProgress(updateState, new Long[]{PaymentDevice.FirmwareUpdateTask.getUpdateTag(updateState), (long) current, (long) max});
    }
}
