/*
 * Thread body that sends error code -5 to onDownloadError on the non-null result of
 * BluetoothManager.s, and otherwise returns without acting.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class BluetoothError5cThread extends Thread {
    public final BluetoothManager manager;
    public BluetoothError5cThread(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run(){
        if (BluetoothManager.s(this.manager) != null) {
            BluetoothManager.s(this.manager).onDownloadError(-5);
        }
    }
}
