/*
 * Base class for one device capability of a terminal. Subclasses must supply init, the
 * availability and connection checks, a permission requester and a print session. Every other hook
 * has a no-op or default result, such as an empty description, no extra info, an unspecified
 * orientation, or false for activity and feature support.
 */
package unnamed;

import android.content.pm.ActivityInfo;

import androidx.core.util.Pair;

import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.BaseActivity;

import java.util.ArrayList;

public abstract class TerminalFeature {
    public enum FeatureType {
        FirmwareUpgrades,
        Printer,
        CashDrawer,
        BarcodeReader,
        CustomerFacingDisplay,
        FingerPrintReader,
    }

    /**
     * Set during field initialization by calling the abstract createConfig. A subclass override
     * therefore runs before that subclass's own fields are initialized and must not depend on
     * them.
     */
    private PermissionRequester config = createConfig();

    public abstract void init();

    public abstract boolean isAvailable();

    public abstract boolean isConnected();

    /**
     * Does nothing by default, so the callback is never invoked unless a subclass overrides this.
     */
    public void connect(BaseActivity activity, ResultCallback<String, Exception> callback) {
    }

    public String getDescription() {
        return "";
    }

    public ArrayList<Pair<String, String>> getExtraInfo() {
        return new ArrayList<>(0);
    }

    /**
     * By default, the device id read through the application instance.
     */
    public String getDeviceInfo() {
        return DeviceInfo.getDeviceId(talnorio.getInstance());
    }

    public String getSoftwareInfo() {
        return "";
    }

    protected abstract PermissionRequester createConfig();

    public boolean supportsActivity(BaseActivity activity) {
        return false;
    }

    public PermissionRequester getConfig() {
        return config;
    }

    public void logout() {
    }

    public boolean requiresFeature(FeatureType featureType) {
        return false;
    }

    public boolean isPreviewMode() {
        return false;
    }

    /**
     * Each call goes through createDefaultState; nothing is cached here.
     */
    public FingerprintAuthenticator getDefaultState() {
        return createDefaultState();
    }

    protected FingerprintAuthenticator createDefaultState() {
        return FingerprintAuthenticator.Companion.create();
    }

    public void release() {
    }

    /** The name a terminal gets until the merchant names it: the device model. */
    public String getDefaultDeviceName() {
        return android.os.Build.MODEL;
    }

    public int getRequestedOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public PaymentListener getDefaultResources() {
        return PaymentListener.Companion.getDefault();
    }

    public abstract PrintSession execute(PrintCallback printCallback);
}
