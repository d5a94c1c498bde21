/*
 * Holds a download instance and, when started, reads its callback field c at run time rather than
 * at construction.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

/**
 * Thread that reports download error -3 to the download's callback
 */
public class DownloadErrorWorker2
        extends Thread {
    public final download downloader;

    public DownloadErrorWorker2(download dResultBinder){this.downloader = dResultBinder;}

    @Override
    public void run() {
        // A callback assigned after construction is still reached, because the field is read only
        // when run executes.
        DownloadCallback downloadCallback = downloader.c;
        if (downloadCallback != null)
            downloadCallback.onDownloadError(-3);
    }
}
