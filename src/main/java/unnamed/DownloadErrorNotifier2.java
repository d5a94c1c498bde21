/*
 * Thread whose run reports error code -16 to the callback held in the download task's c field, and
 * does nothing when that callback is null.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadErrorNotifier2 extends Thread {

    public final download downloadTask;

    public DownloadErrorNotifier2(download downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public void run() {

        download task = downloadTask;
        DownloadCallback callback;

        // The callback is read once into a local, so the null check and the call use the same
        // reference.
        if ((callback = task.c) != null) {
            callback.onDownloadError(-16);
        }

    }
}
