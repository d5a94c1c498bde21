/*
 * Thread body that reports error code -5 through onDownloadError on the result of
 * BluetoothManager.s, doing nothing when it is null.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class BluetoothError5Thread extends Thread {
    public final BluetoothManager manager;
    public BluetoothError5Thread(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run(){
        if (BluetoothManager.s(this.manager) != null) {
            BluetoothManager.s(this.manager).onDownloadError(-5);
        }
    }
}
