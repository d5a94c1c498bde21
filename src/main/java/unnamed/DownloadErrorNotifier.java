/*
 * A thread that, when run, passes error code -18 to the DownloadCallback held in the given
 * download object's field c, and does nothing if that field is null.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadErrorNotifier extends Thread {
    public final download download;

    public DownloadErrorNotifier(download download) {
        this.download = download;
    }

    @Override
    public void run() {
        DownloadCallback downloadCallback;
        if ((downloadCallback = this.download.c) != null)
            downloadCallback.onDownloadError(-18);

    }
}
