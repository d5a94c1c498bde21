/*
 * Builds and reads the Intent that starts AdminLoginActivity with four extras: an auto-login flag,
 * an email, a temporary password and a back-button flag. Senders use one of the first two
 * constructors. The receiving side wraps its incoming Intent with the copy constructor and reads
 * the values through the getters.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.talnorio.androidclient.ui.authentication.AdminLoginActivity;

public class AdminLoginIntent extends Intent {

    public AdminLoginIntent(Context packageContext, boolean showBackButton) {
        super(packageContext, AdminLoginActivity.class);

        // Manual mode turns auto-login off and sends empty strings rather than null credentials,
        // so getEmail and getTempPass return "" here.
        putExtra("autoLoginEnabled", false);
        putExtra("email", "");
        putExtra("tempPass", "");
        putExtra("showBackButton", showBackButton);
    }

    public AdminLoginIntent(Context packageContext, String email, String tempPassword) {
        super(packageContext, AdminLoginActivity.class);

        putExtra("autoLoginEnabled", true);
        putExtra("email", email);
        putExtra("tempPass", tempPassword);
        putExtra("showBackButton", false);
    }

    public AdminLoginIntent(Intent intent) {
        super(intent);
    }

    public boolean isAutoLoginEnabled() {
        return getBooleanExtra("autoLoginEnabled", false);
    }

    public String getEmail() {
        return getStringExtra("email");
    }

    public String getTempPass() {
        return getStringExtra("tempPass");
    }

}
