/*
 * Shows a labor cost report in one of two granularities, hourly (2) or daily (1), switched by two
 * header buttons. loadData turns endDate into a start and end range for the chosen granularity and
 * requests the report. A good reply is applied on the view's thread, but only if the granularity
 * has not changed meanwhile. Applying it resets the shared totals and entry lists, fills the list
 * for the current granularity, sums totals and averages, then rewrites the header texts and the
 * list section. exportReport prints the same shared fields, so it reflects the last applied reply.
 */
package unnamed;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.report.ReportItemData;
import com.talnorio.androidclient.model.report.ReportSectionData;
import com.talnorio.androidclient.model.report.laborcostreport.DailySummary;
import com.talnorio.androidclient.model.report.laborcostreport.LaborCostEntry;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LaborCostReportFragment extends BaseReportFragment {

    /**
     * Chooses the request range, which entry list is filled and shown, and which header layout is
     * used. It starts hourly, matching the hour button that onCreateView styles as selected.
     */
    private int granularity = 2; //1 = day, 2 = hour
    /**
     * Sums over every key in the last reply. It is replaced with a fresh zero entry before each
     * accumulateTotals call, because that method only adds into it.
     */
    private LaborCostEntry totalEntry = new LaborCostEntry(BigDecimal.ZERO, BigDecimal.ZERO);
    /**
     * Holds the per-key average of sales and wages, rounded to two decimals. It stays zero when
     * the reply has no keys.
     */
    private LaborCostEntry averageEntry = new LaborCostEntry(BigDecimal.ZERO, BigDecimal.ZERO);
    /**
     * Only the list that matches the granularity at apply time is filled, newest key first. The
     * other list stays empty after the reset in applyLaborCostResponse.
     */
    private final ArrayList<LaborCostEntry> dayEntries = new ArrayList<LaborCostEntry>();
    private final ArrayList<LaborCostEntry> hourEntries = new ArrayList<LaborCostEntry>();

    private TextView monthButton;
    private TextView hourButton;
    private TextView timeUnitLabel;
    private TextView netRevenueAmount;
    private TextView netRevenueSubtext;
    private TextView laborCostAmount;
    private TextView laborCostSubtext;
    private TextView estimatedWagesAmount;
    private TextView estimatedWagesSubtext;

    /**
     * Index 0 selects hourly and index 1 selects daily. The selected button gets a white
     * background and blue text, and the other gets the reverse. Any other index changes nothing
     * but still reloads.
     */
    public class GranularityClickListener implements View.OnClickListener {
        private int index = 0;
        public GranularityClickListener(int index) { super(); this.index = index; }

        @Override
        public void onClick(View view) {
            if (this.index == 0) {
                granularity = 2;
                hourButton.setBackgroundColor(ThemeResources.getWhite());
                hourButton.setTextColor(ThemeResources.getTalnorioBlue());
                monthButton.setBackgroundColor(ThemeResources.getTalnorioBlue());
                monthButton.setTextColor(ThemeResources.getWhite());
                timeUnitLabel.setText(getString(R.string.Hour));
            } else if (this.index == 1) {
                granularity = 1;
                monthButton.setBackgroundColor(ThemeResources.getWhite());
                monthButton.setTextColor(ThemeResources.getTalnorioBlue());
                hourButton.setBackgroundColor(ThemeResources.getTalnorioBlue());
                hourButton.setTextColor(ThemeResources.getWhite());
                timeUnitLabel.setText(getString(R.string.Day));
            }
            // Reloads on every tap, even on the button already selected. A reply to an older
            // request made under another granularity is dropped by the wrapper callback in
            // loadData.
            loadData(false);
        }
    }

    /**
     * Shared handler for both granularities. loadData calls it only through a wrapper that checks
     * the granularity still matches.
     */
    private final Callback<LaborCostReportResponse> reportCallback = new Callback<LaborCostReportResponse>() {
        @Override
        public void onResponse(Call<LaborCostReportResponse> call, Response<LaborCostReportResponse> response) {
            if (response.isSuccessful()) {
                LaborCostReportResponse reportResponse = response.body();
                // An HTTP success can still carry an error status. That path shows the reply's
                // alert, then goes through onFailure to clear the loading state.
                if (reportResponse.isResponseOK()) {
                    Logger.debug("labor cost report load sucess!!!");
                    View view = getView();
                    if (view != null) {
                        // The update is posted to the view's thread. If the fragment has no view
                        // at this point, nothing is applied and the loading state is left as it
                        // is.
                        view.post(() -> applyLaborCostResponse(response));
                    }
                } else {
                    reportResponse.showAlert();
                    onFailure(call, new NetworkErrorException("!reportResponse.isResponseOK()"));
                }
            } else {
                onFailure(call, new NetworkErrorException("!response.isSuccessful()"));
            }
        }

        // The reset must come first, because populateEntries and accumulateTotals only append and
        // add. updateHeader and refreshSections then read the filled fields, so they must run
        // after both.
        private void applyLaborCostResponse(Response<LaborCostReportResponse> response) {
            totalEntry = new LaborCostEntry(BigDecimal.ZERO, BigDecimal.ZERO);
            averageEntry = new LaborCostEntry(BigDecimal.ZERO, BigDecimal.ZERO);
            dayEntries.clear();
            hourEntries.clear();
            populateEntries(response.body());
            accumulateTotals(response.body());
            updateHeader();
            refreshSections();
            setLoading(false);
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailure(Call<LaborCostReportResponse> call, Throwable t) {
            Logger.debug(t.toString());
            setLoading(false);
            ThreadUtil.runInBackground(() -> swipeRefreshLayout.setRefreshing(false));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This replaces the base onCreateView without calling it, so it sets recyclerView,
        // swipeRefreshLayout and the adapter itself. The layout's root is cast to
        // SwipeRefreshLayout, so it must be one.
        View view = inflater.inflate(R.layout.laborcost_report_fragment, container, false);

        // Initialize the RecyclerView
        recyclerView = view.findViewById(R.id.base_report_recycler_view);

        // Configure the SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout)view;
        swipeRefreshLayout.setOnRefreshListener(this);

        // Initialize the custom Adapter
        adapter = new ReportSectionAdapter(getActivity(), this);
        setAdapter(adapter);

        hourButton = view.findViewById(R.id.laborcost_report_hour);
        monthButton = view.findViewById(R.id.laborcost_report_month);
        timeUnitLabel = view.findViewById(R.id.laborcost_time_unit);

        hourButton.setOnClickListener(new GranularityClickListener(0));
        monthButton.setOnClickListener(new GranularityClickListener(1));

        // Only the hour button is styled here, matching the initial hourly granularity. The month
        // button keeps its layout styling until the first click.
        hourButton.setBackgroundColor(ThemeResources.getWhite());
        hourButton.setTextColor(ThemeResources.getTalnorioBlue());

        netRevenueAmount = view.findViewById(R.id.amount_net_revenue);
        netRevenueSubtext = view.findViewById(R.id.subtext_net_revenue);
        estimatedWagesAmount = view.findViewById(R.id.amount_estimated_wages);
        estimatedWagesSubtext = view.findViewById(R.id.subtext_estimated_wages);
        laborCostAmount = view.findViewById(R.id.amount_labor_cost);
        laborCostSubtext = view.findViewById(R.id.subtext_labor_cost);

        return view;
    }

    @Override
    public void loadData(boolean userInitiated) {

        // Appended to a date string to make a midnight date-time for the hourly range.
        final String dateTimeTo0 = " 00:00:00";

        // Only loads with userInitiated false turn the loading state on. Every path that handles a
        // reply or an error turns it off together with the swipe indicator.
        if (!userInitiated) {
            setLoading(true);
        }                    
        try {
            // Any exception from here on, including a parse failure of endDate, lands in the catch
            // below, and no request is sent.
            Date date = DateFormats.parseShortDate(endDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            Calendar prevCal = (Calendar)calendar.clone();
            String start = "";
            String end = "";
            // Hourly starts at midnight of the day before endDate. Calendar handles the borders,
            // so an endDate on the 1st of a month starts on the last day of the previous month.
            if (this.granularity == 2) {
                prevCal.add(Calendar.DAY_OF_MONTH, -1);
                int year = prevCal.get(Calendar.YEAR);
                int month = prevCal.get(Calendar.MONTH)+1;
                int day = prevCal.get(Calendar.DAY_OF_MONTH);
                // Builds a zero-padded month/day/year string. For example, month 3 and day 7 give
                // "03/07/" followed by the year.
                String dateStr = (month < 10 ? "0" : "") + month + "/" + (day < 10 ? "0" : "") + day + "/" + year;
                start = dateStr + dateTimeTo0;
                String currentDate = DateFormats.formatDate(Calendar.getInstance().getTime());
                String currentDateTime = DateFormats.getDateTimeFormat().format(Calendar.getInstance().getTime());
                // If the day before endDate is today, the range ends now. Otherwise it ends at
                // midnight starting endDate. The match only works when DateFormats.formatDate
                // produces the same zero-padded form as dateStr.
                if (dateStr.equals(currentDate)) {
                    end = currentDateTime;
                } else {
                    end = endDate + dateTimeTo0;
                }
            } else if (this.granularity == 1) {
                // Daily runs from the first day of endDate's month to endDate itself, with no time
                // part. For example, an endDate on the 17th starts on the 1st of that month.
                prevCal.set(Calendar.DAY_OF_MONTH, 1);
                int year = prevCal.get(Calendar.YEAR);
                int month = prevCal.get(Calendar.MONTH)+1;
                int day = prevCal.get(Calendar.DAY_OF_MONTH);
                String dateStr = (month < 10 ? "0" : "") + month + "/" + (day < 10 ? "0" : "") + day + "/" + year;
                start = dateStr;
                end = endDate;
            }
            // Captured so the callbacks can compare it with the field at reply time. If the user
            // switches granularity before the reply arrives, both success and failure replies are
            // ignored. The newer request's own reply then ends the loading state.
            final int requestedGranularity = this.granularity;
            ReportApi.getLaborCostReport(start, end, this.granularity, new Callback<LaborCostReportResponse>() {
                @Override
                public void onResponse(Call<LaborCostReportResponse> call, Response<LaborCostReportResponse> response) {
                    if (requestedGranularity == granularity) {
                        reportCallback.onResponse(call, response);
                    }
                }

                @Override
                public void onFailure(Call<LaborCostReportResponse> call, Throwable t) {
                    if (requestedGranularity == granularity) {
                        reportCallback.onFailure(call, t);
                    }
                }
            });
        } catch (Exception e) {
            Logger.debug(e.toString());
            setLoading(false);
            swipeRefreshLayout.setRefreshing(false);
        }          
    }

    /**
     * Keys are sorted in reverse string order, so the newest key comes first only if the keys sort
     * chronologically as strings. updateHeader treats index 0 as the latest hour or day. When
     * granularity is neither 1 nor 2, nothing is stored.
     */
    public void populateEntries(LaborCostReportResponse response) {
        Map<String,DailySummary> dailySummary = response.getSummaryData().getDailySummary();
        List<String> keys = new ArrayList<String>(dailySummary.keySet());
        Collections.sort(keys, Collections.<String>reverseOrder());
        for(String day : keys) {
            DailySummary daySummary = dailySummary.get(day);
            BigDecimal saleAmount = daySummary.getSaleAmount();
            BigDecimal totalWage = daySummary.getLaborCost().getTotalEstimatedWage();
            LaborCostEntry entry = new LaborCostEntry(day, saleAmount, totalWage, this.granularity);
            if (this.granularity == 2) {
                this.hourEntries.add(entry);
            } else if (this.granularity == 1) {
                this.dayEntries.add(entry);
            }
        }
    }

    /**
     * Walks the same reverse-sorted keys again and adds each one into totalEntry.
     */
    public void accumulateTotals(LaborCostReportResponse response) {

        HashMap<String, DailySummary> dailySummary = response.getSummaryData().getDailySummary();
        ArrayList<String> keys = new ArrayList<String>(dailySummary.keySet());
        Collections.sort(keys, Collections.<String>reverseOrder());
        for(String day : keys) {
            DailySummary daySummary = dailySummary.get(day);
            BigDecimal saleAmount = daySummary.getSaleAmount();
            BigDecimal totalWage = daySummary.getLaborCost().getTotalEstimatedWage();
            LaborCostEntry entry = new LaborCostEntry(day, saleAmount, totalWage, this.granularity);
            this.totalEntry.addEntry(entry);
        }

        // The guard skips BigDecimal.divide when there are no keys, which would divide by zero.
        // Totals and averages then keep their zero amounts, and no percentages are computed.
        if (keys.size() > 0) {
            final int count = keys.size();
            // The average is the total divided by the key count, to two decimals, rounding half
            // up. For example, 100.00 over 3 keys gives 33.33.
            this.averageEntry.setSaleAmount(this.totalEntry.getSaleAmount().divide(new BigDecimal(count), 2, RoundingMode.HALF_UP));
            this.averageEntry.setTotalEstimatedWage(this.totalEntry.getTotalEstimatedWage().divide(new BigDecimal(count), 2, RoundingMode.HALF_UP));
            // Percentages are computed last, after both amounts of each entry are set. The
            // average's percentage is therefore based on the averaged amounts.
            this.totalEntry.calculateLaborCost();
            this.averageEntry.calculateLaborCost();
        }
    }

    /**
     * Hourly mode shows the period totals, with the latest hour as subtext. Daily mode shows the
     * latest day, with the daily average as subtext. With no entries, a zero entry stands in for
     * the latest one.
     */
    public void updateHeader() {

        LaborCostEntry selectedEntry = new LaborCostEntry(BigDecimal.ZERO, BigDecimal.ZERO);
        if (this.granularity == 2) {
            String thisHour = " " + getString(R.string.LaborCost_ThisHour);
            // Index 0 is the newest key in populateEntries' reverse order.
            LaborCostEntry thisHourEntry = this.hourEntries.isEmpty() ? selectedEntry : this.hourEntries.get(0);
            netRevenueAmount.setText(CurrencyFormatter.formatCurrency(this.totalEntry.getSaleAmount()));
            netRevenueSubtext.setText(CurrencyFormatter.formatCurrency(thisHourEntry.getSaleAmount()) + thisHour);
            estimatedWagesAmount.setText(CurrencyFormatter.formatCurrency(this.totalEntry.getTotalEstimatedWage()));
            estimatedWagesSubtext.setText(CurrencyFormatter.formatCurrency(thisHourEntry.getTotalEstimatedWage()) + thisHour);
            laborCostAmount.setText(EmailValidator.formatPercentage(this.totalEntry.getLaborCostPercentage(), 2));
            laborCostSubtext.setText(EmailValidator.formatPercentage(thisHourEntry.getLaborCostPercentage(), 2) + thisHour);
        } else if (this.granularity == 1) {
            String dailyAverage = " " + getString(R.string.LaborCost_Avg);
            LaborCostEntry todayEntry = this.dayEntries.isEmpty() ? selectedEntry : this.dayEntries.get(0);
            netRevenueAmount.setText(CurrencyFormatter.formatCurrency(todayEntry.getSaleAmount()));
            netRevenueSubtext.setText(CurrencyFormatter.formatCurrency(this.averageEntry.getSaleAmount()) + dailyAverage);
            estimatedWagesAmount.setText(CurrencyFormatter.formatCurrency(todayEntry.getTotalEstimatedWage()));
            estimatedWagesSubtext.setText(CurrencyFormatter.formatCurrency(this.averageEntry.getTotalEstimatedWage()) + dailyAverage);
            laborCostAmount.setText(EmailValidator.formatPercentage(todayEntry.getLaborCostPercentage(), 2));
            laborCostSubtext.setText(EmailValidator.formatPercentage(this.averageEntry.getLaborCostPercentage(), 2) + dailyAverage);
        }
    }

    /**
     * Builds one section with an empty title, which the adapter shows without a header. Each entry
     * becomes one four-column row: label, sales, wages and labor cost percentage. The adapter's
     * sections are replaced with this list.
     */
    public void refreshSections() {
        ArrayList<ReportSectionData> items = new ArrayList<ReportSectionData>();
        ReportSectionData section = new ReportSectionData();
        section.setTitle("");

        ArrayList<LaborCostEntry> entries = new ArrayList<LaborCostEntry>();
        // The new empty list stays in place only when granularity is neither 2 nor 1, which leaves
        // the section with no rows.
        if (this.granularity == 2) {
            entries = this.hourEntries;
        } else if (this.granularity == 1) {
            entries = this.dayEntries;
        }

        for(LaborCostEntry entry : entries) {
            ReportItemData item = createItem(new String[] {
                entry.getFormattedDay(),
                CurrencyFormatter.formatCurrency(entry.getSaleAmount()),
                CurrencyFormatter.formatCurrency(entry.getTotalEstimatedWage()),
                EmailValidator.formatPercentage(entry.getLaborCostPercentage(), 2)
            }, 0, 0, 0, 0, "");

            section.addItem(item);
        }

        items.add(section);
        adapter.setSections(items);
    }

    @Override
    public void exportReport() {
        // Returns with no output when printing is disabled.
        if (!talnorio.getInstance().getPrinterManager().isPrintingEnabled()) {
            return;
        }

        ArrayList<LaborCostEntry> entries;
        LaborCostEntry entry;
        // Hourly prints the period totals with the hour rows. Every other value falls to the else
        // branch and prints the averages with the day rows.
        if (this.granularity == 2) {
            entries = this.hourEntries;
            entry = this.totalEntry;
        } else {
            entries = this.dayEntries;
            entry = this.averageEntry;
        }

        Context context = requireContext();
        ReceiptPrinter printer = ReceiptPrinter.createForDefaultPrinter(context);

        printer.printLaborCostReport(context, granularity, entry, entries);
    }
}
