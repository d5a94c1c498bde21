package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadThread2 extends Thread {

    public final download task;
    public DownloadThread2(download task){
        this.task = task;
    }

    /**
     * Only reports error -1 to the task's callback, and does nothing when there is no callback.
     */
    @Override
    public void run() {
        DownloadCallback callback = task.c;
        if(callback == null) return;
        callback.onDownloadError(-1);
    }
}
