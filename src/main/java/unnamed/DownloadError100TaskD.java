/*
 * A thread whose run, when BluetoothManager.s(manager) returns non-null, calls
 * onDownloadError(-100) on that result and otherwise does nothing.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class DownloadError100TaskD extends Thread
{
        public DownloadError100TaskD(BluetoothManager bluetoothmanager)
        {
            super();
            manager = bluetoothmanager;
        }

        public void run()
        {
            if(BluetoothManager.s(manager) != null)
            {
                BluetoothManager.s(manager).onDownloadError(-100);
            }
        }

        public final BluetoothManager manager;
}
