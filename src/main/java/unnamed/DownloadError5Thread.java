/*
 * Thread body that reads the download's c field as a DownloadCallback and reports error -5 to it
 * if non-null.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadError5Thread extends Thread {
    public final download download;
    public DownloadError5Thread(download download) {
        this.download = download;
    }

    @Override
    public void run(){
        // Held in a local so check and call see one value.
        DownloadCallback callback = this.download.c;
        if (callback != null) {
            callback.onDownloadError(-5);
        }
    }
}
