/*
 * Answers questions about the device and app from three sources: static values passed to
 * setPlatform, android.os.Build and the Context's configuration. setPlatform must run first,
 * because the rom-name checks call contains on romName and getDeviceId builds on it. getDeviceId
 * computes the identifier once and caches it for the rest of the process. getLocalIpAddress
 * reports the first non-loopback interface address as text.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import com.talnorio.androidclient.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceInfo {
    /**
     * Set on the first getDeviceId call and never cleared, so later changes to romName do not
     * affect it.
     */
    private static String deviceId;

    private static String romName;
    private static String version;

    public static void setPlatform(String platformName, String appVersionName) {
        romName = platformName;
        version = appVersionName;
    }

    /** Returns the cached identifier for this device, creating it on first use */
    public static String getDeviceId(Context context) {
        if (deviceId != null) {
            return deviceId;
        }

        // Identifiers take the form moby:<model>-<ANDROID_ID> when isMobyDevice matches, or
        // <romName>:<ANDROID_ID> otherwise.
        if (DeviceInfo.isMobyDevice()) {
            deviceId = getMobyDeviceId(context);
        } else {
            // prefixed with the rom name
            deviceId = romName + ":" + getAndroidId(context);
        }
        return deviceId;
    }

    public static boolean isLollipopOrLater() {
        // Strictly greater than KITKAT_WATCH, which is API 20, so the check is true from API 21
        // on.
        return Build.VERSION_CODES.KITKAT_WATCH < Build.VERSION.SDK_INT;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION_CODES.M <= Build.VERSION.SDK_INT;
    }

    public static boolean isLargeScreen(Context context) {
        // Masks out the size bits of screenLayout. Only XLARGE matches; LARGE does not.
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isPortrait(Context context) {
        // A null context gives false instead of throwing.
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isVanillaRom() {
        return romName.contains("vanilla");
    }

    public static boolean isCarbonRom() {
        return romName.contains("carbon");
    }

    public static boolean isPoyntDevice() {
        return romName.contains("poynt");
    }

    public static boolean isHpDevice() {
        return romName.contains("hp");
    }

    public static boolean isImsDevice() {
        // Only this check lowercases romName; the other rom checks are case-sensitive.
        return romName.toLowerCase().contains("ims");
    }

    public static boolean isMobyDevice() {
        // Tests Build.PRODUCT, not romName, with case-sensitive matching.
        return (android.os.Build.PRODUCT.contains("IMS"))
                || (android.os.Build.PRODUCT.contains("Moby"));
    }

    public static String getPlatformName(Context context) {
        // The first matching check picks the label. If none matches, the raw romName is returned.
        if (isVanillaRom()) {
            return context.getString(R.string.Vanilla);
        }
        if (isCarbonRom()) {
            return context.getString(R.string.Carbon);
        }
        if (isPoyntDevice()) {
            return context.getString(R.string.Poynt);
        }
        if (isMobyDevice()) {
            return context.getString(R.string.Moby);
        }
        return romName;
    }

    public static boolean hasEnoughMemory() {
        // screen width above 1024dp
        return ViewUtil.pxToDp(ViewUtil.getScreenWidth()) > 1024f;
    }

    public static String getOrientationName(Context context) {
        // Every orientation other than portrait, undefined included, is reported as landscape.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
               "portrait" : "landscape";
    }

    /** Returns the current running app version */
    public static String getAppVersion() {
        return version;
    }

    /** Returns a text string that identifies the app's name/version  */
    public static String getRegisterIdentifier() {
        return "register-android:" + version;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Android Id prefixed with moby:model */
    private static String getMobyDeviceId(Context context) {
        return "moby:" + getSanitizedModel() + "-" + getAndroidId(context);
    }

    private static String getSanitizedModel() {
        // Strips hyphens and spaces. Names longer than 18 characters are cut to their first 17.
        String model = android.os.Build.MODEL.replace("-", "").replace(" ", "").trim();
        return model.length() > 18 ? model.substring(0, 17) : model;
    }

    public static String getLocalIpAddress() {
        try {
            // Returns at the first non-loopback address in enumeration order, which may be IPv6 or
            // link-local.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // Only IPv6 text contains a colon.
                        boolean isIPv4 = sAddr.indexOf(':')<0;
                        return isIPv4 ? sAddr : normalizeIpV6(sAddr);
                    }
                }
            }
        } catch (Exception ex) { } // exceptions are ignored
        return "";
    }

    /**
     * For example, fe80::1%wlan0 becomes FE80::1.
     */
    private static String normalizeIpV6(String ip) {
        int delim = ip.indexOf('%'); // drop the zone index
        return ((delim < 0) ? ip : ip.substring(0, delim)).toUpperCase();
    }
}
