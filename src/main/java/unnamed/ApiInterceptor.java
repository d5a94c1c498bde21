/*
 * Adds device, time, session and token headers to each outgoing API call, logs the request and
 * response, and recovers from expired sessions. intercept drives the flow: it may refresh the
 * security token first, builds headers through addHeaders, sends the request, then parseResponse
 * reads a buffered copy of the JSON body to spot status code 6002. That code triggers one token
 * refresh and one resend. Tokens and session data are read from the shared AppState and app
 * component, so a refresh has to run before addHeaders for the new token to be sent. A
 * non-successful response from the primary base URL rotates ApiClient's base URL.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.talnorio.androidclient.talnorio;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

public class ApiInterceptor implements Interceptor {
    /**
     * Registers the constructor as ApiClient's client factory, so clients created afterwards use
     * this interceptor.
     */
    public static void install() {
        ApiClient.setClientFactory(ApiInterceptor::new);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();

        // Sign-in, token and signup calls are left out because they are the calls that obtain a
        // token or come before one exists.
        if (!AppState.instance.isSecurityTokenValid() &&
                !url.contains("/authentication/signin/merchants") &&
                !url.contains("/authentication/getSecurityToken") && !url.contains("/account/signup")) {
            AuthenticationApi.refreshSecurityToken();
        }

        Request addedHeaders = addHeaders(request);

        logRequest(addedHeaders);
        Response response = chain.proceed(addedHeaders);
        ParsedResponse result = logResponse(response);

        // Only the first response is checked; the retry's parse result is ignored, so a second
        // 6002 goes back to the caller as is.
        if (result.reauthRequired) {
            AppState.instance.invalidateSecurityToken();
            AuthenticationApi.refreshSecurityToken();

            // Rebuilding from the already-headered request is enough because header() replaces
            // values: the new token and a fresh timestamp overwrite the old ones, and the existing
            // X-POS-USID is kept.
            Request retryEvent = addHeaders(addedHeaders);
            logRequest(retryEvent);
            // The first response's body is never returned, so it is closed before the request is
            // sent again.
            response.close();
            response = chain.proceed(retryEvent);
            logResponse(response);
        }

        // The check uses the original request URL, so a failed call to any other host does not
        // rotate; for a retried call, the retry's response decides.
        if (!response.isSuccessful() && url.contains(ApiClient.getPrimaryClient().baseUrl().toString())) {
            Logger.debug("rotating server urls " + ApiClient.rotateBaseUrl());
        }

        return response;
    }

    /**
     * Every header is set with header(), which replaces any existing value, so this can run twice
     * on the same request. Endpoints are matched by substring on the full URL.
     */
    private Request addHeaders(Request request) {
        String url = request.url().toString();
        Request.Builder builder = request.newBuilder()
                .header("DeviceId", talnorio.getInstance().getTerminalFeature().getDeviceInfo())
                .header("DeviceId2", DeviceInfo.getDeviceId(talnorio.getInstance()))
                .header("RequestTimeStamp", DateFormats.formatNowDateTime())
                .header("TimeZone", TimeZone.getDefault().getID())
                .header("clientVersion", DeviceInfo.getAppVersion())
                .header("appVersion", DeviceInfo.getRegisterIdentifier())
                ;

        String deviceName = talnorio.getInstance().getAppComponent().getMerchantData().getDeviceName();
        if (url.contains("/authentication/getSecurityToken") && !TextUtils.isEmpty(deviceName)) {
            try {
                // If encoding fails, the raw name is still sent.
                deviceName = URLEncoder.encode(deviceName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.debugThrowable(e);
            }
            builder.header("DeviceName", deviceName);
        }

        // signup requests carry the API secret
        if (url.contains("/account/signup")) {
            builder.header("APISecret", apiSecret());
        }

        AppData appData = talnorio.getInstance().getAppComponent();
        // For all but these endpoints, a server session id above zero is attached unless the
        // caller already set a non-empty X-POS-USID.
        if (!url.contains("/authentication/signin/merchants") &&
                !url.contains("/authentication/getSecurityToken") &&
                !url.contains("/authentication/getMerchantStoreInfo") &&
                !url.contains("/manageemployee/getallemployees") &&
                !url.contains("/authentication/recordUserSession") &&
                !url.contains("/reseller/tosaccepted") &&
                !url.contains("/manageemployee/getEmployeeUpdates") &&
                !url.contains("/loyalty/getLoyalties") &&
                !url.contains("/managemenu/getMenuUpdates") &&
                !url.contains("/manageresource/getpresigneds3url") &&
                !url.contains("/account/signup")
        ) {
            String existingUsid = request.headers().get("X-POS-USID");
            if (existingUsid == null || existingUsid.length() == 0) {
                if (appData.getServerUsid() > 0) {
                    builder.header("X-POS-USID", "" + appData.getServerUsid());
                }
            }
        }
        if (url.contains("/authentication/getSecurityToken") ||
                url.contains("/authentication/recordUserSession") ||
                url.contains("/authentication/signin/usingpin")
        ) {
            if (appData.getCgid() > 0) builder.header("LastCGID", "" + appData.getCgid());
        }

        // Signup gets no token at all. The security token goes only to the listed endpoints, and
        // to changepassword only when there is no reseller token; every other call, or one of
        // those with an empty security token, gets the reseller token if there is one. Example:
        // changepassword with both tokens set sends the reseller token.
        if (!url.contains("/account/signup")) {
            String securityToken = AppState.instance.getSecurityToken();
            String resellerToken = AppState.instance.getResellerToken();
            if (!TextUtils.isEmpty(securityToken) &&
                    (url.contains("/authentication/getSecurityToken") || url.contains("/authentication/setpin")
                            || url.contains("/reseller/tosaccepted") ||
                            (url.contains("/authentication/changepassword") && TextUtils.isEmpty(resellerToken)))
            ) {
                builder.header("securityToken", securityToken);
            } else if (!TextUtils.isEmpty(resellerToken)) {
                builder.header("securityToken", resellerToken);
            }
        }

        Request addedHeaders = builder.build();

        return addedHeaders;
    }


    /**
     * The URL is always logged; headers and body only at the diagnose debug level.
     */
    private void logRequest(Request request) {
        Request clonedRequest = request.newBuilder().build();
        String headerStr = "";
        String bodyStr = "";
        if (talnorio.getInstance().getAppComponent().getMerchantData().isDebugLevelDiagnose()) {
            headerStr = "Header:\n" + headersToString(clonedRequest) + "\n";
            bodyStr = "Body:\n" + bodyToString(clonedRequest);
        }

        Logger.debug("Request\nURL: " + clonedRequest.url().toString() + "\n" +
                headerStr + bodyStr);
    }


    private String headersToString(Request request) {
        StringBuilder headerString = new StringBuilder();
        headerString.append("{").append("\n");
        Headers headers = request.headers();
        // Matching is case-insensitive, so any spelling of these names is masked; get() yields one
        // value per name.
        for (String key : headers.names()) {
            // secret header values are masked
            String value = "securityToken".equalsIgnoreCase(key) || "APISecret".equalsIgnoreCase(key)
                    ? "***" : headers.get(key);
            headerString.append("  ").append(key).append(" : ").append(value).append("\n");
        }
        headerString.append("}");
        return headerString.toString();
    }

    /**
     * Writes the body into a separate buffer and pretty-prints it as JSON; an IOException yields
     * an empty string.
     */
    private String bodyToString(Request request) {
        try {
            if (request.body() == null) return "";
            final Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            String bodyText = buffer.readUtf8();
            JsonElement jsonElement = new JsonParser().parse(bodyText);
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            return gson.toJson(jsonElement);
        } catch (final IOException e) {
            Logger.debugThrowable(e);
            return "";
        }
    }

    /**
     * Result of parseResponse: whether the server asked for re-authentication, and the text to
     * log, which stays empty unless the diagnose level is on.
     */
    class ParsedResponse {
        public boolean reauthRequired = false;
        public String debugInfo = "";

        private ParsedResponse() {}
    }

    private ParsedResponse logResponse(Response response) {
        // The copy refers to the same body, so parseResponse must not consume it.
        Response tempResponse = response.newBuilder().build();
        ParsedResponse result = parseResponse(tempResponse);
        Logger.debug("Response\nURL: " + tempResponse.request().url().toString() + " [Code:" + tempResponse.code() + "]\n" + result.debugInfo);
        return result;
    }


    private ParsedResponse parseResponse(Response response) {
        ParsedResponse result = new ParsedResponse();
        try {
            ResponseBody body = response.body();
            if (body == null) {
                Logger.debug("response body null");
                return result;
            }
            if (body.contentLength() == -1) {
                Logger.debug("response body length is -1");
            }

            BufferedSource source = body.source();
            // Pulls the whole body into the source's buffer; a clone of that buffer is read
            // instead, so the caller still gets the full body unread.
            source.request(Long.MAX_VALUE);
            MediaType contentType = body.contentType();
            Charset charset = StandardCharsets.UTF_8;
            // The charset is the content type's own, UTF-8 if it names none, or the platform
            // default if there is no content type.
            if (contentType == null) {
                Logger.debug("content type null");
                charset = Charset.defaultCharset();
            } else {
                charset = contentType.charset(charset);
            }

            long bufferSize = source.buffer().size();
            // The size is checked after buffering; the IOException is caught below and leaves the
            // default result, so an oversized response never triggers re-authentication or body
            // logging.
            if (bufferSize > 10_000_000) {
                throw new IOException("Response too large: " + bufferSize);
            }

            final Buffer sourceClone = source.buffer().clone();
            String debugBody = sourceClone.readString(charset);
            JsonElement json = new JsonParser().parse(debugBody);
            if (json.isJsonObject()) {
                JsonObject jsonObject = json.getAsJsonObject();
                JsonObject responseCode = jsonObject.getAsJsonObject("ResponseCode");
                if (responseCode != null) {
                    JsonPrimitive primitive = responseCode.getAsJsonPrimitive("statusCode");
                    // A statusCode of 6002 under ResponseCode is the only signal for
                    // re-authentication; a non-object body or a missing field leaves the flag
                    // false.
                    if (primitive != null && primitive.getAsInt() == 6002) {
                        result.reauthRequired = true;
                    }
                }
            }

            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            if (talnorio.getInstance().getAppComponent().getMerchantData().isDebugLevelDiagnose()) {
                result.debugInfo = "Headers:\n" + response.headers().toString() + "\n" + "Body:\n" + gson.toJson(json);
            }
        } catch (IOException | JsonSyntaxException e) {
            Logger.debugThrowable(e);
        }
        return result;
    }

    /**
     * Decodes two Base64 byte arrays, reads each as a signed big-endian BigInteger, XORs them and
     * returns the result in hexadecimal.
     */
    private String apiSecret() {
        final byte[] k1 = Base64.decode("Qc63TTyzpIxg1FDtVaUT1qAjCio=", Base64.DEFAULT);
        final byte[] k2 = Base64.decode("TJ7xem0NuPjYaMiAfL/aLH+CPDw=", Base64.DEFAULT);
        return new BigInteger(k1).xor(new BigInteger(k2)).toString(16);
    }
}
