package com.alnolix.mpos.sdk.utils.network;

import android.os.AsyncTask;

import com.alnolix.mpos.sdk.callbacks.MCMResponseCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * One request to the payment service. Subclasses do the exchange in doInBackground and hand the
 * result to the callback, which they clear once it is delivered.
 */
public abstract class HttpRequestTask extends AsyncTask<Void, Void, Object> {
    public final String urlString;
    public final String type;
    public final HashMap<String, String> headers;
    public final String body;
    public final int readTimeout;
    public final int connectTimeout;
    public final boolean doOutput;
    public MCMResponseCallback callback;

    public HttpRequestTask(String urlString, String type, HashMap<String, String> headers, String body, int readTimeout,
                           int connectTimeout, boolean doOutput, MCMResponseCallback callback) {
        this.urlString = urlString;
        this.type = type;
        this.headers = headers;
        this.body = body;
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
        this.doOutput = doOutput;
        this.callback = callback;
    }

    /**
     * Opens the connection with the timeouts and headers of this request; the request is not sent
     * yet.
     */
    public URLConnection setupConnection() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        connection.setReadTimeout(readTimeout);
        connection.setConnectTimeout(connectTimeout);
        connection.setUseCaches(false);
        connection.setDoOutput(doOutput && body != null && !body.isEmpty());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    /**
     * TLS 1.2 is on by default from Android 5.0 (the app's minimum SDK is 21), so the connection
     * is returned as it is.
     */
    public static HttpsURLConnection enableTls12OnPreLollipop(HttpsURLConnection connection) {
        return connection;
    }

    public void cancel() {
        cancel(true);
    }

    @Override
    public abstract Object doInBackground(Void... params);
}
