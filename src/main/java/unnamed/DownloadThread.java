package unnamed;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.DownloadCallback;

public class DownloadThread extends Thread
{
  public final download downloadTask;
  
  public DownloadThread(download downloadTask)
  {
    this.downloadTask = downloadTask;
  }
  
  // Reports a download error to the task's callback, if one is set.
  @Override
  public void run()
  {
    // The callback is read when the thread runs, so one set after construction is still used.
    DownloadCallback callback = this.downloadTask.c;
    if (callback != null) {
      callback.onDownloadError(-5);
    }
  }
}
