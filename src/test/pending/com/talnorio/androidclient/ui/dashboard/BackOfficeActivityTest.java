package com.talnorio.androidclient.ui.dashboard;

import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.tutorial.TutorialActivity;
import com.talnorio.androidclient.ui.employee.EmployeesActivity;
import com.talnorio.androidclient.ui.menu.edit.EditMenuActivity;
import com.talnorio.androidclient.ui.reports.ReportsActivity;
import com.talnorio.androidclient.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The back office, opened from Home's card, opens each of its tools. */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeActivityTest {

    @Test
    public void eachToolOpens() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = HomeActivityTest.home(flow);
            clickRow(home, R.id.home_recycler, home.getString(R.string.BackOffice));
            Activity office = flow.next(BackOfficeActivity.class);
            Object[][] tools = {{R.string.Settings, SettingsActivity.class}, {R.string.Menu, EditMenuActivity.class},
                    {R.string.Employees, EmployeesActivity.class}, {R.string.Help, TutorialActivity.class}};
            for (Object[] tool : tools) {
                clickRow(office, R.id.back_office_navigation_recycler, office.getString((Integer) tool[0]));
                Intent started = shadowOf(flow.app).getNextStartedActivity();
                assertEquals(((Class<?>) tool[1]).getName(), started.getComponent().getClassName());
            }
            clickRow(office, R.id.back_office_navigation_recycler, office.getString(R.string.TimeSheets));
            Intent reports = shadowOf(flow.app).getNextStartedActivity();
            assertEquals(ReportsActivity.class.getName(), reports.getComponent().getClassName());
            assertEquals(ReportsActivity.ReportType.TimeSheet.ordinal(), reports.getIntExtra("report", -1));
        }
    }
}
