package unnamed;

import android.text.TextUtils;

import com.alnolix.mpos.sdk.callbacks.MCMResponseCallback;
import com.alnolix.mpos.sdk.utils.MCMResponse;
import com.alnolix.mpos.sdk.utils.network.HttpRequestTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

/**
 * Runs one HTTP or HTTPS request and passes the status code and body to the callback as an
 * MCMResponse.
 */
public class CustomHttpRequestTask extends HttpRequestTask {

    public CustomHttpRequestTask(String url, String type, HashMap<String, String> httpHeaders, String body, int readTimeout, int connectTimeout, MCMResponseCallback callback) {
        super(url, type, httpHeaders, body, readTimeout, connectTimeout, true, callback);
    }

    /**
     * Overridden to do nothing, so calling cancel does not stop a request in progress.
     */
    @Override
    public void cancel() {
        // nothing
    }

    /**
     * Reads with the platform default charset and drops line breaks, so "a\nb" comes back as "ab".
     */
    public final String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder response = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            response.append(line);
        }
        reader.close();
        return response.toString();
    }

    /**
     * Always returns null, because the result travels only through the callback. After a failure,
     * data is null and responseCode is 0 unless the status had already been read.
     */
    @Override
    public Object doInBackground(Void... params) {
        int responseCode = 0;
        String data = null;
        MCMResponse mcmResponse;
        if (urlString.toLowerCase().startsWith("https")) {
            HttpsURLConnection conn = null;
            OutputStream os = null;

            try {
                conn = (HttpsURLConnection) setupConnection();
                // Fixed-length mode must be set before the connection opens. The length must match
                // the bytes written below, and both come from body.getBytes().
                if (!TextUtils.isEmpty(body)) {
                    //set the streaming mode to send data packets
                    conn.setFixedLengthStreamingMode(body.getBytes().length);
                }
                conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                // Setting the request method
                conn.setRequestMethod(type);

                //adding required TLS 12 protocol for pre-Lollipop devices
                conn = enableTls12OnPreLollipop(conn);

                // A null or empty body skips the output stream, so os stays null and no body is
                // sent.
                if (!TextUtils.isEmpty(body)) {
                    os = conn.getOutputStream();
                    //writing the buffer stream using output stream
                    os.write(body.getBytes());
                    os.flush();

                }

                int statusCode;
                // If the retry also throws, the outer catch takes over and responseCode stays 0.
                try {
                    // Get Http status code
                    statusCode = conn.getResponseCode();
                } catch (IOException e) {
                    // Retrying once when reading the status code fails
                    statusCode = conn.getResponseCode();
                }

                InputStream in;
                // Any 2xx code reads the normal stream. Any other code reads the error stream.
                if (statusCode >= 200 && statusCode < 300) {
                    in = conn.getInputStream();
                } else {
                    in = conn.getErrorStream();
                }
                // The status code is reported only once reading the body begins
                responseCode = statusCode;
                // converting the stream to string.
                data = readStream(in);

            } catch (Exception e) {
                // Every exception ends here, and the callback still receives whatever responseCode
                // and data were set.
                if (e instanceof MalformedURLException
                        || e instanceof SocketTimeoutException
                        || e instanceof SSLHandshakeException
                        || e instanceof IOException
                        || e instanceof ProtocolException
                        || e instanceof IllegalStateException){
                    // Do nothing, the response is returned with a null body
                }

            } finally {

                // The connection is disconnected before os is closed. Each step is skipped if its
                // object was never created.
                if (conn != null) {
                    conn.disconnect();
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            //Returning the response code and response.
            mcmResponse = new MCMResponse(responseCode, data);
        } else {
            // This plain HTTP branch has no fixed-length streaming, TLS setup or status-code
            // retry.
            HttpURLConnection conn = null;
            OutputStream os = null;

            try {
                // Opening a HTTPConnection with the url string.
                conn = (HttpURLConnection) setupConnection();
                // Setting the request method
                conn.setRequestMethod(type);
                // Write the body when there is one
                if (!TextUtils.isEmpty(body)) {
                    // Getting output stream to write data.
                    os = conn.getOutputStream();
                    //writing the buffer stream using output stream
                    os.write(body.getBytes());
                    os.flush();
                }

                // Get Http status code
                int statusCode = conn.getResponseCode();
                InputStream in;
                // Get the stream based on status code
                if (statusCode >= 200 && statusCode < 300) {
                    // Get input stream if status code is 2xx
                    in = conn.getInputStream();
                } else {
                    // Get error stream in case some error in http response
                    in = conn.getErrorStream();
                }
                // The status code is reported only once reading the body begins
                responseCode = statusCode;
                // converting the stream to string.
                data = readStream(in);

            } catch (Exception e) {
                if (e instanceof MalformedURLException
                        || e instanceof SocketTimeoutException
                        || e instanceof SSLHandshakeException
                        || e instanceof IOException
                        || e instanceof ProtocolException
                        || e instanceof IllegalStateException){
                    // Do nothing, the response is returned with a null body
                }


            } finally {

                // Release the resources by disconnecting HTTP connection and
                // closing the output stream.

                if (conn != null) {
                    conn.disconnect();
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            //Returning the response code and response.
            mcmResponse = new MCMResponse(responseCode, data);
        }
        // The callback runs on the thread executing doInBackground.
        if (callback != null) {
            callback.done(mcmResponse);
        }
        // The callback is cleared after delivery, so this task reports at most once.
        callback = null;
        return null;
    }

}
