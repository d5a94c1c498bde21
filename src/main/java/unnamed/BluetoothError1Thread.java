/*
 * Thread body that sends error code -1 to onDownloadError on the result of BluetoothManager.s,
 * doing nothing when that result is null.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class BluetoothError1Thread extends Thread {
    public final BluetoothManager manager;
    public BluetoothError1Thread(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run(){
        if (BluetoothManager.s(this.manager) != null) {
            BluetoothManager.s(this.manager).onDownloadError(-1);
        }
    }
}
