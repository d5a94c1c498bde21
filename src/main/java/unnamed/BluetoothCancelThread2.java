/*
 * Thread body that reports error code -100 through onDownloadError, skipping the call entirely
 * when BluetoothManager.s yields null for this manager.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class BluetoothCancelThread2 extends Thread {
    public final BluetoothManager manager;

    public BluetoothCancelThread2(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run(){
        if (BluetoothManager.s(this.manager) != null) {
            BluetoothManager.s(this.manager).onDownloadError(-100);
        }
    }
}
