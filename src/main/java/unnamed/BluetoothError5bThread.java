/*
 * Thread body that passes error code -5 to onDownloadError, but only if BluetoothManager.s returns
 * a non-null object for this manager.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class BluetoothError5bThread extends Thread {
    public final BluetoothManager manager;
    public BluetoothError5bThread(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run(){
        if (BluetoothManager.s(this.manager) != null) {
            BluetoothManager.s(this.manager).onDownloadError(-5);
        }
    }
}
