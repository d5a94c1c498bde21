/*
 * Signs in for the first time, expects the tutorial activity to open next, jumps its pager to the
 * last page and taps the skip button, which by then reads Done, then expects Home. It then polls
 * the backend store until the merchant's saved general settings hold a merchantFlags entry and
 * checks that its value is "0".
 */
package com.talnorio.androidclient.ui.ftue;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first-run tutorial after a first sign-in: seven pages, then Done; it is not shown again. */
@RunWith(RobolectricTestRunner.class)
public class FirstTimeUserActivityTest {

    @Test
    public void tutorialRunsOnceToDone() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            flow.signIn("owner@example.com", "Password1");
            Activity tutorial = flow.next(FirstTimeUserActivity.class);
            ViewPager pages = tutorial.findViewById(R.id.first_time_pager);
            // The adapter's page count is the tutorial length that the test pins.
            assertEquals(7, pages.getAdapter().getCount());
            // Pager items are zero-based, so index 6 is the last of the seven pages.
            pages.setCurrentItem(6);
            // Lets the page change settle before the button's label is read.
            AppFlow.idle();
            assertEquals(tutorial.getString(R.string.Done), AppFlow.text(tutorial, R.id.first_time_skip_button));
            click(tutorial, R.id.first_time_skip_button);
            // Tapping Done must lead to Home.
            flow.nextAmong(HomeActivity.class);

            // the merchant's flags, with the tutorial switched off, reach the server
            waitFor("the saved setting", () -> merchantFlags(flow) != null);
            assertEquals("0", merchantFlags(flow));
        }
    }

    /**
     * Scans the stored generalSettings array for the merchantFlags entry and returns the first
     * match's paramValue, or null when there is none yet, which is the condition waitFor polls on.
     */
    private static String merchantFlags(AppFlow flow) {
        JsonObject settings = flow.backend.store().get("merchants", 5001, 0).getAsJsonObject("settings");
        for (JsonElement e : settings.getAsJsonArray("generalSettings")) {
            JsonObject s = e.getAsJsonObject();
            if ("merchantFlags".equals(backend.Store.str(s, "paramName"))) return backend.Store.str(s, "paramValue");
        }
        return null;
    }
}
