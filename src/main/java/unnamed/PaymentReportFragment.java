/*
 * Lists payment transactions between startDate and endDate and opens a detail dialog when a row is
 * tapped. loadData requests the report. A good reply is posted to the view's thread, where
 * buildSections stores the transactions and turns them into one section: a header row, then one
 * row per transaction. Each transaction row's name is its index in the stored list. onItemClick
 * turns that name back into an index, so the shown rows and the transactions field must always
 * come from the same reply.
 */
package unnamed;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.report.BaseTransactionInfo;
import com.talnorio.androidclient.model.report.ReportItemData;
import com.talnorio.androidclient.model.report.ReportSectionData;
import com.talnorio.androidclient.ui.reports.PaymentTransactionDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentReportFragment extends BaseReportFragment {

    /**
     * Set by buildSections from each applied reply, and null until the first one. onItemClick
     * indexes into it.
     */
    private ArrayList<BaseTransactionInfo> transactions;

    private final Callback<PaymentsReportResponse> reportCallback = new Callback<PaymentsReportResponse>() {
        @Override
        public void onResponse(Call<PaymentsReportResponse> call, Response<PaymentsReportResponse> response) {
            if (response.isSuccessful()) {
                PaymentsReportResponse reportResponse = response.body();
                // An HTTP success can still carry an error status, which goes through onFailure
                // and then shows the reply's alert.
                if (reportResponse.isResponseOK()) {
                    Logger.debug("payment report load sucess!!!");
                    // If the fragment has no view, the reply is dropped and the loading state is
                    // left as it is.
                    if (getView() != null) {
                        getView().post(() -> applyPaymentsResponse(response));
                    }
                } else {
                    onFailure(call, new NetworkErrorException("!reportResponse.isResponseOK()"));
                    reportResponse.showAlert();
                }
            } else {
                onFailure(call, new NetworkErrorException("!response.isSuccessful()"));
            }
        }

        private void applyPaymentsResponse(Response<PaymentsReportResponse> response) {
            adapter.setSections(buildSections(getContext(), response.body()));
            setLoading(false);
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailure(Call<PaymentsReportResponse> call, Throwable t) {
            Logger.debug(t.toString());
            setLoading(false);
            ThreadUtil.runInBackground(() -> swipeRefreshLayout.setRefreshing(false));
        }
    };

    @Override
    public void loadData(boolean userInitiated) {
        // Only loads with userInitiated false turn the loading state on. Both the success and
        // failure paths turn it off.
        if (!userInitiated) {
            setLoading(true);
        }
        ReportApi.getPaymentsReport(this.startDate, this.endDate, this.reportCallback);
    }

    @Override
    public void onItemClick(ReportItemViewHolder holder, String tag) {
        // The header row is built with an empty name, so taps on it end here.
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        if (getFragmentManager() != null) {
            // The tag is the row's position among the transactions, as numbered by buildSections.
            // For example, "2" selects the third transaction.
            int index = Integer.valueOf(tag);
            BaseTransactionInfo transaction = this.transactions.get(index);
            // The dialog is added under container id Menu.NONE. Its back-stack entry uses the
            // class's simple name, so Back removes it.
            getFragmentManager().beginTransaction()
                    .add(Menu.NONE, PaymentTransactionDialog.newInstance(transaction), PaymentTransactionDialog.class.getSimpleName())
                    .addToBackStack(PaymentTransactionDialog.class.getSimpleName())
                    .commit();
        }
    }

    public ArrayList<ReportSectionData> buildSections(Context context, PaymentsReportResponse reportResponse) {
        ArrayList<ReportSectionData> sections = new ArrayList<ReportSectionData>();;
        ReportSectionData section = new ReportSectionData();
        section.setTitle("");
        // The header row uses type 2 and s1 1, while data rows use 0 for both. Its empty name
        // keeps it unclickable.
        section.addItem(createItem(new String[]{
                getString(R.string.Time),
                getString(R.string.OrderNum),
                getString(R.string.PaymentType),
                getString(R.string.Last4),
                getString(R.string.Customer),
                getString(R.string.Tip),
                getString(R.string.Total)
        }, 2, 1, 0, 0, ""));

        int index = 0;
        ReportItemData item;

        // This replaces the stored list so that later clicks index into this reply's transactions.
        this.transactions = reportResponse.getSearchResult().getResults();
        for (BaseTransactionInfo transaction : this.transactions) {
            Date paymentDate = DateFormats.parseDateTimeQuietly( transaction.getPaymentDate());
            String time = DateFormats.formatTime(paymentDate);
            String receiptNum = transaction.getTransactionCode();
            String type = transaction.localizedPaymentType(context);
            // A null or empty card number is shown as "-".
            String last4 = (transaction.getCardNumber() == null || transaction.getCardNumber().length() <= 0) ? "-" : transaction.getCardNumber();
            String customer = "-";
            BigDecimal tipAmount = transaction.getTipAmount();
            BigDecimal totalDue = transaction.getPaymentAmount();

            // The seventh column is the total. The name is the running index, which counts from 0
            // in list order.
            item = createItem(new String[] {
                    time,
                    receiptNum,
                    type,
                    last4,
                    customer,
                    CurrencyFormatter.formatCurrency(tipAmount),
                    CurrencyFormatter.formatCurrency(totalDue)
            }, 0, 0, 0, 0, String.valueOf(index));
            section.addItem(item);
            index++;
        }

        sections.add(section);

        return sections;
    }
}
