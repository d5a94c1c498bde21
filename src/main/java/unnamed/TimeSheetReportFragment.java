/*
 * Shows the timesheet report for the current date range, with one section per user and role. Each
 * section has a header row, one row per clock entry and a totals row. onCreateView wires the
 * adapter, swipe handling and delete callback, and works out once whether the user may edit
 * timesheets. loadReport starts the API call; loadCallback builds sections with buildSections and
 * hands them to the adapter. buildSections also caches the role data in userRoles, which
 * exportReport prints and which the entry-added and entry-edited listeners change in place. A
 * successful delete reloads the whole report.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.report.TimeSheetReportItemData;
import com.talnorio.androidclient.model.report.TimeSheetReportSectionData;
import com.talnorio.androidclient.model.report.timesheetreport.TimeSheetEntry;
import com.talnorio.androidclient.model.report.timesheetreport.TimeSheetUserRoleData;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TimeSheetReportFragment extends ReportFragment implements TimeSheetReportAdapter.TimeSheetEntryListener {

    /**
     * The adapter also receives the edit listener and the delete callback, so it must exist before
     * swiping is wired.
     */
    private TimeSheetReportAdapter reportAdapter;
    private SwipeActionCallback swipeCallback;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Null until the first successful load; buildSections replaces it on each load, and the entry
     * listeners iterate it directly, so they assume a load has completed.
     */
    private ArrayList<TimeSheetUserRoleData> userRoles;
    /**
     * Computed once in onCreateView and passed into every section built afterwards.
     */
    private boolean canEditTimesheet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Adapter
        reportAdapter = new TimeSheetReportAdapter();
        reportAdapter.setListener(this);
        setAdapter(reportAdapter);

        // Swipe
        swipeCallback = new SwipeActionCallback(getContext(), recyclerView, reportAdapter);
        // Only swipe is enabled; long-press drag is off, so rows cannot be reordered.
        swipeCallback.setLongPressDragEnabled(false);
        swipeCallback.setSwipeEnabled(true);
        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        // Attaches swipe handling to the recycler view inherited from the base report fragment.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Delete
        reportAdapter.setAdapterCallback((sectionIdx, itemIdx, payload) -> this.deleteEntry(sectionIdx, itemIdx, payload));

        // Permission
        AppData appComponent = talnorio.getInstance().getAppComponent();
        // Editing needs a current employee with EditTimesheet, and the report's merchant id must
        // equal the logged-in merchant's; the null check comes first so getPermission is never
        // called on null.
        canEditTimesheet =  appComponent.getCurrentEmployee() != null
                && appComponent.getCurrentEmployee().getPermission(EmployeePermissions.Permission.EditTimesheet)
                && appComponent.getMerchantData().merchantDetails().getMerchantId().equals(appComponent.getMerchantData().reportMerchantId());

        return rootView;
    }

    /**
     * itemIdx indexes the section's full item list, which starts with the header row from
     * buildSections, so a section's first entry is at index 1. The entry's id is sent to ReportApi
     * and deleteCallback handles the result.
     */
    private void deleteEntry(int sectionIdx, int itemIdx, Object payload) {
        Logger.debug("delete timesheet report entry (" + sectionIdx + ", " + itemIdx + ")" );

        TimeSheetReportSectionData reportSectionData = reportAdapter.getSections().get(sectionIdx);
        TimeSheetReportItemData item = (TimeSheetReportItemData)reportSectionData.getItems().get(itemIdx);

        Logger.debug("delete item id: " + item.id + " userId: " + item.userId);
        ReportApi.deleteTimeSheetEntry(item.id, deleteCallback);
    }

    @Override
    public void loadReport(boolean silent) {
        // A silent load skips the loading indicator.
        if (!silent)
            setLoading(true);

        ReportApi.getTimesheetReport(startDate, endDate, "", false, loadCallback);
    }

    @Override
    public void exportReport() {
        // Prints only when printing is enabled and a report has loaded; roles with no entries are
        // left out of the printout.
        if (talnorio.getInstance().getPrinterManager().isPrintingEnabled() && userRoles != null) {
            ArrayList<TimeSheetUserRoleData> tempRoles = new ArrayList<>();
            for (TimeSheetUserRoleData userRoleData : userRoles)
                if (userRoleData.getEntries().size() > 0)
                    tempRoles.add(userRoleData);
            Context context = requireContext();
            ReceiptPrinter printer = ReceiptPrinter.createForDefaultPrinter(context);
            printer.printTimeSheet(context, tempRoles, getString(R.string.TimeSheetReport));
        }
    }

    @Override
    public void onEntryAdded(TimeSheetEntry entry) {
        // Adds the entry to every role whose user id and role id both match. Only the cached
        // userRoles changes, so printing sees it, but the displayed sections are not rebuilt here.
        for (TimeSheetUserRoleData userRoleData : userRoles) {
            if (userRoleData.getUserId().equals(entry.getUserId()) && userRoleData.getRoleId().equals(entry.getRoleId()) )
                userRoleData.getEntries().add(entry);
        }
    }

    @Override
    public void onEntryEdited(TimeSheetEntry modifiedEntry) {
        for (TimeSheetUserRoleData userRoleData : userRoles) {
            if (userRoleData.getUserId().equals(modifiedEntry.getUserId()) && userRoleData.getRoleId().equals(modifiedEntry.getRoleId()) )
            {
                // Finds the entry with the same id and copies the edited fields into it with
                // pasteTo, keeping the existing object in the list; break stops after the first
                // match within each role.
                for (TimeSheetEntry entry : userRoleData.getEntries()) {
                    if (entry.getId().equals(modifiedEntry.getId()))
                    {
                        modifiedEntry.pasteTo(entry);
                        break;
                    }
                }
            }
        }
    }

    // Api callbacks
    private final Callback<TimeSheetEntryResponse> deleteCallback = new Callback<TimeSheetEntryResponse>() {
        @Override
        public void onResponse(Call<TimeSheetEntryResponse> call, final Response<TimeSheetEntryResponse> response) {
            // An unsuccessful delete response is ignored and the list stays as it was.
            if (!response.isSuccessful())
            {

                return;
            }

            // On success the report is fetched again with the loading indicator shown, so the
            // deleted row disappears after the reload.
            ThreadUtil.runInBackground(this::reloadReport);
        }

        private void reloadReport()
        {
            loadReport(false);
        }

        @Override
        public void onFailure(Call<TimeSheetEntryResponse> call, Throwable throwable) {

        }
    };

    private final Callback<TimeSheetReportResponse> loadCallback =
            new Callback<TimeSheetReportResponse>() {
                @Override
                public void onResponse(Call<TimeSheetReportResponse> call, final Response<TimeSheetReportResponse> response) {
                     // An HTTP failure clears the loading indicators before the isAdded check.
                     if (!response.isSuccessful()) {
                         Logger.debug("time sheet report load Fail");
                         ThreadUtil.runInBackground(this::hideLoading);
                         return;
                     }

                    // Stops if the fragment is detached, since buildSections calls getString,
                    // which needs an attached fragment.
                    if (!isAdded()) {
                        return;
                    }

                     TimeSheetReportResponse responseData  = response.body();

                     // A body that reports an error clears the indicators and shows its own alert.
                     if (!responseData.isResponseOK())
                     {
                         ThreadUtil.runInBackground(this::hideLoading);
                         responseData.showAlert();
                         return;
                     }

                    Logger.debug("time sheet report load success");
                    // Builds on the callback thread; this also replaces userRoles before the new
                    // sections are shown.
                    final ArrayList<TimeSheetReportSectionData> reportSectionDataList = buildSections(responseData);

                    ThreadUtil.runInBackground(() -> this.showSections(reportSectionDataList));
                }

                private void hideLoading()
                {
                    TimeSheetReportFragment.this.setLoading(false);
                    // swipeRefreshLayout is cleared as well, so a pull-to-refresh spinner stops
                    // together with the loading state.
                    swipeRefreshLayout.setRefreshing(false);
                }

                private void showSections(ArrayList<TimeSheetReportSectionData> sections)
                {
                    TimeSheetReportFragment.this.reportAdapter.setSections(sections);
                    TimeSheetReportFragment.this.setLoading(false);
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<TimeSheetReportResponse> call, Throwable throwable) {
                    Logger.debug("timesheet report load fails!!!");
                    // Only the loading flag is cleared here; the swipe refresh state is left
                    // unchanged.
                    setLoading(false);
                }
            };

    /**
     * For each role, in the order returned by getSortedRoleData, adds a header row of style 0, one
     * row per entry and a total row of style 1. Example: entries converting to 90 and 45 minutes
     * give a total time of formatMins(135), with tips, declared tips and sales summed the same
     * way. A role with no entries still gets a section, but with an empty item list.
     */
    public ArrayList<TimeSheetReportSectionData> buildSections(TimeSheetReportResponse responseData) {
        ArrayList<TimeSheetReportSectionData> reportSectionDataList = new ArrayList<>();
        userRoles = responseData.getSortedRoleData();
        for (TimeSheetUserRoleData userRoleData : userRoles)
        {
            TimeSheetReportSectionData reportSectionData = new TimeSheetReportSectionData(userRoleData.getUserName(), userRoleData.getUserId(), userRoleData.getRoleId(), startDate, canEditTimesheet);
            ArrayList<TimeSheetReportItemData> reportItemData = new ArrayList<>();
            if(userRoleData.getEntries().size() > 0)
            {
                // BigDecimal is immutable, so each add below is reassigned to accumulate.
                BigDecimal tips = BigDecimal.ZERO, declaredTips = BigDecimal.ZERO, sales = BigDecimal.ZERO;
                reportItemData.add(buildRow(new String[]
                                {
                                        getString(R.string.Clock_In),
                                        getString(R.string.Clock_Out),
                                        getString(R.string.Time),
                                        getString(R.string.DeclaredTips),
                                        getString(R.string.Tips),
                                        getString(R.string.TotalSales)
                                },
                        0
                        )
                );

                int minsWorked = 0;
                for (TimeSheetEntry entry: userRoleData.getEntries())
                {
                    reportItemData.add(new TimeSheetReportItemData(entry));
                    // Time is totalled in whole minutes, then formatted once for the total row.
                    minsWorked += TimeSheetReportItemData.convertToMins(entry.getHoursWorked());
                    declaredTips = declaredTips.add(entry.getDeclaredTip());
                    tips = tips.add(entry.getTotalTip());
                    sales = sales.add(entry.getTotalSalesCost());
                }
                // The total row leaves the first column blank and puts the Total label under Clock
                // Out.
                reportItemData.add(buildRow(new String[]
                                {
                                        "",
                                        getString(R.string.Total),
                                        TimeSheetReportItemData.formatMins(minsWorked),
                                        CurrencyFormatter.formatCurrency(declaredTips),
                                        CurrencyFormatter.formatCurrency(tips),
                                        CurrencyFormatter.formatCurrency(sales)
                                },
                        1
                        )
                );
            }
            reportSectionData.setItems(reportItemData);
            reportSectionDataList.add(reportSectionData);
        }
        return reportSectionDataList;
    }

    /**
     * Copies the cell strings into an ArrayList for the item; style is 0 for column headers and 1
     * for totals.
     */
    public TimeSheetReportItemData buildRow(String[] data, int style)
    {
        ArrayList<String> rowData = new ArrayList<>(Arrays.asList(data));
        return new TimeSheetReportItemData(rowData, style);
    }
}
