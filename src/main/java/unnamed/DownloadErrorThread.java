package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

/**
 * Thread that reports a download error to the downloader's callback
 */
public class DownloadErrorThread extends Thread {
    public final download downloader;
    public DownloadErrorThread(download downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        // Reports the fixed code -5 only when the downloader has a callback. Otherwise the thread
        // just ends.
        DownloadCallback callback = downloader.c;
        if(callback != null) {
            callback.onDownloadError(-5);
        }
    }
}
