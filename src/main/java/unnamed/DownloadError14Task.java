/*
 * A thread whose run calls onDownloadError(-14) on what BluetoothManager.s(manager) returns,
 * skipping the call when that is null.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class DownloadError14Task extends Thread
{
    public DownloadError14Task(BluetoothManager bluetoothmanager)
    {
        super();
        manager = bluetoothmanager;
    }

    public void run()
    {
        if(BluetoothManager.s(manager) != null)
        {
            BluetoothManager.s(manager).onDownloadError(-14);
        }
    }

    public final BluetoothManager manager;
}
