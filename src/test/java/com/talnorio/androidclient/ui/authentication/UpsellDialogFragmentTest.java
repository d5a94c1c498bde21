/*
 * Enables the STARTER feature for merchant 5001 on the backend, opens Home, and hosts
 * UpsellDialogFragment inside a NavDialogFragment under the tag of its simple class name. The web
 * view's last loaded URL shows which merchant and tier the page was built for. The Back text in
 * the navigation header must then remove the dialog.
 */
package com.talnorio.androidclient.ui.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.NavDialogFragment;
import unnamed.UiEnums;

/**
 * The upgrade page for the signed-in merchant's billing tier. Nothing in the app shows it yet, so
 * the test shows it on Home as the app shows its dialog pages, in a NavDialogFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class UpsellDialogFragmentTest {

    @Test
    public void upgradePageIsTheMerchantsAndBackClosesIt() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "STARTER").addProperty("merchantId", 5001);
            FragmentActivity home = (FragmentActivity) HomeFlow.home(flow);
            NavDialogFragment.create(UiEnums.ThemeMode.Dark, UpsellDialogFragment.class, null)
                    .show(home.getSupportFragmentManager(), NavDialogFragment.class.getSimpleName());
            // Showing a fragment is queued, so the main looper is run idle before the fragment is
            // looked up by its tag.
            AppFlow.idle();
            NavDialogFragment dialog = (NavDialogFragment) home.getSupportFragmentManager().findFragmentByTag(NavDialogFragment.class.getSimpleName());
            WebView page = dialog.getView().findViewById(R.id.upsell_webview);
            // The expected address carries merchantId 5001 and the tier in lower case, starter,
            // taken from the STARTER feature.
            assertEquals("https://billing.example/upgrade?merchantId=5001&tier=starter", shadowOf(page).getLastLoadedUrl());

            AppFlow.clickText(dialog.getView().findViewById(R.id.upsell_nav_header), home.getString(R.string.Back));
            assertNull(home.getSupportFragmentManager().findFragmentByTag(NavDialogFragment.class.getSimpleName()));
        }
    }
}
