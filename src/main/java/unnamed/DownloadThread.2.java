package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

/**
 * Reports error code -100 to the downloader's callback c, if one is set, and does nothing else.
 */
public  class DownloadThread extends Thread {
        public final download downloader;
        public DownloadThread(download downloader) {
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
