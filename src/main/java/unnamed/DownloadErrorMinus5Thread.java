/*
 * Thread that reports download error code -5 to the DownloadCallback taken from the given download
 * object.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadErrorMinus5Thread extends Thread {
    public DownloadErrorMinus5Thread(download download){
        this.download = download;
    }
    @Override
    public void run(){
        // The callback is read at run time; with none set, nothing is reported.
        DownloadCallback callback = download.c;
        if (callback != null) {
            callback.onDownloadError(-5);
        }
    }

    public final download download;

}
