package com.talnorio.androidclient.ui.authentication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The upgrade page for the signed-in merchant. Nothing in the app shows it yet, so the test does. */
@RunWith(RobolectricTestRunner.class)
public class UpsellDialogFragmentTest {

    @Test
    public void upgradePageIsTheMerchants() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            FragmentActivity home = (FragmentActivity) flow.signInToHome();
            UpsellDialogFragment upsell = new UpsellDialogFragment();
            upsell.show(home.getSupportFragmentManager(), "upsell");
            AppFlow.idle();
            WebView page = upsell.getView().findViewById(R.id.upsell_webview);
            String url = shadowOf(page).getLastLoadedUrl();
            assertTrue(url, url.startsWith("https://billing.example/upgrade?merchantId="));
        }
    }
}
