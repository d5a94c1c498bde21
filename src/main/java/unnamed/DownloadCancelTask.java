/*
 * Thread that reports error code -100 to the download's callback when run, and does nothing if no
 * callback is set.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadCancelTask extends Thread {
    public final download download;

    public DownloadCancelTask(download download) {
        this.download = download;
    }

    @Override
    public void run() {
        DownloadCallback callback = this.download.c;
        if (callback != null) {
            callback.onDownloadError(-100);
        }
    }
}
