/*
 * Thread body that reports error code -3 through onDownloadError, but only when BluetoothManager.s
 * gives a non-null object for the manager.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class BluetoothError3Thread extends Thread {
    public final BluetoothManager manager;
    public BluetoothError3Thread(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run(){
        if (BluetoothManager.s(this.manager) != null) {
            BluetoothManager.s(this.manager).onDownloadError(-3);
        }
    }
}
