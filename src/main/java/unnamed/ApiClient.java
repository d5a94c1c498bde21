/*
 * Builds and caches the Retrofit clients for the main API and for reports, each on a base URL
 * taken from the current ServerEnvironment. setApplication must run first, since every URL lookup
 * reads preferences through that application. setClientFactory must be set before any client is
 * built, because each build asks the factory for its interceptor. Clients stay cached until
 * rotateBaseUrl drops the primary one, or clearClients drops them all.
 */
package unnamed;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.talnorio;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit clientRetrofit;
    private static Retrofit secondaryRetrofit;
    private static Retrofit reportsRetrofit;

    private static ClientFactory clientFactory;

    private static Application application;

    public static void setApplication(Application app) {
        application = app;
        // The device id and the version headers that ApiInterceptor adds name the platform (its maker) and app version.
        try {
            DeviceInfo.setPlatform(Build.MANUFACTURER.toLowerCase(Locale.ROOT), app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debugThrowable(e);
        }
        // Every request body carries the signed-in merchant and its current store (0 before sign-in).
        BaseRequest.Companion.configure(new BaseRequest.Provider() {
            private MerchantData data() { return talnorio.getInstance().getAppComponent().getMerchantData(); }
            @Override public long getDefaultMerchantId() { return data().merchantDetails() == null ? 0 : data().merchantDetails().getMerchantId(); }
            @Override public long getDefaultStoreId() { return data().currentStore() == null ? 0 : data().currentStore().getStoreId(); }
        });
    }

    public static void setClientFactory(ClientFactory factory) {
        clientFactory = factory;
    }

    public static Retrofit getPrimaryClient() {
        if(clientRetrofit == null) {
            // Uses the head of the environment's URL list, which is the same list object
            // ServerEnvironment holds, so a rotation changes what is picked here.
            clientRetrofit = createClient(ServerEnvironment.getCurrent(application).apiUrls.get(0));
        }
        return clientRetrofit;
    }

    /**
     * Moves the first API URL to the end and drops the cached primary client, so the next
     * getPrimaryClient builds on the new head; NA_Prod's two URLs swap on each call. With one URL
     * nothing moves and that URL is returned.
     */
    public static String rotateBaseUrl() {
        if(ServerEnvironment.getCurrent(application).apiUrls.size() > 1) {
            String firstUrl = ServerEnvironment.getCurrent(application).apiUrls.remove(0);
            ServerEnvironment.getCurrent(application).apiUrls.add(firstUrl);

            clientRetrofit = null;
        }

        return ServerEnvironment.getCurrent(application).apiUrls.get(0);
    }

    public static Retrofit getReportsClient() {
        if(reportsRetrofit == null) {
            String url = ServerEnvironment.getCurrent(application).reportsUrl;
            // With no reports URL, as in EU_Prod, this falls back to the first API URL.
            // getEnvironment returns the same object as getCurrent, so that is the current,
            // possibly rotated, head.
            url = TextUtils.isEmpty(url) ? ServerEnvironment.getEnvironment(ServerEnvironment.getCurrent(application).environmentType).apiUrls.get(0) : url;
            reportsRetrofit = createClient(url);
        }
        return reportsRetrofit;
    }

    private static Retrofit createClient(String baseUrl) {
        OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(clientFactory.create()).readTimeout(60L, TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS).connectTimeout(60L, TimeUnit.SECONDS).build();

        GsonConverterFactory gsonConverterFactory = GsonConverterFactory.create(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create());
        // Gson reads and writes only @Expose fields, and callbacks run on a pool thread rather
        // than the main thread.
        return new Retrofit.Builder().baseUrl(baseUrl).callbackExecutor(Executors.newCachedThreadPool()).addConverterFactory(gsonConverterFactory).client(httpClient).build();
    }



    static void clearClients() {
        clientRetrofit = null;
        secondaryRetrofit = null;
        reportsRetrofit = null;
    }

    public interface ClientFactory {
        Interceptor create();
    }
}
