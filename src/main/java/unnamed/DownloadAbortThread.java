/*
 * Thread body that reads the DownloadCallback in the given download's c field and reports error
 * -100 when it is non-null.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadAbortThread extends Thread {
    public final download download;
    public DownloadAbortThread(download download) {
        this.download = download;
    }

    @Override
    public void run(){
        // Read once into a local, so the null check and the call use the same reference.
        DownloadCallback callback = this.download.c;
        if (callback != null) {
            callback.onDownloadError(-100);
        }
    }
}
