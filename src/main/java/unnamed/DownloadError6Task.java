/*
 * A thread whose run looks up BluetoothManager.q(manager), not s, and calls onDownloadError(-6) on
 * it when it is non-null.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class DownloadError6Task extends Thread
{
        public DownloadError6Task(BluetoothManager bluetoothmanager)
        {
            super();
            manager = bluetoothmanager;
        }

        public void run()
        {
            if(BluetoothManager.q(manager) != null)
            {
                BluetoothManager.q(manager).onDownloadError(-6);
            }
        }

        public final BluetoothManager manager;
}
