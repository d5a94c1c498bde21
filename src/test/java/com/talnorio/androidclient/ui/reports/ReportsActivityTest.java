package com.talnorio.androidclient.ui.reports;

import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reports screen, opened from Home's card: each report as the backend stand-in sums it from what it holds. */
@RunWith(RobolectricTestRunner.class)
public class ReportsActivityTest {

    @Test
    public void reportsOpenFromHomeInBothOrientations() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = HomeFlow.home(flow);
            for (String orientation : new String[] {"land", "port"}) {
                RuntimeEnvironment.setQualifiers(orientation);
                clickRow(home, R.id.home_recycler, home.getString(R.string.Reports));
                Activity reports = flow.next(ReportsActivity.class);
                AppFlow.waitFor("the summary in " + orientation, () -> texts(reports).contains(reports.getString(R.string.SUM_NetRevenue)));
                assertTrue(texts(reports).contains(reports.getString(R.string.Summary)));
            }
        }
    }

    /** Signs the owner in and opens Reports from Home's card. */
    static Activity reports(AppFlow flow) throws Exception {
        Activity home = HomeFlow.home(flow);
        clickRow(home, R.id.home_recycler, home.getString(R.string.Reports));
        return flow.next(ReportsActivity.class);
    }

    /** Every text the screen shows, one a line, with its lists laid out whole. */
    static String texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 20000);
        StringBuilder text = new StringBuilder();
        collect(root, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
