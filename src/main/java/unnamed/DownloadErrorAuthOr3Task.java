/*
 * A thread whose run, when BluetoothManager.s(manager) returns non-null, calls onDownloadError on
 * that result: with -11 if BluetoothManager.u(manager) is false, and with -3 if it is true. A null
 * result means no call.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class DownloadErrorAuthOr3Task extends Thread
{
        public DownloadErrorAuthOr3Task(BluetoothManager bluetoothmanager)
        {
            super();
            manager = bluetoothmanager;
        }

        public void run()
        {
            if(BluetoothManager.s(manager) != null)
            {
                if(!BluetoothManager.u(manager))
                {
                    BluetoothManager.s(manager).onDownloadError(-11);
                } else
                {
                    BluetoothManager.s(manager).onDownloadError(-3);
                }
            }
        }

        public final BluetoothManager manager;
}
