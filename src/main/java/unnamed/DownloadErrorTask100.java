/*
 * Thread that, once started, passes error code -100 to the download's callback, or does nothing
 * when that callback is null.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadErrorTask100 extends Thread {
    public final download download;

    public DownloadErrorTask100(download download) {
        this.download = download;
    }

    @Override
    public void run() {
        DownloadCallback callback = this.download.c;
        if (callback != null) {
            callback.onDownloadError(-100);
        }
    }
}
