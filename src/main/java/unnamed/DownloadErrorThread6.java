/*
 * On its own thread, reports download error code -100 to the DownloadCallback held by the given
 * downloader, and does nothing when that callback is null.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadErrorThread6 extends Thread {

    public final download downloader;
    public DownloadErrorThread6(download downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        DownloadCallback callback = downloader.c;
        if (callback != null) {
            callback.onDownloadError(-100);
        }
    }
}
