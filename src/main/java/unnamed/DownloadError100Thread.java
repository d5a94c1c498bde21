/*
 * Reports error code -100 to the downloader's callback c when run as a thread, and does nothing if
 * that callback is null.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public  class DownloadError100Thread extends Thread {
        public final download downloader;
        public DownloadError100Thread(download downloader) {
            this.downloader = downloader;
        }
        @Override
        public void run() {
            DownloadCallback callback = this.downloader.c;
            if (callback != null) {
                callback.onDownloadError(-100);
            }

        }
    }
