package com.talnorio.androidclient.ui.authentication;

import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import unnamed.HelpService;
import unnamed.ServerEnvironment;

/**
 * Switching the server: a custom URL typed in the dialog becomes the app's server and the store
 * is logged out of the device. Nothing in the app opens the dialog (its debug panel is gone), so
 * the test opens it on the PIN screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeServerDialogTest {

    @Test
    public void customServerIsSavedAndTheStoreSignsOut() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            FragmentActivity pin = (FragmentActivity) flow.pinScreen();
            Backend other = new Backend();
            String url = "http://127.0.0.1:" + other.start(0);
            try {
                ChangeServerDialog.newInstance().show(pin.getSupportFragmentManager(), "servers");
                AppFlow.idle();
                View dialog = pin.getSupportFragmentManager().findFragmentByTag("servers").getView();
                ((EditText) dialog.findViewById(R.id.server_list_custom_edit_text)).setText(url);
                clickRow(dialog, R.id.server_list_recycler_view, ServerEnvironment.getEnvironment(ServerEnvironment.EnvironmentType.Custom).name);

                assertEquals(url, ServerEnvironment.getCustomServerUrl(pin));
                assertEquals(ServerEnvironment.EnvironmentType.Custom, ServerEnvironment.getCurrent(pin).environmentType);
                android.app.Activity login = flow.next(AdminLoginActivity.class);

                // the next sign-in goes to the new server
                AppFlow.type(login, R.id.admin_login_email_edit_text, "owner@example.com");
                AppFlow.type(login, R.id.admin_login_password_edit_text, "wrong");
                AppFlow.click(login, R.id.admin_login_signin_button);
                AppFlow.waitFor("the new server's answer", () -> other.store().get("employees", 7001, 0).has("_fails"));
                assertEquals(0, flow.backend.store().get("employees", 7001, 0).get("_fails").getAsInt());

                // the help centre, a fixed host of the app's, is reached on the chosen server too
                other.store().delete("helpArticles", 2, 0);
                assertEquals(1, HelpService.ServiceHolder.fetchArticles().blockingFirst().getArticles().length);
            } finally {
                other.stop();
            }
        }
    }
}
