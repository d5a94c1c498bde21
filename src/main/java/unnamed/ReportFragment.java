package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talnorio.androidclient.R;

/**
 * Base of the report screens hosted by ReportsActivity: holds the date range (short dates) and the
 * employee filter, shows the report in a pull-to-refresh list and loads it when shown.
 * Subclasses load in loadData or loadReport; the flag is true for a silent (pull-to-refresh) load.
 */
public class ReportFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ReportSectionAdapter.OnItemClickListener {

    protected String startDate;
    protected String endDate;
    /** "0" means all employees. */
    protected String userId = "0";
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /** Shown instead of the list when the report has no rows. */
    protected View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            startDate = args.getString("startDate", startDate);
            endDate = args.getString("endDate", endDate);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_report_fragment, container, false);
        recyclerView = view.findViewById(R.id.base_report_recycler_view);
        emptyView = view.findViewById(R.id.base_report_empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view;
        swipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshData(false);
    }

    protected void setAdapter(RecyclerView.Adapter<?> adapter) {
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        refreshData(true);
    }

    /** Loads the report again; silent shows no loading indicator. */
    public void refreshData(boolean silent) {
        loadData(silent);
    }

    public void loadData(boolean silent) {
        loadReport(silent);
    }

    public void loadReport(boolean silent) {
    }

    /** Prints the report as loaded (the print icon of the reports without print options). */
    public void exportReport() {
    }

    @Override
    public void onItemClick(ReportItemViewHolder holder, String name) {
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
