/*
 * A thread whose run, when BluetoothManager.s(manager) returns non-null, calls onDownloadComplete
 * on that result; when it returns null, nothing happens.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class DownloadCompleteTask extends Thread
{
        public DownloadCompleteTask(BluetoothManager bluetoothmanager)
        {
            super();
            manager = bluetoothmanager;
        }

        public void run()
        {
            if(BluetoothManager.s(manager) != null)
            {
                BluetoothManager.s(manager).onDownloadComplete();
            }
        }

        public final BluetoothManager manager;
}
