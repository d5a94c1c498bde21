/*
 * Thread body that takes the DownloadCallback from the download's c field and, when present,
 * reports error code -14.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadError14Thread extends Thread {
    public final download download;
    public DownloadError14Thread(download download) {
        this.download = download;
    }

    @Override
    public void run(){
        // A single read keeps the checked reference and the called one identical.
        DownloadCallback callback = this.download.c;
        if (callback != null) {
            callback.onDownloadError(-14);
        }
    }
}
