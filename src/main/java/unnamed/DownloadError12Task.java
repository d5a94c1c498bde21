/*
 * A thread whose run, when BluetoothManager.s(manager) returns non-null, calls
 * onDownloadError(-12) on that result and otherwise does nothing.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class DownloadError12Task extends Thread
{
        public DownloadError12Task(BluetoothManager bluetoothmanager)
        {
            super();
            manager = bluetoothmanager;
        }

        public void run()
        {
            if(BluetoothManager.s(manager) != null)
            {
                BluetoothManager.s(manager).onDownloadError(-12);
            }
        }

        public final BluetoothManager manager;
}
