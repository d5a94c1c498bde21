package unnamed;

import android.text.TextUtils;

import androidx.core.os.UserManagerCompat;

/**
 * Process-wide sign-in state: the security token and the reseller token that ApiInterceptor puts on
 * requests. Held in memory only, so a new process starts without tokens and refreshes one first.
 */
public class AppState {
    public static final AppState instance = new AppState();

    private String securityToken;
    private String resellerToken;
    private boolean securityTokenValid;

    /**
     * True once the app's own storage can be read, that is, once the device user is unlocked, so
     * that AppData can load what it saved.
     */
    public boolean isReady() {
        return UserManagerCompat.isUserUnlocked(AppHolder.app);
    }

    public synchronized String getSecurityToken() {
        return securityToken;
    }

    /** An empty token counts as invalid, so the next request refreshes it. */
    public synchronized void setSecurityToken(String token) {
        securityToken = token;
        securityTokenValid = !TextUtils.isEmpty(token);
    }

    public synchronized boolean isSecurityTokenValid() {
        return securityTokenValid;
    }

    /** Keeps the token itself; only its validity is dropped, until the next setSecurityToken. */
    public synchronized void invalidateSecurityToken() {
        securityTokenValid = false;
    }

    public synchronized String getResellerToken() {
        return resellerToken;
    }

    public synchronized void setResellerToken(String token) {
        resellerToken = token;
    }
}
