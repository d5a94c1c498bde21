package com.talnorio.androidclient.ui.table;

import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.RoomsFragment;

/** Tables and rooms, opened from Home for a restaurant with the premium feature. */
@RunWith(RobolectricTestRunner.class)
public class TableActivityTest {

    @Test
    public void tablesOpenFromHomeInBothOrientations() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "RESTAURANT_PREMIUM");
            Activity home = HomeFlow.home(flow);
            for (String orientation : new String[] {"port", "land"}) {
                RuntimeEnvironment.setQualifiers("+" + orientation);
                clickRow(home, R.id.home_recycler, home.getString(R.string.Tables));
                TableActivity tables = flow.next(TableActivity.class);
                AppFlow.callsEnded();
                AppFlow.idle();
                Fragment rooms = tables.getSupportFragmentManager().findFragmentById(R.id.activity_table_container);
                assertTrue(String.valueOf(rooms), rooms instanceof RoomsFragment && rooms.getView().isShown());
                tables.finish();
            }
        }
    }
}
