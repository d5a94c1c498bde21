/*
 * Thread body that sends error code -4 to onDownloadError, skipping the call when
 * BluetoothManager.s returns null for the held manager.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class BluetoothError4Thread extends Thread {
    public final BluetoothManager manager;
    public BluetoothError4Thread(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run(){
        if (BluetoothManager.s(this.manager) != null) {
            BluetoothManager.s(this.manager).onDownloadError(-4);
        }
    }
}
