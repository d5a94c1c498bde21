/*
 * Thread body that passes error code -100 to onDownloadError on whatever BluetoothManager.s
 * returns for the manager, doing nothing on null.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class BluetoothCancelThread3 extends Thread {
    public final BluetoothManager manager;

    public BluetoothCancelThread3(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run(){
        if (BluetoothManager.s(this.manager) != null) {
            BluetoothManager.s(this.manager).onDownloadError(-100);
        }
    }
}
