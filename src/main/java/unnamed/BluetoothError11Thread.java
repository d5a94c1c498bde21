/*
 * Thread body that, when BluetoothManager.s returns non-null, reports error -11 if
 * BluetoothManager.u is false and -100 if it is true.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class BluetoothError11Thread extends Thread {
    public final BluetoothManager manager;
    public BluetoothError11Thread(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run(){
        if (BluetoothManager.s(this.manager) != null) {
            // u is read when the thread actually runs, not when it is constructed.
            if (!BluetoothManager.u(this.manager)) {
                BluetoothManager.s(this.manager).onDownloadError(-11);
            } else {
                BluetoothManager.s(this.manager).onDownloadError(-100);
            }
        }
    }
}
