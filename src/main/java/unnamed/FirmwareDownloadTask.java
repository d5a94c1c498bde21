/*
 * Downloads a file over HTTP or HTTPS as a GET and writes it to a local path. While copying, it
 * reports progress through a progress callback. When it finishes, it hands a single result to a
 * completion callback. doInBackground opens and stores the connection, and cancel() disconnects
 * whichever one is stored. Every failure before the response code is read becomes code 0, and a
 * failure while closing the streams becomes an exception result.
 */
package unnamed;

import com.alnolix.mpos.sdk.callbacks.MCMResponseCallback;
import com.alnolix.mpos.sdk.jni.FirmwareDownloadCallback;
import com.alnolix.mpos.sdk.utils.MCMResponse;
import com.alnolix.mpos.sdk.utils.network.HttpRequestTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class FirmwareDownloadTask extends HttpRequestTask {
   /**
    * Volatile so that a thread calling cancel() sees the connection that doInBackground stored on
    * its own thread.
    */
   public volatile HttpURLConnection plainConnection;
   public volatile HttpsURLConnection tlsConnection;
   public final String outputPath;
   public final FirmwareDownloadCallback progressCallback;

   /**
    * The superclass takes readTimeout before connectTimeout, so the two are swapped relative to
    * this constructor's parameter order; the method is fixed to GET with no body.
    */
   public FirmwareDownloadTask(String url, HashMap<String, String> headers, String outputPath, int connectTimeout, int readTimeout, MCMResponseCallback callback, FirmwareDownloadCallback progressCallback) {
      super(url, "GET", headers, null, readTimeout, connectTimeout, false, callback);
      this.outputPath = outputPath;
      this.progressCallback = progressCallback;
   }

   @Override
   public void cancel() {
      // Only one connection is ever set per run, and the TLS one is checked first; if
      // disconnecting makes the pending read in copyStream fail, doInBackground reports code 0.
      if(this.tlsConnection != null) {
         this.tlsConnection.disconnect();
      } else if(this.plainConnection != null) {
         this.plainConnection.disconnect();
      }

   }

   @Override
   public Object doInBackground(Void... params) {
      MCMResponse response;
      // The scheme is chosen by a case-insensitive "https" prefix; any other URL goes through the
      // plain branch below, which differs only in skipping the hostname verifier, the TLS helper
      // and the response-code retry.
      if(this.urlString.toLowerCase().startsWith("https")) {
         FileOutputStream outputStream = null;
         InputStream inputStream = null;
         int responseCode = 0;

         try {
            this.tlsConnection = (HttpsURLConnection)this.setupConnection();
            this.tlsConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            this.tlsConnection.setRequestMethod(this.type);
            // The helper returns the connection to use, so the field is reassigned rather than the
            // old reference being kept.
            this.tlsConnection = enableTls12OnPreLollipop(this.tlsConnection);
            // HttpURLConnection throws here for error statuses such as 404, so those end in the
            // catch below as code 0 and no output file is opened.
            inputStream = this.tlsConnection.getInputStream();
            // The output file is opened only after the input stream succeeds, so a failed
            // connection never creates or truncates it.
            outputStream = new FileOutputStream(new File(this.outputPath));
            // getContentLength is -1 when the server sends no length, and then copyStream's
            // completion check never matches.
            this.copyStream(this.tlsConnection.getContentLength(), inputStream, outputStream, this.progressCallback);

            // The code is read after the body has been copied; one IOException is retried once,
            // and a second failure falls to the outer catch as code 0.
            try {
               responseCode = this.tlsConnection.getResponseCode();
            } catch (IOException e) {
               responseCode = this.tlsConnection.getResponseCode();
            }
         } catch (Throwable e) {
            // Any download failure is reported as response code 0
            responseCode = 0;
         }

         // Disconnect runs whether or not the download succeeded.
         if(this.tlsConnection != null) {
            this.tlsConnection.disconnect();
         }

         // If closing either stream throws, the result carries that exception instead of the
         // response code.
         try {
            if(outputStream != null) {
               outputStream.close();
            }

            if(inputStream != null) {
               inputStream.close();
            }

            response = new MCMResponse(responseCode, null);
         } catch (Exception e) {
            response = new MCMResponse(e);
         }
      } else {
         FileOutputStream outputStream = null;
         InputStream inputStream = null;
         int responseCode = 0;

         try {
            // Plain-HTTP path: the same sequence without TLS setup, and with no retry of
            // getResponseCode.
            this.plainConnection = (HttpURLConnection)this.setupConnection();
            this.plainConnection.setRequestMethod(this.type);
            inputStream = this.plainConnection.getInputStream();
            outputStream = new FileOutputStream(new File(this.outputPath));
            this.copyStream(this.plainConnection.getContentLength(), inputStream, outputStream, this.progressCallback);
            responseCode = this.plainConnection.getResponseCode();
         } catch (Throwable e) {
            // Any download failure is reported as response code 0
            responseCode = 0;
         }

         if(this.plainConnection != null) {
            this.plainConnection.disconnect();
         }

         try {
            if(outputStream != null) {
               outputStream.close();
            }

            if(inputStream != null) {
               inputStream.close();
            }

            response = new MCMResponse(responseCode, null);
         } catch (Exception e) {
            response = new MCMResponse(e);
         }
      }

      // The callback is read into a local, called once, then cleared so the task no longer holds
      // it; the result reaches callers only through this callback, since the method returns null.
      MCMResponseCallback callback = this.callback;
      if(callback != null) {
         callback.done(response);
      }

      this.callback = null;
      return null;
   }

   /**
    * Copies in 4096-byte chunks until read returns -1 (or 0). Example, if each read fills the
    * buffer and contentLength is 120000: reports fire at 4096, at 57344 (53248 bytes since the
    * last report) and at 110592. The final 9408 bytes arrive as 4096, 4096 and 1216, and the last
    * of these brings total to exactly 120000, so it is reported too.
    */
   public final void copyStream(int contentLength, InputStream input, FileOutputStream output, FirmwareDownloadCallback callback) throws IOException {
      byte[] buffer = new byte[4096];
      int lastReported = 0;
      int total = 0;

      while(true) {
         int read = input.read(buffer);
         if(read <= 0) {
            return;
         }

         output.write(buffer, 0, read);
         total += read;
         // Report progress at the start, every 50000 bytes and once the download completes
         if(lastReported == 0 || (long)(total - lastReported) > 50000L || total == contentLength) {
            callback.firmwareDownloadInProgress(total, contentLength);
            lastReported = total;
         }
      }
   }
}
