/*
 * Thread that, when run, reports a download error with code -4 to the downloader's callback, if
 * one is set.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadErrorNotifier3 extends Thread {

    public final download downloader;

    public DownloadErrorNotifier3(download downloader) {
        super();
        this.downloader = downloader;
    }

    @Override
    public void run() {
        DownloadCallback dcb = this.downloader.c;
        if (dcb != null)
            dcb.onDownloadError(-4);
    }
}
