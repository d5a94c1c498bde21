/*
 * Runs on its own thread to report download error code -3 to the downloader's DownloadCallback,
 * and only if a callback is set.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadErrorThread5 extends Thread {
    public final download downloader;

    public DownloadErrorThread5(download downloadVar) {
        this.downloader = downloadVar;
    }

    @Override
    public void run() {
        DownloadCallback callback = this.downloader.c;
        // With no callback set, the error is dropped and nothing else happens.
        if (callback != null) {
            callback.onDownloadError(-3);
        }
    }
}
