/*
 * Thread that, when run, reports error code -3 to the downloader's callback field c, unless that
 * field is null.
 */
package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadErrorThread3 extends Thread
{
  public final download downloader;
  
  public DownloadErrorThread3(download downloadInstance)
  {
    this.downloader = downloadInstance;
  }
  
  @Override
  public void run()
  {
    DownloadCallback callback = this.downloader.c;
    if (callback != null) {
      callback.onDownloadError(-3);
    }
  }
}
