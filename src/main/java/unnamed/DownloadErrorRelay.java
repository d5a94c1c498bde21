/*
 * Thread that, when run, passes error code -16 to the download task's c callback if one is set,
 * and otherwise does nothing.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadErrorRelay extends Thread {

    public final download downloadTask;

    public DownloadErrorRelay(download downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public void run() {
        DownloadCallback callback;
        if ((callback = downloadTask.c) != null) {
            callback.onDownloadError(-16);
        }
    }

}
