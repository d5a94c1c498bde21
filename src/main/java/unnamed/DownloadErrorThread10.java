/*
 * Thread that reports a download error. When run, it reads the DownloadCallback held in the given
 * download's field c and, if one is set, passes -5 to onDownloadError.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadErrorThread10 extends Thread {
    public final download download;

    public DownloadErrorThread10(download source) {
        this.download = source;
    }

    @Override
    public void run() {
        DownloadCallback callback = download.c;
        if (null != callback) {
            callback.onDownloadError(-5);
        }

    }
}
