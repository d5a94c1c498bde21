/*
 * Thread that reports download error code -1 to the DownloadCallback taken from the given download
 * object.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadErrorMinus1Thread extends Thread {
    public DownloadErrorMinus1Thread(download download){
        this.download = download;
    }
    @Override
    public void run(){
        // The callback is read at run time; with none set, nothing is reported.
        DownloadCallback callback = download.c;
        if (callback != null) {
            callback.onDownloadError(-1);
        }
    }

    public final download download;

}
