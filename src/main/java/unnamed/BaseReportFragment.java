/*
 * Gives report fragments a section adapter and row helpers. onCreateView keeps the parent's view,
 * then creates a ReportSectionAdapter with this fragment as its click listener and registers it
 * through setAdapter. createRow and createItem wrap column strings in ReportItemData.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnorio.androidclient.model.report.ReportItemData;

public class BaseReportFragment extends ReportFragment {

    protected ReportSectionAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Initialize the custom Adapter
        adapter = new ReportSectionAdapter(getActivity(), this);
        setAdapter(adapter);

        return view;
    }

    protected ReportItemData createRow(String... items) {
        // Rows from createRow get type 0, all three extra ints set to 0 and an empty name.
        return createItem(items, 0, 0, 0, 0, "");
    }
    protected ReportItemData createItem(String[] items, int type, int s1, int s2, int s3, String name) {
        return new ReportItemData(items, type, s1, s2, s3, name);
    }
}
