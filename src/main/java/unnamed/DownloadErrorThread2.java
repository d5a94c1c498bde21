/*
 * Thread that, when run, sends error code -16 to the download task's c callback; if no callback is
 * set, run returns without effect.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadErrorThread2 extends Thread{

    public final download downloadTask;
    /*
     *  构造函数传参
     */
    public DownloadErrorThread2(download downloadTask) {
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
