/*
 * Sends a gift card transaction through Retrofit over an OkHttp client limited to TLS 1.1 and 1.2.
 * compatSendProdTransaction builds a CompatHttpClient, which combines three parts: a
 * ConnectionSpec listing allowed protocols and cipher suites, the platform default X509 trust
 * manager, and CustomTLSSocketFactory, which sets TLS 1.1 and 1.2 on every socket it creates.
 * OkHttp applies the spec on top of the protocols the socket already has enabled, so a protocol is
 * used only if both allow it. Each call builds a new client, Retrofit instance and thread pool,
 * and nothing is shared between calls.
 */
package com.talnorio.androidclient.model.giftcard.gateway;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Holds compat calls for the VMGiftCardGateway service
 */
final class CompatGiftcartService{

    /**
     * Compat VM gift card transaction sending
     * @param processorCode base url of the service
     * @param body call post body
     * @param responseCallback Api callback
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     */
    static void compatSendProdTransaction(final String processorCode,
                                          final RequestBody body,
                                          final Callback<ResponseBody> responseCallback) throws KeyManagementException, NoSuchAlgorithmException {
        // The CompatHttpClient constructor is private, but Java lets the enclosing class call it.
        final OkHttpClient compatHttpClient = new CompatHttpClient().getUnsafeOkHttpClient();
        // Retrofit requires a base URL ending in "/" and throws IllegalArgumentException
        // otherwise, so processorCode must hold a full base URL. Because of the cached-pool
        // callback executor, responseCallback runs on a pool thread rather than Android's main
        // thread, so it must not touch views directly.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(processorCode)
                .callbackExecutor(Executors.newCachedThreadPool())
                .client(compatHttpClient)
                .build();
        final VMGiftCardGateway.CommerceService service = retrofit.create(VMGiftCardGateway.CommerceService.class);
        // enqueue returns at once, and the response or failure arrives later through
        // responseCallback. Errors while building the client surface earlier as the declared
        // exceptions.
        service.sendTransaction(body).enqueue(responseCallback);

    }

    /**
     * Compat http client with TLS 1.1 and 1.2 enabled
     */
    static class CompatHttpClient{
        /**
         * Class constructor
         */
        private CompatHttpClient(){
            // Empty
        }

        /**
         * Builds the compat http client
         * @return http client instance
         * @throws NoSuchAlgorithmException
         * @throws KeyManagementException
         */
        OkHttpClient getUnsafeOkHttpClient() throws NoSuchAlgorithmException, KeyManagementException {
            // Starts from MODERN_TLS and narrows it to TLS 1.1, TLS 1.2 and the listed suites; a
            // server offering none of them fails the handshake. With this as the only spec there
            // is no cleartext spec, so plain http URLs are refused.
            final ConnectionSpec connectionSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_1, TlsVersion.TLS_1_2)
                    .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                            CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384)
                    .build();

            // Use the platform's default trust manager for certificate chain validation
            final X509TrustManager trustManager = defaultTrustManager();

            // Connect and read each time out after 25 seconds. The trust manager is handed to
            // OkHttp together with the socket factory, and both rely on the platform default trust
            // store.
            return new OkHttpClient.Builder()
                    .connectTimeout(25, TimeUnit.SECONDS)
                    .readTimeout(25, TimeUnit.SECONDS)
                    .sslSocketFactory(new CustomTLSSocketFactory(), trustManager)
                    .connectionSpecs(Collections.singletonList(connectionSpec))
                    .build();
        }

        /**
         * Returns the platform's default X509 trust manager
         * @return default trust manager
         * @throws NoSuchAlgorithmException
         * @throws KeyManagementException
         */
        private X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyManagementException {
            // Calling init with a null KeyStore makes the factory load the platform's default
            // trusted certificates.
            final TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            try {
                factory.init((KeyStore) null);
            } catch (final KeyStoreException e) {
                // Wrapped so the method throws only the two exception types its callers already
                // declare.
                throw new KeyManagementException(e);
            }
            // Returns the first X509TrustManager; if none is found the loop ends and the method
            // throws.
            for (final TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
            throw new KeyManagementException("No X509TrustManager available");
        }
    }

    /**
     * SSLSocketFactory decorator: every createSocket overload delegates to a default TLS factory
     * and passes the result through enableTLSOnSocket, so no path returns a socket without the
     * protocol list set.
     */
    static class CustomTLSSocketFactory extends SSLSocketFactory {

        private SSLSocketFactory internalSSLSocketFactory;

        /**
         * Class constructor
         * @throws KeyManagementException
         * @throws NoSuchAlgorithmException
         */
        CustomTLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
            final SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make SSLContext use the platform
            // default for each.
            context.init(null, null, null);
            internalSSLSocketFactory = context.getSocketFactory();
        }

        /**
         * Cipher suite lists come unchanged from the wrapped factory; only protocols are adjusted
         * here.
         */
        @Override
        public String[] getDefaultCipherSuites() {
            return internalSSLSocketFactory.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return internalSSLSocketFactory.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket() throws IOException {
            // Unconnected socket variant; it gets the same protocol setting before OkHttp connects
            // it.
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket());
        }

        @Override
        public Socket createSocket(final Socket s,
                                   final String host,
                                   final int port,
                                   final boolean autoClose) throws IOException {
            // Layers TLS over the existing socket s; autoClose decides whether closing the TLS
            // socket also closes s.
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(final String host, final int port) throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(final String host,
                                   final int port,
                                   final InetAddress localHost,
                                   final int localPort) throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(final InetAddress host, final int port) throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(final InetAddress address,
                                   final int port,
                                   final InetAddress localAddress,
                                   final int localPort) throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port, localAddress, localPort));
        }

        /**
         * Enables TLS 1.1 and 1.2 on the socket
         * @param socket socket instance
         * @return the same socket
         */
        private Socket enableTLSOnSocket(final Socket socket) {
            // Non-SSL sockets pass through unchanged. On an SSLSocket, setEnabledProtocols throws
            // IllegalArgumentException if the platform supports neither protocol name.
            if (socket instanceof SSLSocket) {
                ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
            }
            return socket;
        }
    }

}
