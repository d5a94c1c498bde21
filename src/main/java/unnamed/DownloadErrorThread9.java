package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

/**
 * Thread that, when run, reports error code -16 to the download task's callback. If no callback is
 * set, it does nothing.
 */
public class DownloadErrorThread9 extends Thread {

    public final download task;

    public DownloadErrorThread9(download download) {
        this.task = download;
    }

    @Override
    public void run() {
        // Read once into a local, so the null check and the call use the same reference.
        DownloadCallback callback = this.task.c;
        if (callback != null) {
            callback.onDownloadError(-16);
        }
    }
}
