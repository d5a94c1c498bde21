package unnamed;

import com.alnolix.mpos.sdk.PaymentDevice;
import com.alnolix.mpos.sdk.callbacks.UpdateFirmwareCallback;

public class FirmwareUpdateListener implements UpdateFirmwareCallback {
    public final PaymentDevice.c updateState;

    /**
     * The state object is kept and updated by every callback below.
     */
    public FirmwareUpdateListener(PaymentDevice.c updateState) {
        this.updateState = updateState;
    }

    @Override
    public void done(Integer status) {
        PaymentDevice.c.a(updateState, status);
        // The status is recorded before the count-down, so anything released by it can read the
        // status.
        PaymentDevice.c.c(updateState).countDown();
    }

    @Override
    public void downloadProgress(Long current, Long max) {
        // Each progress update is a three-element Long array: a value read back from updateState,
        // then current and max.
        PaymentDevice.c.a(updateState, new Long[]{PaymentDevice.c.a(updateState), current, max});
    }

    @Override
    public void updateProgress(Integer current, Integer max) {
        // The Integer arguments are unboxed to long here, so a null current or max throws
        // NullPointerException.
        PaymentDevice.c.b(updateState, new Long[]{PaymentDevice.c.b(updateState), (long) current, (long) max});
    }
}
