/*
 * A thread whose run, when BluetoothManager.s(manager) returns non-null, calls onDownloadError(-4)
 * on that result and otherwise does nothing.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class DownloadError4TaskB extends Thread
{
        public DownloadError4TaskB(BluetoothManager bluetoothmanager)
        {
            super();
            manager = bluetoothmanager;
        }

        public void run()
        {
            if(BluetoothManager.s(manager) != null)
            {
                BluetoothManager.s(manager).onDownloadError(-4);
            }
        }

        public final BluetoothManager manager;
}
