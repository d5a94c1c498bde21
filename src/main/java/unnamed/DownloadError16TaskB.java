/*
 * A thread whose run calls onDownloadError(-16) on what BluetoothManager.s(manager) returns,
 * skipping the call when that is null.
 */
package unnamed;

import com.landicorp.emv.comm.api.BluetoothManager;

public class DownloadError16TaskB extends Thread
{
    public DownloadError16TaskB(BluetoothManager bluetoothmanager)
    {
        super();
        manager = bluetoothmanager;
    }

    public void run()
    {
        if(BluetoothManager.s(manager) != null)
        {
            BluetoothManager.s(manager).onDownloadError(-16);
        }
    }

    public final BluetoothManager manager;
}
