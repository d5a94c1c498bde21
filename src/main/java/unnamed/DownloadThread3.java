/*
 * Thread whose run reads the DownloadCallback held in the given download's field c and, if one is
 * present, reports onDownloadError with -1.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadThread3 extends Thread {

    public final download download;

    public DownloadThread3(download download) {
        this.download = download;
    }

    @Override
    public void run() {
        DownloadCallback callback = this.download.c;

        if (callback != null) {
            callback.onDownloadError(-1);
        }
    }
}
