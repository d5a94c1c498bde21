/*
 * Loads gift card purchase totals for the startDate to endDate range and shows them as one Totals
 * section with the number of cards sold and their value. giftCardCallback handles the response and
 * builds the sections through buildSections, which also keeps the loaded result for exportReport
 * to print.
 */
package unnamed;

import android.content.Context;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.giftcard.GetGiftCardTransactionsResponse;
import com.talnorio.androidclient.model.report.ReportSectionData;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GiftCardsReportFragment extends BaseReportFragment {
    GetGiftCardTransactionsResponse transactions = null;
    private final Callback<GiftCardPurchaseResponse> giftCardCallback = new Callback<GiftCardPurchaseResponse>() {
        @Override
        public void onResponse(Call<GiftCardPurchaseResponse> call, Response<GiftCardPurchaseResponse> response) {
            // Only a successful HTTP response with an OK body reaches showResults. Any other
            // response changes neither the adapter nor the loading state.
            if (response.isSuccessful()) {
                GiftCardPurchaseResponse reportResponse = response.body();
                if (reportResponse.isResponseOK()) {
                    Logger.debug("gift card report load sucess!!!");
                    ThreadUtil.runInBackground(() -> showResults(response));
                } else {
                    reportResponse.showAlert();
                }
            }
        }

        private void showResults(Response<GiftCardPurchaseResponse> response) {
            adapter.setSections(buildSections(response.body()));
            setLoading(false);
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailure(Call<GiftCardPurchaseResponse> call, Throwable t) {
            // A network failure clears the loading state and leaves the adapter's previous
            // sections in place.
            setLoading(false);
        }
    };

    @Override
    public void loadReport(boolean showAsRefresh) {
        if (!showAsRefresh) {
            setLoading(true);
        }
        ReportApi.getGiftCardPurchaseReport(startDate, endDate, giftCardCallback);
    }

    public ArrayList<ReportSectionData> buildSections(GiftCardPurchaseResponse report) {
        ArrayList<ReportSectionData> sections = new ArrayList<>();
        // Kept in a field so exportReport prints the most recently loaded result. It is null until
        // the first successful load.
        transactions = report.getSearchResult();
        ReportSectionData section = new ReportSectionData();
        section.setTitle(getString(R.string.Totals));
        // The count comes from getTotalCount and the value is formatted as currency from
        // getTotalValue.
        section.addItem(createItem(new String[]{getString(R.string.GiftCardsNumSold), transactions.getTotalCount().toString()}, 0, 0, 0, 0, ""));
        section.addItem(createItem(new String[]{getString(R.string.GiftCardsValueSold), CurrencyFormatter.formatCurrency(transactions.getTotalValue())}, 0, 0, 0, 0, ""));
        sections.add(section);
        return sections;
    }

    @Override
    public void exportReport() {
        // Nothing is printed when printing is disabled. Otherwise the default printer gets the
        // stored transactions under a fixed English title.
        if (!talnorio.getInstance().getPrinterManager().isPrintingEnabled()) {
            return;
        }
        Context context = requireContext();
        ReceiptPrinter.createForDefaultPrinter(context).printGiftCardReport(context, transactions, "Gift Card Report");
    }
}
