/*
 * Thread that, when started, reports error code -16 through the download task's c callback; a null
 * callback makes run a no-op.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadErrorWorker extends Thread {

    // 类成员：download 对象
    public final download downloadTask;

    @Override
    public void run() {
        DownloadCallback callback;

        if ((callback = downloadTask.c) != null) {
            // 触发一个错误回调
            callback.onDownloadError(-16);
        }
    }

    public DownloadErrorWorker(download downloadTask) {
        this.downloadTask = downloadTask;
    }
}
