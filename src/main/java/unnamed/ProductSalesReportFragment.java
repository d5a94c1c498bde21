/*
 * Loads a product sales summary for the fragment's date range and turns it into one sorted table
 * section for the shared report adapter; it can also print the same rows. loadData starts the
 * request. On the success path, salesCallback builds the rows and hands them to the adapter. Every
 * response and every failure clears the loading state. buildReportSections also stores the sorted
 * list in sales, which exportReport sends to the default receipt printer, so printing shows
 * whatever the last successful load built.
 */
package unnamed;

import android.content.Context;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.report.ReportSectionData;
import com.talnorio.androidclient.model.report.productsummaryreport.ProductSummary;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductSalesReportFragment extends BaseReportFragment {
    /**
     * Sorted rows from the last buildReportSections call; stays null until a report has been
     * built, and exportReport passes it as it is.
     */
    private ArrayList<ProductSummary> sales = null;
    private final Callback<ProductSummaryResponse> salesCallback = new Callback<ProductSummaryResponse>() {
        @Override
        public void onResponse(Call<ProductSummaryResponse> call, Response<ProductSummaryResponse> response) {
            // A successful HTTP status can still carry an application-level error, which
            // isResponseOK checks; an error is shown with showAlert and the current rows are not
            // replaced.
            if (response.isSuccessful()) {
                ProductSummaryResponse p = response.body();
                if (p.isResponseOK()) {
                    Logger.debug("sales by product report load sucess!!!");
                    // Row building and the adapter update are handed to
                    // ThreadUtil.runInBackground, and setLoading(false) below runs after they are
                    // scheduled.
                    ThreadUtil.runInBackground(() -> applySummary(response));

                } else
                    p.showAlert();
                setLoading(false);
            } else {
                setLoading(false);
                // An HTTP error status stops the refresh spinner here; on the success path
                // applySummary stops it after the rows are set.
                ThreadUtil.runInBackground(() -> swipeRefreshLayout.setRefreshing(false));
            }
        }
        private void applySummary(Response<ProductSummaryResponse> response){
            adapter.setSections(buildReportSections(response.body()));
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailure(Call<ProductSummaryResponse> call, Throwable t) {
            Logger.debug("sales by product report load fails!!!");
            setLoading(false);
        }
    };

    @Override
    public void loadData(boolean background) {
        // A background reload skips showing the loading indicator; the callback clears it in
        // either case.
        if (!background) {
            setLoading(true);
        }
        ReportApi.getProductSummaryReport(startDate, endDate, salesCallback);
    }

    public ArrayList<ReportSectionData> buildReportSections(ProductSummaryResponse response) {
        ArrayList<ReportSectionData> reportInfo = new ArrayList<>();
        ReportSectionData section;
        section = new ReportSectionData();
        section.setTitle("");
        // Column label row; its numeric arguments go to createItem as they are, while each product
        // row below passes 0, 0, 0, 0 instead.
        section.addItem(createItem(new String[]{getString(R.string.Product), getString(R.string.Quantity), getString(R.string.GrossRevenue), getString(R.string.Discounts), getString(R.string.Revenue)}, 2, 1, 0, 0, ""));
        HashMap<String, ProductSummary> productSummary = response.getSummaryData().getProductSummary();
        ArrayList<ProductSummary> productReports = new ArrayList<>(productSummary.values());
        // String.compareTo orders names by character code, so uppercase names sort before
        // lowercase ones, e.g. "Zest" comes before "apple".
        Collections.sort(productReports, (a, b) -> compareByProductName(a, b));
        sales = productReports;
        for (ProductSummary result : productReports) {
            String name = result.getProductName();
            Long quantity = result.getSoldQuantity();

            BigDecimal salesAmount = result.getSaleAmount();
            BigDecimal discountAmount = result.getDiscountTotal();
            BigDecimal totalAmount = result.getNetRevenue();
            // Five cells per product, matching the label row: name, sold quantity, then gross,
            // discount and net amounts formatted as currency.
            section.addItem(createItem(new String[]{name, quantity.toString(), CurrencyFormatter.formatCurrency(salesAmount), CurrencyFormatter.formatCurrency(discountAmount), CurrencyFormatter.formatCurrency(totalAmount)}, 0, 0, 0, 0, ""));
        }
        reportInfo.add(section);
        return reportInfo;
    }

    private static int compareByProductName(ProductSummary a, ProductSummary b) {
        return a.getProductName().compareTo(b.getProductName());
    }

    @Override
    public void exportReport() {
        // Nothing is printed when printing is disabled in the app's printer manager.
        if (talnorio.getInstance().getPrinterManager().isPrintingEnabled()) {
            Context context = requireContext();
            ReceiptPrinter.createForDefaultPrinter(context).printProductSummary(context, sales, getString(R.string.SalesByProductReport));
        }
    }
}
