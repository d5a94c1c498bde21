/*
 * A thread whose run, when BluetoothManager.s(manager) returns non-null, calls onDownloadError(-5)
 * on that result and otherwise does nothing.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class DownloadError5TaskB extends Thread
{
        public DownloadError5TaskB(BluetoothManager bluetoothmanager)
        {
            super();
            manager = bluetoothmanager;
        }

        public void run()
        {
            if(BluetoothManager.s(manager) != null)
            {
                BluetoothManager.s(manager).onDownloadError(-5);
            }
        }

        public final BluetoothManager manager;
}
