/*
 * Shows the void report for the current date range as one untitled section. The section has a
 * header row, one row per refunded item, and a total row when any entries came back. loadReport
 * calls the API; loadCallback checks the response and passes it to applyReport, which calls
 * buildSections and puts the result in the adapter. buildSections also stores the raw entries,
 * which exportReport sends to the printer.
 */
package unnamed;

import android.content.Context;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.report.ReportSectionData;
import com.talnorio.androidclient.model.report.voidreport.RefundHistoryDetails;
import com.talnorio.androidclient.model.report.voidreport.VoidReportEntry;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoidReportFragment extends BaseReportFragment {

    /**
     * Starts empty, so exporting before the first load prints an empty list; each buildSections
     * call replaces it.
     */
    private List<VoidReportEntry> entries = new ArrayList<>();

    // Interface
    @Override
    public void loadReport(boolean silent) {
        if (!silent)
            setLoading(true);

        // A silent load skips the loading indicator.
        ReportApi.getVoidReport(startDate, endDate, loadCallback);
    }

    public ArrayList<ReportSectionData> buildSections(VoidReportResponse response) {
        ArrayList<ReportSectionData> sectionDataList = new ArrayList<>();
        ReportSectionData sectionData = new ReportSectionData();
        sectionData.setTitle("");
        // Column header row; the numeric arguments differ from data rows, which pass 0 and 0 in
        // those first two positions.
        sectionData.addItem(createItem(new String[]
                        {
                                getString(R.string.ReceiptNumber),
                                getString(R.string.Time),
                                getString(R.string.HostName),
                                getString(R.string.ApprovedBy),
                                getString(R.string.Item),
                                getString(R.string.Reason),
                                getString(R.string.Amount)
                        },
                2,
                1,
                0,
                0,
                "")
        );

        // Stored for exportReport, so printing uses the most recently built report.
        this.entries = response.getSearchResult();
        BigDecimal summaryAmount = BigDecimal.ZERO;
        for (VoidReportEntry entry: entries)
        {
            String transactionCode = entry.getTransactionCode();
            String creationTime = DateFormats.normalizeDateTime(entry.getCreationTime());
            String createdUserName = entry.getCreatedUserName();
            String authorizedUserName = entry.getAuthorizedUserName();
            // Entry-level fields are computed once and repeated on every row for that entry's
            // refunded items.
            String reason = formatReason(entry.getReason());

            // One row per refund detail: an entry with three refunded products yields three rows
            // with the same receipt number, time, names and reason.
            for (RefundHistoryDetails refundHistoryDetail : entry.getRefundHistoryDetails())
            {
                BigDecimal refundPrice = refundHistoryDetail.getPrice();
                String refundProductName = refundHistoryDetail.getProductName();

                // The total sums every detail's price across all entries; prices of 2.50 and 4.00
                // give a total of 6.50.
                summaryAmount = summaryAmount.add(refundPrice);
                sectionData.addItem(createItem(new String[] {
                            transactionCode,
                            creationTime,
                            createdUserName,
                            authorizedUserName,
                            refundProductName,
                            reason,
                            CurrencyFormatter.formatCurrency(refundPrice)
                        },
                        0,
                        0,
                        0,
                        0,
                        "")
                );
            }
        }
        // The condition counts entries, not rows, so an entry with no refund details still
        // produces a total row, showing zero.
        if (entries.size() > 0) {
            sectionData.addItem(createItem(new String[]{
                            "Total",
                            "",
                            "",
                            "",
                            "",
                            "",
                            CurrencyFormatter.formatCurrency(summaryAmount)
                    },
                    0,
                    1,
                    0,
                    0,
                    "")
            );
        }
        sectionDataList.add(sectionData);

        return sectionDataList;
    }

    /**
     * Maps three reason codes to short labels and returns any other code unchanged; a null reason
     * throws NullPointerException, as a switch on a String does.
     */
    public static String formatReason(String reason)
    {
        String reasonText = reason;
        switch (reason)
        {
            case "OTHER": reasonText = "Other"; break;
            case "CUSTOMERCHANGEMIND": reasonText = "Customer"; break;
            case "EMPLOYEEMISTAKE": reasonText = "Employee"; break;
        }
        return reasonText;
    }

    @Override
    public void exportReport() {
        // Does nothing when printing is disabled.
        if (!talnorio.getInstance().getPrinterManager().isPrintingEnabled())
            return;
        Context context = requireContext();
        ReceiptPrinter printer = ReceiptPrinter.createForDefaultPrinter(context);
        printer.printVoidReport(context, entries);
    }

    // Api callbacks
    private final Callback<VoidReportResponse> loadCallback = new Callback<VoidReportResponse>() {
        @Override
        public void onResponse(Call<VoidReportResponse> call, final Response<VoidReportResponse> response) {
            // A response that arrives after the fragment is detached is dropped before anything
            // touches the view.
            if (!isAdded()) {
                return;
            }

            if (response.isSuccessful()) {
                VoidReportResponse result = response.body();

                if (result.isResponseOK())
                {
                    Logger.debug("void report load sucess!!!");

                    // applyReport builds the sections from the body and clears both the loading
                    // flag and the swipe refresh.
                    ThreadUtil.runInBackground(() -> applyReport(response));
                }
                else
                {
                    // A body that reports an error shows its alert, then both indicators are
                    // cleared.
                    result.showAlert();
                    VoidReportFragment.this.setLoading(false);
                    ThreadUtil.runInBackground(() -> swipeRefreshLayout.setRefreshing(false));
                }
            }
            else
            {
                // An HTTP error clears the indicators without any alert.
                VoidReportFragment.this.setLoading(false);
                ThreadUtil.runInBackground(() -> swipeRefreshLayout.setRefreshing(false));
            }
        }

        private void applyReport(Response<VoidReportResponse> response)
        {
            adapter.setSections(VoidReportFragment.this.buildSections(response.body()));

            VoidReportFragment.this.setLoading(false);
            swipeRefreshLayout.setRefreshing(false);
        }
        @Override
        public void onFailure(Call<VoidReportResponse> call, Throwable throwable) {
            // On a network failure only the loading flag is cleared, and only while attached.
            if (!isAdded()) {
                return;
            }
            VoidReportFragment.this.setLoading(false);
        }
    };
}
