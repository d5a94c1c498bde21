package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

/**
 * Thread that, when run, reports progress to the download task's callback as task.o + 1 and
 * task.p. It is silent when no callback is set.
 */
public class DownloadProgressThread extends Thread {

    public final download task;

    public DownloadProgressThread(download download) {
        this.task = download;
    }

    @Override
    public void run() {
        // Copies the task and callback into locals, so the null check and the call see the same
        // callback.
        download task = this.task;
        DownloadCallback callback = task.c;
        if (callback != null) {
            callback.onDownloadProgress(task.o + 1, task.p);
        }
    }
}
