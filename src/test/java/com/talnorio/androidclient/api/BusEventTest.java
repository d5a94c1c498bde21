package com.talnorio.androidclient.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.authentication.pin.PinLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.EmailReceiptViewModel;

/**
 * One event bus: the e-mail receipt's view model posts its error under the name EventDispatcher
 * (in the first commit), and the running screen, a BaseActivity registered on EventBus.getDefault(),
 * shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class BusEventTest {

    @Test
    public void aPostedErrorReachesTheScreenOnTheDefaultBus() {
        Application app = ApplicationProvider.getApplicationContext();
        Activity screen = Robolectric.buildActivity(PinLoginActivity.class).setup().get();
        new EmailReceiptViewModel(app, null).sendEmail("not an address");
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.InvalidEmailMessage), message.getText().toString());
    }
}
