/*
 * Runs on its own thread and reports a download error with code -100 to the downloader's callback,
 * doing nothing when no callback is set.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadErrorThread8 extends Thread {

    public final download downloader;

    public DownloadErrorThread8(download downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        DownloadCallback downloadCallback = downloader.c;
        if (downloadCallback != null) {
            downloadCallback.onDownloadError(-100);
        }
    }
}
