/*
 * Thread that reports a download error: when run, it reads the callback held by the given download
 * task and, if one is set, calls onDownloadError with -3.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadErrorThread7 extends Thread {
    public final download task;

    public DownloadErrorThread7(download downloadTask) {
        task = downloadTask;
    }

    @Override
    public void run() {
        DownloadCallback downloadCallback = task.c;
        if (downloadCallback != null) {
            downloadCallback.onDownloadError(-3);
        }
    }
}
