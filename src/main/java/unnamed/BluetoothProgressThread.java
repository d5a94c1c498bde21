/*
 * Thread body that calls onDownloadProgress on the non-null result of BluetoothManager.s, passing
 * w plus one and y.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class BluetoothProgressThread extends Thread {
    public final BluetoothManager manager;
    public BluetoothProgressThread(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run(){
        if (BluetoothManager.s(this.manager) != null) {
            int completed = BluetoothManager.w(this.manager);
            int total = BluetoothManager.y(this.manager);
            // Only the first argument is shifted: w=4 and y=10 send (5, 10).
            BluetoothManager.s(this.manager).onDownloadProgress(completed + 1, total);
        }
    }
}
