/*
 * Thread whose run reports error code -15 to the download task's DownloadCallback, and does
 * nothing when the task holds no callback.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadError15Thread extends Thread {
    public final download downloadTask;

    public DownloadError15Thread(download downloadInstance) {
        this.downloadTask = downloadInstance;
    }

    public void run() {
        DownloadCallback callback = this.downloadTask.c;
        if (callback != null) {
            callback.onDownloadError(-15);
        }
    }
}
