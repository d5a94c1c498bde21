/*
 * Stand-in for the Landi reader transport library (com.landicorp.*): firmware download over USB
 * HID. c is the callback, o the blocks sent and p the blocks in all (the library's names, as the
 * app tree's unnamed Download* threads read them).
 */
package com.landicorp.download;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.emv.comm.api.DownloadCallback;

public class download {
    public DownloadCallback c;
    public int o;
    public int p;

    public void downLoad(CommunicationManagerBase manager, String filePath, DownloadCallback callback, boolean reboot) {
        c = callback;
        manager.downLoad(filePath, callback);
    }
}
