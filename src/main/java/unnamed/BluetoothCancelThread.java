/*
 * Thread body that sends error code -100 to onDownloadError, but only when BluetoothManager.s
 * returns a non-null object for the held manager.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class BluetoothCancelThread extends Thread {
    public final BluetoothManager manager;

    public BluetoothCancelThread(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run(){
        if (BluetoothManager.s(this.manager) != null) {
            BluetoothManager.s(this.manager).onDownloadError(-100);
        }
    }
}
