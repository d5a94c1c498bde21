/*
 * Keeps one ServerEnvironment per EnvironmentType, each holding the API, reports, terms and web
 * URLs of one set of servers, and picks the current one. The list is built once, in enum order, so
 * an entry's index equals its type's ordinal. The same objects are returned for the rest of the
 * process, so changes to them, such as a rotated URL list or a filled-in Custom URL, persist. The
 * choice is saved as an ordinal in the App preferences, and saving one clears ApiClient's cached
 * clients so they are rebuilt on the new URLs.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class ServerEnvironment {
    private static String selectedRegion;
    private static ArrayList<ServerEnvironment> environments;

    public static void setRegion(String region) {
        selectedRegion = region;
    }

    /**
     * The environment saved by saveEnvironment wins; without one, the choice depends on the region
     * from setRegion (any region other than EU gives NA_Prod). Custom takes its URL from the custom
     * server URL setting.
     */
    public static ServerEnvironment getCurrent(Context context) {

        // -1 means no environment has been saved.
        int envType = getPreferences(context).getInt("AppEnvironment", -1);

        // When nothing is saved, setRegion must have run before this, because a switch on a null
        // string throws NullPointerException.
        if (envType < 0) switch (selectedRegion) {
            case "EU":
                envType = EnvironmentType.EU_Prod.ordinal();
                break;

            case "NA":
            default:
                envType = EnvironmentType.NA_Prod.ordinal();
        }

        // This works because list index equals ordinal; NA_Prod, with ordinal 1, is the second
        // entry.
        ServerEnvironment environment = getEnvironments().get(envType);
        // The empty check means the custom URL is added only once; saveCustomServerUrl empties the
        // list so that a new URL is picked up.
        if (environment.environmentType == EnvironmentType.Custom && environment.apiUrls.isEmpty()) {
            // Retrofit needs a base URL that ends in a slash.
            String url = getCustomServerUrl(context);
            url = url.endsWith("/") ? url : url + "/";
            environment.apiUrls.add(url);
            environment.reportsUrl = url;
        }
        return environment;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("App", Context.MODE_PRIVATE);
    }

    /**
     * Persists only the type; the entry's URLs come from buildEnvironments or, for Custom, from
     * the saved custom URL.
     */
    public static void saveEnvironment(Context context, ServerEnvironment environment) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        // Stores the ordinal, so reordering EnvironmentType would make a stored value select a
        // different environment.
        editor.putInt("AppEnvironment", environment.environmentType.ordinal());
        editor.apply();

        // The cached Retrofit clients still point at the old environment's URLs.
        ApiClient.clearClients();
    }

    public static void saveCustomServerUrl(Context context, String url) {
        getPreferences(context).edit().putString("AppServerCustomUrl", url).apply();
        // The Custom entry is filled again from the new URL on the next getCurrent.
        getEnvironment(EnvironmentType.Custom).apiUrls.clear();
    }

    public static String getCustomServerUrl(Context context) {
        return getPreferences(context).getString("AppServerCustomUrl", "");
    }

    /** A URL on one of the app's fixed outside hosts; with Custom chosen, the custom server answers in their place. */
    public static String hostFor(Context context, String url) {
        // Calling getCurrent fills a Custom entry before its first URL is read.
        ServerEnvironment current = getCurrent(context);
        // The pattern matches the scheme, the host and the first slash, and the custom base (which
        // getCurrent ends with a slash) takes their place, keeping the path. A URL without a slash
        // after its host is returned unchanged.
        return current.environmentType == EnvironmentType.Custom ? url.replaceFirst("^https?://[^/]+/", current.apiUrls.get(0)) : url;
    }

    public static ServerEnvironment getEnvironment(EnvironmentType type) {
        return getEnvironments().get(type.ordinal());
    }

    public static ArrayList<ServerEnvironment> getEnvironments() {
        // Built on first use; later calls return the same list.
        if (environments == null) {
            environments = buildEnvironments();
        }

        return environments;
    }

    public String name;
    /**
     * Ordered: ApiClient builds its primary client on the first entry, and rotateBaseUrl cycles
     * the order.
     */
    public ArrayList<String> apiUrls;
    /**
     * Null in most entries, in which case ApiClient uses the first API URL for reports.
     */
    public String reportsUrl;
    public String termsUrl;
    public String apiWebUrl;
    public String websiteUrl;
    public EnvironmentType environmentType;

    private static ArrayList<ServerEnvironment> buildEnvironments() {
        ArrayList<ServerEnvironment> list = new ArrayList<>();

        for (EnvironmentType type : EnvironmentType.values()) {
            ServerEnvironment environment = new ServerEnvironment();
            environment.apiUrls = new ArrayList<>();
            environment.environmentType = type;

            // A type with no case below still gets an entry, with an empty URL list and no name,
            // so indexes stay aligned.
            switch (type) {
                case NA_Prod: {
                    environment.name = "NA Prod";
                    // Two URLs give rotateBaseUrl a second host to switch to.
                    environment.apiUrls.add("https://api.pos-vendor.example/");
                    environment.apiUrls.add("https://api-a.pos-vendor.example/");
                    environment.reportsUrl = "https://reports.pos-vendor.example/";
                    environment.termsUrl = "https://www.pos-vendor.example/terms?webview=1";
                    environment.apiWebUrl = "https://api-web.pos-vendor.example/";
                    environment.websiteUrl = "https://www.pos-vendor.example/";
                    break;
                }

                // No reportsUrl here, so reports go to the EU API URL.
                case EU_Prod: {
                    environment.name = "EU Prod";
                    environment.apiUrls.add("https://api-eu.pos-vendor.example/");
                    environment.termsUrl = "https://eu.pos-vendor.example/terms?webview=1";
                    environment.apiWebUrl = "https://api-web-eu.pos-vendor.example/";
                    environment.websiteUrl = "https://eu.pos-vendor.example/";
                    break;
                }

                case EU1_Dev: {
                    environment.name = "EU Dev";
                    environment.apiUrls.add("https://posservice-eu1.pos-vendor.example/");
                    environment.termsUrl = "https://eu.pos-vendor.example/terms?webview=1";
                    break;
                }

                case DEV1: {
                    environment.name = "DEV1";
                    environment.apiUrls.add("https://pos-dev-1.pos-vendor.example/");
                    environment.termsUrl = "https://uat.pos-vendor.example/terms?webview=1";
                    environment.websiteUrl = "https://s2-uat5.pos-vendor.example/";
                    break;
                }

                case DEV2: {
                    environment.name = "DEV2";
                    environment.apiUrls.add("https://pos-dev-2.pos-vendor.example/");
                    environment.termsUrl = "https://uat1.pos-vendor.example/terms?webview=1";
                    environment.websiteUrl = "https://s2-uat5.pos-vendor.example/";
                    break;
                }

                case DEV3: {
                    environment.name = "DEV3";
                    environment.apiUrls.add("https://pos-dev-3.pos-vendor.example/");
                    environment.termsUrl = "https://uat3.pos-vendor.example/terms?webview=1";
                    environment.apiWebUrl = "https://s4-uat3.pos-vendor.example/";
                    environment.websiteUrl = "https://s2-uat5.pos-vendor.example/";
                    break;
                }

                case DEV4: {
                    environment.name = "DEV4";
                    environment.apiUrls.add("https://pos-dev-4.pos-vendor.example/");
                    environment.termsUrl = "https://uat.pos-vendor.example/terms?webview=1";
                    environment.apiWebUrl = "https://s2-uat5.pos-vendor.example/";
                    environment.websiteUrl = "https://s2-uat5.pos-vendor.example/";
                    break;
                }

                case STAGE1: {
                    environment.name = "STAGE1";
                    environment.apiUrls.add("https://pos-stage-1.pos-vendor.example/");
                    // STAGE1 sends reports to a different host from its API.
                    environment.reportsUrl = "https://posservice2.pos-vendor.example/";
                    environment.termsUrl = "https://uat2.pos-vendor.example/terms?webview=1";
                    environment.apiWebUrl = "https://s4-uat2.pos-vendor.example/";
                    environment.websiteUrl = "https://s2-uat2.pos-vendor.example/";
                    break;
                }

                case LocalHost: {
                    environment.name = "localhost:8080";
                    environment.apiUrls.add("http://10.0.2.2:8080");
                    environment.termsUrl = "https://www.pos-vendor.example/terms?webview=1";
                    break;
                }

                case Beta: {
                    environment.name = "Beta";
                    environment.apiUrls.add("https://api-b.pos-vendor.example/");
                    environment.apiUrls.add("https://api-b.pos-vendor.example/");
                    environment.termsUrl = "https://www.pos-vendor.example/terms?webview=1";
                    environment.apiWebUrl = "https://api-web-beta.pos-vendor.example/";
                    environment.websiteUrl = "https://beta.pos-vendor.example/";
                    break;
                }

                case Ops: {
                    environment.name = "OPS";
                    environment.apiUrls.add("https://pos-ops-1.pos-vendor.example/");
                    environment.apiWebUrl = "https://ops.pos-vendor.example/";
                    environment.termsUrl = "https://www.pos-vendor.example/terms?webview=1";
                    break;
                }

                // No API URLs are added here: getCurrent adds the custom server URL.
                case Custom: {
                    environment.name = "Custom";
                    environment.termsUrl = "https://www.pos-vendor.example/terms?webview=1";
                    break;
                }
            }

            list.add(environment);
        }

        return list;
    }
    /**
     * Ordinals are saved to preferences and used as list indexes, so new types must be added at
     * the end to keep saved choices pointing at the same environment.
     */
    public enum EnvironmentType {Custom, NA_Prod, EU_Prod, DEV1, DEV2, STAGE1, DEV3, DEV4, EU1_Dev, LocalHost, Beta, Ops}
}
