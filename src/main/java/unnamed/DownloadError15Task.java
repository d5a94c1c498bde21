/*
 * A thread whose run calls onDownloadError(-15) on what BluetoothManager.s(manager) returns,
 * skipping the call when that is null.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class DownloadError15Task extends Thread
{
    public DownloadError15Task(BluetoothManager bluetoothmanager)
    {
        super();
        manager = bluetoothmanager;
    }

    public void run()
    {
        if(BluetoothManager.s(manager) != null)
        {
            BluetoothManager.s(manager).onDownloadError(-15);
        }
    }

    public final BluetoothManager manager;
}
