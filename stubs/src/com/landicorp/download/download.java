/*
 * Stand-in for the Landi reader transport library (com.landicorp.*): firmware download over USB HID.
 */
package com.landicorp.download;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.emv.comm.api.DownloadCallback;

public class download {

    public void downLoad(CommunicationManagerBase manager, String filePath, DownloadCallback callback, boolean reboot) {
        manager.downLoad(filePath, callback);
    }
}
