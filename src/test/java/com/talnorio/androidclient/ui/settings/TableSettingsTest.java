/*
 * Opens the settings screen with the restaurant premium feature on, goes to the Tables section and
 * sets the table warning time through its time picker. It then checks that the value reaches the
 * server and that the app's merchant data holds it too. The picker's 1 hour 5 minutes is stored as
 * 65 minutes, the number polled for and asserted.
 */
package com.talnorio.androidclient.ui.settings;

import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.SettingsFragment;

/** The tables' time thresholds, set in Back office > Settings > Tables. */
@RunWith(RobolectricTestRunner.class)
public class TableSettingsTest {

    @Test
    public void aTablesWarningTimeIsKeptOnTheServer() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "RESTAURANT_PREMIUM");
            // Set before the settings screen is created, so the screen is built with the landscape
            // resources.
            RuntimeEnvironment.setQualifiers("land");
            FragmentActivity settings = SettingsActivityTest.settings(flow);
            // get() fails the test with NoSuchElementException if no SettingsFragment is attached.
            Fragment sections = settings.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof SettingsFragment).findFirst().get();
            SettingsActivityTest.row(sections.getView(), settings.getString(R.string.Tables)).performClick();
            // Runs the posted work so the Tables pane exists before its warning row is searched.
            AppFlow.idle();
            SettingsActivityTest.row(SettingsActivityTest.pane(settings), settings.getString(R.string.table_settings_warning)).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // One hour and five minutes, that is 1 * 60 + 5 = 65 minutes, the value checked below.
            picker.updateTime(1, 5);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The server keeps the setting as text, so it is compared with the string "65".
            AppFlow.waitFor("the setting on the server", () -> "65".equals(SettingsActivityTest.serverSetting(flow, "tableWarningTimeInMinutes")));
            assertEquals(65, talnorio.getInstance().getAppComponent().getMerchantData().getTableWarningTimeInMinutes());
        }
    }
}
