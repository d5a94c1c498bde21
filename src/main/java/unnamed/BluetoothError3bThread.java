/*
 * Thread body that passes error code -3 to onDownloadError on the non-null result of
 * BluetoothManager.s, and otherwise does nothing.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class BluetoothError3bThread extends Thread {
    public final BluetoothManager manager;
    public BluetoothError3bThread(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run(){
        if (BluetoothManager.s(this.manager) != null) {
            BluetoothManager.s(this.manager).onDownloadError(-3);
        }
    }
}
