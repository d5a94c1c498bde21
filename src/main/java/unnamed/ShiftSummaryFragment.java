/*
 * Fetches three reports for the chosen date range in parallel (receipts summary, revenue by order
 * type and voids) and, once all three have succeeded, turns them into a list of report summaries
 * and a list of display sections. refreshData clears the three loaded flags and starts the
 * requests. Each callback stores its response, sets its flag and calls onAllReportsLoaded, which
 * does nothing until every flag is set. The build puts a whole-range summary at position 0
 * followed by one summary per shift, picks the summary at shiftIndex, publishes its sections to
 * the adapter and the hosting view, and ends the refresh indicators shortly after. selectShift and
 * printReceipt later read the same reportSummaries list and shiftIndex, so they depend on a
 * completed build.
 */
package unnamed;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.util.Pair;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.report.ReportSectionData;
import com.talnorio.androidclient.model.report.ReportSummary;
import com.talnorio.androidclient.model.report.SummaryTotalsData;
import com.talnorio.androidclient.model.report.laborcostreport.TimePeriodSummary;
import com.talnorio.androidclient.model.report.receiptssummaryreport.CategoryReport;
import com.talnorio.androidclient.model.report.receiptssummaryreport.CategoryReportShift;
import com.talnorio.androidclient.model.report.receiptssummaryreport.CategorySummary;
import com.talnorio.androidclient.model.report.receiptssummaryreport.EmployeeReport;
import com.talnorio.androidclient.model.report.receiptssummaryreport.EmployeeReportShift;
import com.talnorio.androidclient.model.report.receiptssummaryreport.EmployeeSummaryData;
import com.talnorio.androidclient.model.report.receiptssummaryreport.IncludedReports;
import com.talnorio.androidclient.model.report.receiptssummaryreport.PaymentTypeData;
import com.talnorio.androidclient.model.report.receiptssummaryreport.ServiceChargeData;
import com.talnorio.androidclient.model.report.receiptssummaryreport.ServiceChargeReport;
import com.talnorio.androidclient.model.report.receiptssummaryreport.ShiftSummaryData;
import com.talnorio.androidclient.model.report.receiptssummaryreport.TagReport;
import com.talnorio.androidclient.model.report.receiptssummaryreport.TagSummary;
import com.talnorio.androidclient.model.report.receiptssummaryreport.TaxSummary;
import com.talnorio.androidclient.model.report.revenuebyordertypereport.Aggregated;
import com.talnorio.androidclient.model.report.revenuebyordertypereport.OrderTypeData;
import com.talnorio.androidclient.model.report.voidreport.VoidReportEntry;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * startDate is expected in the short date format. If it does not parse, today's shift is not
 * auto-selected after a refresh and the printed report label falls back to today's date.
 */
public class ShiftSummaryFragment extends BaseReportFragment{

    /* Data */
    private ReceiptsSummaryResponse receiptsSummaryReport;
    /**
     * Whole-range order-type breakdown. buildOrderTypeSection reads it directly, so every summary,
     * each shift included, shows the same order-type figures.
     */
    private RevenueByOrderTypeResponse revenueByOrderTypeReport;
    /**
     * Last successful void response; each build copies its search result into voidReportEntries.
     */
    private VoidReportResponse voidReport;
    /**
     * Replaced by a new list on each build rather than cleared, so a list already handed to
     * showSummaries keeps its old contents. Position 0 is the whole range and the later positions
     * are the shifts in reverse server order.
     */
    private ArrayList<ReportSummary> reportSummaries = new ArrayList<>();
    /**
     * Void entries for the whole range. The same list is attached to whichever summary is
     * selected, so the voids section does not change between shifts.
     */
    private List<VoidReportEntry> voidReportEntries = new ArrayList<>();

    // Is loaded
    private volatile boolean receiptsLoaded = false;
    /**
     * Set by the callbacks and read inside the synchronized onAllReportsLoaded. Being volatile, a
     * flag written in one callback is visible when another callback runs the check.
     */
    private volatile boolean revenueLoaded = false;
    private volatile boolean voidLoaded = false;

    /**
     * Position in reportSummaries of the summary being shown. 0 is the whole date range and
     * size()-1 is the server's shift 0. It is kept across refreshes unless the range starts today
     * or the new list is too short for it.
     */
    int shiftIndex = 0;
    
    /**
     * Implemented by the hosting view. When the delegate does not implement it, getSummaryView
     * returns null and publishing skips the view calls.
     */
    public interface ShiftSummaryView extends BaseFragment.FragmentDelegate {
        String getDateRangeText();
        /**
         * selectedIndex is a position in the summaries list, numbered the same way as shiftIndex.
         */
        void showSummaries(ArrayList<ReportSummary> summaries, int selectedIndex);
        /**
         * Always given the whole-range employee summaries, even when a single shift is selected.
         */
        void showEmployeeSummaries(ArrayList<EmployeeSummaryData> employeeSummaries);
    }

    /**
     * Returns null when there is no delegate holder, when it holds nothing, or when it holds a
     * type other than ShiftSummaryView.
     */
    public ShiftSummaryView getSummaryView() {
        return (delegate != null && delegate.get() instanceof ShiftSummaryView) ? (ShiftSummaryView) delegate.get() : null;
    }

    @Override
    public void refreshData(boolean silent) {
        // A silent refresh leaves the loading indicator as it is. The swipe indicator is still
        // cleared by finishRefresh once all three reports arrive.
        if (!silent)
            setLoading(true);

        // Clearing the receipts, revenue and void flags makes the build wait for these new responses.
        receiptsLoaded = false;
        revenueLoaded = false;
        voidLoaded = false;


        // The three requests run independently and may complete in any order, and only the last
        // successful one triggers the build. userId goes to the receipts and revenue reports but
        // not to the void report.
        ReportApi.getReceiptsSummaryReport(startDate, endDate, userId,receiptsSummaryCallback);
        ReportApi.getRevenueByOrderTypeReport(startDate, endDate, userId, revenueByOrderTypeCallback);
        ReportApi.getVoidReport(startDate, endDate, voidReportCallback);

    }

    /**
     * Logs and hides the loading indicator only; the swipe indicator is left running. The failed
     * report's flag stays false, so no build happens in this refresh and a later refreshData is
     * needed.
     */
    private void showError(Throwable e) {
        Logger.debug(e.toString());
        setLoading(false);
    }

    /**
     * 所有报表加载完成后构建 ShiftSummary，回调 {@link #publishSummary}， {@link #finishRefresh}
     */
    private synchronized void onAllReportsLoaded() {
        // Runs once per callback, on the callbacks' pool threads, one at a time (they share the
        // short date format). Responses that arrive before all three are loaded fall through
        // without doing anything.
        if (revenueLoaded && receiptsLoaded && voidLoaded) {
            // Replaces reportSummaries. The whole-range entry is always at position 0, so the list
            // is never empty and size()-1 is never negative.
            buildShiftSummaries();
            try {
                // Parsed with the same short format the dates are held in. When the range starts
                // today the last position is chosen, overriding the previous selection; for
                // example, with three shifts the list has four entries and shiftIndex becomes 3.
                Date storeDate = DateFormats.getShortDateFormat().parse(startDate);
                if (DateFormats.isSameDay(storeDate, new Date()))
                    shiftIndex = reportSummaries.size()-1;

            } catch (ParseException e) {
                // A start date that does not parse only skips the today check. The previous
                // shiftIndex is kept and clamped below.
                Logger.debugThrowable(e);
            }
            // Clamps a selection left over from a longer list. For example, index 5 after a
            // refresh that returns two shifts (three entries) becomes 2.
            if (shiftIndex >= reportSummaries.size())
                shiftIndex = reportSummaries.size()-1;
            ReportSummary defaultReportSummary = reportSummaries.get(shiftIndex);
            // Void entries are attached only to the summary being shown, and selectShift does the
            // same when switching.
            defaultReportSummary.setVoidReportEntries(voidReportEntries);
            // 构建list
            // Sections are built from the summary at shiftIndex where they are published, on the
            // main thread, and only while the fragment is attached: their strings need its context.
            ThreadUtil.runInBackground(() -> {
                // defaultReportSummary is captured before the task runs, so a later rebuild does
                // not change what this task publishes. If the fragment has been detached by then,
                // nothing is published.
                if (isAdded()) publishSummary(buildSections(defaultReportSummary));
            });

            // Ends the swipe and loading indicators 250 ms after the build is queued. This delay
            // is not tied to when publishSummary actually runs.
            ThreadUtil.runDelayed(this::finishRefresh, 250L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Shows the employee list and the summary chooser, then hands the sections to the adapter. The
     * view calls are skipped when no ShiftSummaryView is attached, but the adapter is updated
     * either way.
     */
    private void publishSummary(ArrayList<ReportSectionData> sections) {
        ShiftSummaryView view = getSummaryView();
        if (view != null) {
            // Employee summaries come from the whole-range receipts report, not from the summary
            // the sections were built from.
            IncludedReports includedReports = receiptsSummaryReport.getSummaryData().getIncludedReports();
            ArrayList<EmployeeSummaryData> employeeSummaries = includedReports.getEmployeeReport().getEmployeeSummary();
            view.showEmployeeSummaries(employeeSummaries);

            view.showSummaries(reportSummaries, shiftIndex);
        }

        adapter.setSections(sections);
    }
    /**
     * Scheduled by onAllReportsLoaded. Unlike showError, it also stops the swipe-refresh
     * indicator.
     */
    private void finishRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        setLoading(false);
    }

    /**
     * Builds a fresh list and assigns it at the end, so readers of reportSummaries never see a
     * half-filled list. The category, employee and tag shift lists are indexed by the same i as
     * the shift list, so each must have at least as many entries.
     */
    private void buildShiftSummaries() {
        ArrayList<ReportSummary> reportSummaries = new ArrayList<>();

        // The shift list drives the loop. The included reports supply both the per-shift employee,
        // category and tag data and the whole-range versions used at position 0.
        ArrayList<ShiftSummaryData> shiftSummaries = receiptsSummaryReport.getSummaryData().getShifts();
        IncludedReports includedReports = receiptsSummaryReport.getSummaryData().getIncludedReports();

        // Refreshed on every build, so voidReportEntries always matches the current void response.
        voidReportEntries = voidReport.getSearchResult();

        ArrayList<CategoryReportShift> categoryReportShifts = includedReports.getCategoryReport().getShifts();
        ArrayList<EmployeeReportShift> employeeReportShifts = includedReports.getEmployeeReport().getShifts();
        ArrayList<TagReport> tagReportShifts = includedReports.getTagReport().getShifts();


        // Walks the server shifts from last to first, so after the range summary is inserted the
        // server's last shift sits at position 1. For example, shifts 0, 1, 2 end up as [range, 2,
        // 1, 0].
        for (int i = shiftSummaries.size() - 1; i >= 0; i--) {
            ReportSummary summary = new ReportSummary();
            // Keeps the server index, which differs from the list position: with n shifts,
            // position p holds server shift n - p (n = 3, p = 1 gives shift 2).
            summary.setShiftIndex(i);
            summary.setShiftInfo(shiftSummaries.get(i).getShiftInfo()); // 设置基本 shift 信息
            summary.setSummaryReport(shiftSummaries.get(i).getRangeSummary());
            // Per-shift employee and category data are converted into the same report types the
            // whole-range summary uses, so buildSections handles both alike.
            summary.setEmployeeReport(employeeReportShifts.get(i).convertToEmployeeReport()); // employee
            summary.setCategoryReport(categoryReportShifts.get(i).convertToCategoryReport()); // category
            // No service charge report is set on shift summaries, unlike the whole-range summary
            // below.
            summary.setTagReport(tagReportShifts.get(i)); // tag


            reportSummaries.add(summary);
        }

        // The whole-range summary gets no shift index or shift info. It is the only summary given
        // the service charge report.
        ReportSummary summary = new ReportSummary();
        summary.setSummaryReport(receiptsSummaryReport.getSummaryData().getRangeSummary());
        summary.setEmployeeReport(includedReports.getEmployeeReport());
        summary.setCategoryReport(includedReports.getCategoryReport());
        summary.setServiceChargeReport(includedReports.getServiceChargeReport());

        summary.setTagReport(includedReports.getTagReport());
        // Inserted at the front after the loop, which moves every per-shift entry up by one.
        reportSummaries.add(0, summary);

        this.reportSummaries = reportSummaries;
        Logger.debug("shift size: " + this.reportSummaries.size());
    }

    /**
     * 切换当前显示的 summary（按 index）
     */
    public void selectShift(int shiftIndex) {
        // Only the upper bound is checked. An index past the end, including any index before the
        // first build when the list is empty, logs a warning and leaves the selection and sections
        // unchanged.
        final int nShift = reportSummaries.size();
        if (nShift <= shiftIndex) {
            Logger.warn("Shift index will cause indexOfBounds- index:" + shiftIndex + " ,shift.size:" + nShift);
            return;
        }

        this.shiftIndex = shiftIndex;
        ReportSummary reportSummary = reportSummaries.get(shiftIndex);
        reportSummary.setVoidReportEntries(voidReportEntries);
        // Sections are built on the calling thread here, unlike after a refresh. The getString
        // calls inside need the fragment to be attached.
        ArrayList<ReportSectionData> sections = buildSections(reportSummary);
        adapter.setSections(sections);
    }

    /**
     * Returns the live list, not a copy, and the next build replaces it.
     */
    public ArrayList<ReportSummary> getShiftSummaries(){
        return reportSummaries;
    }

    /**
     * Builds the sections in display order: totals, voids, taxes, payment types, card types, order
     * types, the three employee sections, categories, service charges and tags. The result is a
     * new list on each call.
     */
    public ArrayList<ReportSectionData> buildSections(ReportSummary summary) {
        ArrayList<ReportSectionData> sections = new ArrayList<>();

        // Totals, taxes, payment and card sections read this one TimePeriodSummary. Order types,
        // guests and voids come from data shared by every summary.
        TimePeriodSummary summaryReport = summary.getSummaryReport();
        // The totals section uses only the all-types totals, while the tax, payment and card
        // sections take the whole TimePeriodSummary.
        sections.add(buildTotalsSection(summaryReport.getAll()));

        // voids only for Starter tier and above
        if (talnorio.getInstance().getAppComponent().getMerchantData().minimumTierLevel(MerchantData.TierType.Starter))
            sections.add(buildVoidsSection(summary.getVoidReportEntries()));

        sections.add(buildTaxSection(summaryReport));

        sections.add(buildPaymentTypeSection(summaryReport));
        sections.add(buildCardTypeSection(summaryReport));

        // Takes no argument because it reads the whole-range revenue report.
        sections.add(buildOrderTypeSection());

        //Add employee related tiles if this feature is enabled
        if(talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("EMPLOYEES")){

            // Updates tip values on the employee report before the tips section reads them. The
            // other two employee sections are built from the same, now updated, report.
            summary.getEmployeeReport().updateEmployeeTipValues();

            sections.add(buildReceiptsByEmployeeSection(summary.getEmployeeReport()));
            sections.add(buildTipsByEmployeeSection(summary.getEmployeeReport()));
            sections.add(buildPaymentsByEmployeeSection(summary.getEmployeeReport()));
        }

        sections.add(buildCategorySection(summary.getCategoryReport()));
        sections.add(buildServiceChargeSection(summary.getServiceChargeReport()));
        sections.add(buildTagSection(summary.getTagReport()));


        return sections;
    }

    /**
     * Builds label and value rows for the totals. The EU region shows gross revenue, discounts,
     * loyalty and refunds including tax; every other region shows them without tax.
     */
    private ReportSectionData buildTotalsSection(SummaryTotalsData totalData) {
        ReportSectionData reportSectionData = new ReportSectionData();
        reportSectionData.setTitle(getString(R.string.SUM_Totals));

        Long guests = 0L;
        // Guests come from the whole-range employee report's employee total, whichever summary
        // totalData belongs to. They stay 0 when that total is null.
        EmployeeReport employeeReport = receiptsSummaryReport.getSummaryData().getIncludedReports().getEmployeeReport();
        if (employeeReport.getEmployeeTotal() != null) {
            guests = employeeReport.getEmployeeTotal().getOrderSummary().getSale().getNumberOfGuests();
        }
        reportSectionData.addItem(createRow(getString(R.string.SUM_Guests), guests.toString()));

        Long receipts = totalData.getReceipts();
        reportSectionData.addItem(createRow(getString(R.string.SUM_Receipts), receipts.toString()));

        // Rounded to two decimals, half up. For example, 7 guests over 3 receipts gives 2.333...,
        // shown as 2.33; with 0 receipts the division is skipped and 0.00 is kept.
        String guestsPerReceipt = "0.00";
        if (receipts.intValue() != 0)
            guestsPerReceipt = BigDecimal.valueOf(guests.longValue()).divide(BigDecimal.valueOf(receipts.longValue()), 2, RoundingMode.HALF_UP).toPlainString();

        reportSectionData.addItem(createRow(getString(R.string.SUM_GuestsPerReceipt), guestsPerReceipt));
        BigDecimal grossRevenue;
        // Only the four figures in these branches differ by region. Store credit, net revenue and
        // every row after them are the same in both.
        if(AppData.getRegion() == AppData.Region.EU){
            grossRevenue = totalData.getGrossRevenueIncludingTax();

            // Gross revenue, net revenue and total collected use createItem with flags 0,1,0,0,
            // the pattern used for the totals rows in the other sections, setting them apart from
            // the plain createRow rows.
            reportSectionData.addItem(createItem(new String[]{getString(R.string.SUM_GrossRevenue), CurrencyFormatter.formatCurrency(grossRevenue)}, 0, 1, 0, 0, ""));

            BigDecimal discount = totalData.getDiscountIncludingTax();
            reportSectionData.addItem(createRow(getString(R.string.SUM_Discounts),
                    CurrencyFormatter.formatCurrency(discount)));

            BigDecimal loyalty = totalData.getLoyaltyIncludingTax();
            reportSectionData.addItem(createRow(getString(R.string.SUM_Loyalty), CurrencyFormatter.formatCurrency(loyalty)));

            // abs() is applied before the parentheses, so a refund shows as a bracketed positive
            // amount whatever sign the server sends.
            String refundEu = StringWrapKt.wrapParenthesis(CurrencyFormatter.formatCurrency(totalData.getRefundAmountIncludingTax().abs()));
            reportSectionData.addItem(createRow(getString(R.string.SUM_Refunds), refundEu));

        }else{
            grossRevenue = totalData.getGrossRevenue();

            // gross revenue
            reportSectionData.addItem(createItem(new String[]{getString(R.string.SUM_GrossRevenue), CurrencyFormatter.formatCurrency(grossRevenue)}, 0, 1, 0, 0, ""));

            BigDecimal discount = totalData.getDiscount();
            reportSectionData.addItem(createRow(getString(R.string.SUM_Discounts),
                    CurrencyFormatter.formatCurrency(discount)));

            BigDecimal loyalty = totalData.getLoyalty();
            reportSectionData.addItem(createRow(getString(R.string.SUM_Loyalty), CurrencyFormatter.formatCurrency(loyalty)));

            String refund = StringWrapKt.wrapParenthesis(CurrencyFormatter.formatCurrency(totalData.getRefundAmount().abs()));
            reportSectionData.addItem(createRow(getString(R.string.SUM_Refunds), refund));
        }

        // Shown in the same bracketed positive form as refunds.
        String storeCreditIssued = StringWrapKt.wrapParenthesis(CurrencyFormatter.formatCurrency(totalData.getStoreCreditGranted().abs()));
        reportSectionData.addItem(createRow(getString(R.string.SUM_StoreCreditIssued), storeCreditIssued));

        BigDecimal netRevenue = totalData.getNetRevenue();
        reportSectionData.addItem(createItem(new String[]{getString(R.string.SUM_NetRevenue), CurrencyFormatter.formatCurrency(netRevenue)}, 0, 1, 0, 0, ""));

        BigDecimal gratuity = totalData.getGratuity();
        reportSectionData.addItem(createRow(getString(R.string.SUM_ServiceCharges), CurrencyFormatter.formatCurrency(gratuity)));

        BigDecimal tax = totalData.getTax();
        reportSectionData.addItem(createRow(getString(R.string.SUM_Tax), CurrencyFormatter.formatCurrency(tax)));

        BigDecimal tip = totalData.getTip();
        reportSectionData.addItem(createRow(getString(R.string.SUM_Tip), CurrencyFormatter.formatCurrency(tip)));

        // The gift card revenue row is added only for Starter tier and above, the same check that
        // gates the voids section.
        if (talnorio.getInstance().getAppComponent().getMerchantData().minimumTierLevel(MerchantData.TierType.Starter)) {
            BigDecimal giftCardRevenueCollected = totalData.getNetGiftCardsRevenue();
            reportSectionData.addItem(createRow(getString(R.string.SUM_GiftCards0), CurrencyFormatter.formatCurrency(giftCardRevenueCollected)));
        }

        BigDecimal totalCollected = totalData.getTotalCollected();
        reportSectionData.addItem(createItem(new String[]{getString(R.string.SUM_Totals), CurrencyFormatter.formatCurrency(totalCollected)}, 0, 1, 0, 0, ""));

        BigDecimal amountDue = totalData.getStoreCreditBalance();
        reportSectionData.addItem(createRow(getString(R.string.SUM_RemainingStoreCreditBalance),
                CurrencyFormatter.formatCurrency(amountDue)));

        return reportSectionData;
    }

    /**
     * Groups void entries by the name of the user who created them, with a count and an amount per
     * user and a totals row. Rows come out in HashMap iteration order, which is not sorted by
     * name.
     */
    private ReportSectionData buildVoidsSection(List<VoidReportEntry> voidReportEntries) {
        String[] title = {getString(R.string.Employee), getString(R.string.Voids), getString(R.string.SUM_Total)};
        ReportSectionData reportSectionData = new ReportSectionData();
        reportSectionData.setTitle(getString(R.string.Voids));
        // Column titles row, built with flags 1,0,0,0 like every header row in this class.
        reportSectionData.addItem(createItem(title, 1, 0, 0, 0, ""));

        String createdUserName;
        Pair<BigDecimal, BigDecimal> voidInfo;
        Map<String, Pair<BigDecimal, BigDecimal>> employeeVoidsMap = new HashMap<>();
        for (VoidReportEntry voidReportEntry : voidReportEntries) {
            createdUserName = voidReportEntry.getCreatedUserName();
            voidInfo = employeeVoidsMap.get(createdUserName);

            // Looks up the running pair for this user and stores the new pair; accumulateVoid
            // starts from zero on the first entry. For example, entries by the same user with 2
            // and 1 refund-history details and subtotals 5.00 and 3.00 end as count 3, amount
            // 8.00.
            voidInfo = accumulateVoid(voidReportEntry, voidInfo);
            employeeVoidsMap.put(createdUserName, voidInfo);
        }


        for (String key : employeeVoidsMap.keySet()) {
            voidInfo = employeeVoidsMap.get(key);
            // A row is added only when both parts of the pair are present.
            if (voidInfo != null && voidInfo.first != null && voidInfo.second != null) {
                reportSectionData.addItem(createRow(key, voidInfo.first.toString(),
                        CurrencyFormatter.formatCurrency(voidInfo.second)));

            }
        }

        // Totals are summed in a second pass over the map rather than while grouping.
        BigDecimal voidCountTotal = BigDecimal.ZERO;
        BigDecimal voidTotalAmount = BigDecimal.ZERO;
        for (String key : employeeVoidsMap.keySet()) {
            voidInfo = employeeVoidsMap.get(key);
            voidCountTotal = voidCountTotal.add(voidInfo.first);
            voidTotalAmount = voidTotalAmount.add(voidInfo.second);
        }
        // With no void entries, the section is just the header and a totals row of 0 and a zero
        // amount.
        reportSectionData.addItem(createItem(
                new String[]{getString(R.string.SUM_Total), voidCountTotal.toString(), CurrencyFormatter.formatCurrency(voidTotalAmount)},
                0, 1, 0, 0, ""
        ));
        return reportSectionData;
    }

    /**
     * Returns a new pair instead of changing accValue. The count grows by the number of
     * refund-history details on the entry, not by one per entry.
     */
    private Pair<BigDecimal, BigDecimal> accumulateVoid(VoidReportEntry entry, Pair<BigDecimal, BigDecimal> accValue) {
        BigDecimal voidCount = BigDecimal.ZERO; // 计算总数
        BigDecimal voidAmount = BigDecimal.ZERO; // 计算总出入

        if (accValue != null) {
            voidCount = accValue.first;
            voidAmount = accValue.second;
        }

        voidCount = voidCount.add(BigDecimal.valueOf(entry.getRefundHistoryDetails().size()));
        voidAmount = voidAmount.add(entry.getRefundSubTotal());

        return new Pair<>(voidCount, voidAmount);
    }

    /**
     * TimePeriodSummary -所有类型总和
     */
    private ReportSectionData buildTaxSection(TimePeriodSummary timePeriodSummary) {
        // Shows taxable and non-taxable revenue, then one row per tax name with sale tax and
        // taxable revenue each net of refunds. Tax names are taken in the order getTaxNames
        // returns them.
        ReportSectionData reportSectionData = new ReportSectionData();
        reportSectionData.setTitle(getString(R.string.SUM_Taxes)); // section名称

        SummaryTotalsData allCategoryData = timePeriodSummary.getAll(); // Totals
        BigDecimal taxableRevenue = allCategoryData.getTaxableRevenue();
        reportSectionData.addItem(createRow(getString(R.string.SUM_TaxableRevenue),
                CurrencyFormatter.formatCurrency(taxableRevenue)));

        BigDecimal nontaxableRevenue = allCategoryData.getNoneTaxableRevenue();
        reportSectionData.addItem(createRow(getString(R.string.SUM_NonTaxableRevenue),
                CurrencyFormatter.formatCurrency(nontaxableRevenue)));

        reportSectionData.addItem(createItem(
                new String[]{getString(R.string.SUM_TaxName), getString(R.string.SUM_TaxAmount), getString(R.string.SUM_TaxableRevenue)},
                1, 0, 0, 0, ""));

        // Sale and refund amounts are kept in separate maps keyed by tax name, for both tax and
        // taxable revenue.
        TaxSummary taxSummary = timePeriodSummary.getTaxSummary();
        ArrayList<String> taxNames = taxSummary.getTaxNames(); // tax详细信息
        HashMap<String, BigDecimal> taxMap = taxSummary.getMultiTaxSummary().getSale();
        HashMap<String, BigDecimal> taxableRevenueMap = taxSummary.getMultiTaxableRevenue().getSale(); // sales data

        HashMap<String, BigDecimal> refundTaxMap = taxSummary.getMultiTaxSummary().getRefund();
        HashMap<String, BigDecimal> refundTaxableRevenueMap = taxSummary.getMultiTaxableRevenue().getRefund(); // refund data
        // A tax name missing from either the sale tax map or the sale taxable-revenue map gets no
        // row, even if it has refund amounts.
        for (String taxName : taxNames) {
            if (!taxMap.containsKey(taxName) || !taxableRevenueMap.containsKey(taxName)) {
                continue;
            }
            boolean hasRefundTax = refundTaxMap.containsKey(taxName);
            // A null sale value counts as zero, and a refund value is subtracted only when
            // present. For example, sale tax 10.00 and refund tax 2.00 show as 8.00.
            BigDecimal taxValue = taxMap.get(taxName);
            if (taxValue == null) taxValue = BigDecimal.ZERO;
            BigDecimal refundTaxValue = refundTaxMap.get(taxName);
            if (hasRefundTax && refundTaxValue != null)
                taxValue = taxValue.subtract(refundTaxValue);

            boolean hasTaxableRevenue = taxableRevenueMap.containsKey(taxName);
            BigDecimal taxableRevenue1 = taxableRevenueMap.get(taxName);
            if (taxableRevenue1 == null) taxableRevenue1 = BigDecimal.ZERO;
            // A null refund taxable-revenue map is treated as having no refund for this tax.
            BigDecimal refundTaxableRevenue = refundTaxableRevenueMap != null ? refundTaxableRevenueMap.get(taxName) : null;
            if (hasTaxableRevenue && refundTaxableRevenue != null)
                taxableRevenue1 = taxableRevenue1.subtract(refundTaxableRevenue);


            // Columns follow the header: tax name, net tax, net taxable revenue.
            reportSectionData.addItem(createRow(taxName, CurrencyFormatter.formatCurrency(taxValue), CurrencyFormatter.formatCurrency(taxableRevenue1)));
        }

        return reportSectionData;
    }

    /**
     * One row per payment type, an optional cash-rounding row and a totals row. Every row has six
     * columns matching the header: type, sales transactions, sales amount, refund transactions,
     * bracketed refund amount and total collected.
     */
    private ReportSectionData buildPaymentTypeSection(TimePeriodSummary timePeriodSummary) {
        ReportSectionData reportSectionData = new ReportSectionData();
        reportSectionData.setTitle(getString(R.string.SUM_SplitByPaymentType));

        reportSectionData.addItem(createItem(
                new String[]{
                        getString(R.string.SUM_Type),
                        getString(R.string.SUM_Transactions),
                        getString(R.string.SUM_TotalCollected),
                        getString(R.string.SUM_Refunds),
                        getString(R.string.SUM_RefundTotal),
                        getString(R.string.SUM_NetCollected)},
                1, 0, 0, 0, ""));

        // Each payment type is read once and reused for both its row and the totals.
        PaymentTypeData cashData = timePeriodSummary.getCash();
        PaymentTypeData cardData = timePeriodSummary.getCard();
        PaymentTypeData checkData = timePeriodSummary.getCheck();
        PaymentTypeData giftData = timePeriodSummary.getGift();
        PaymentTypeData storeCreditData = timePeriodSummary.getStoreCredit();
        PaymentTypeData remainingData = timePeriodSummary.getOther();

        addPaymentRow(getString(R.string.SUM_Cash), reportSectionData, cashData);
        String currency = talnorio.getInstance().getAppComponent().getMerchantData().currentStore().getCurrency();
        // For any store currency other than USD, a cash-rounding row follows cash. It reuses
        // cash's sales transaction count, zeroes the refund and sales columns, and shows the cash
        // sales rounding amount as its total collected.
        if (!currency.equals("USD")) {
            PaymentTypeData cashRoundingData = new PaymentTypeData();
            cashRoundingData.setSalesTransactions(timePeriodSummary.getCash().getSalesTransactions());
            cashRoundingData.setRefundTransactions(0L);
            cashRoundingData.setSalesAmount(BigDecimal.ZERO);
            cashRoundingData.setRefundAmount(BigDecimal.ZERO);
            cashRoundingData.setTotalCollected(timePeriodSummary.getCash().getSalesRoundingAmount());
            cashRoundingData.setType(getString(R.string.CashRounding));

            addPaymentRow(getString(R.string.CashRounding), reportSectionData, cashRoundingData);
        }

        addPaymentRow(getString(R.string.SUM_Card), reportSectionData, cardData);
        addPaymentRow(getString(R.string.SUM_Check), reportSectionData, checkData);
        addPaymentRow(getString(R.string.SUM_GiftCard), reportSectionData, giftData);
        addPaymentRow(getString(R.string.SUM_StoreCredit), reportSectionData, storeCreditData);
        addPaymentRow(getString(R.string.SUM_Other), reportSectionData, remainingData);

        // The totals sum only the six payment types. The cash-rounding row is not included, so its
        // amount does not appear in this section's totals.
        long salesTransactionTotal = cashData.getSalesTransactions() + cardData.getSalesTransactions()
                + checkData.getSalesTransactions() + giftData.getSalesTransactions()
                + storeCreditData.getSalesTransactions() + remainingData.getSalesTransactions();
        BigDecimal salesTotal = BigDecimalKt.sum(new BigDecimal[]{cashData.getSalesAmount(), cardData.getSalesAmount(), checkData.getSalesAmount(),
                giftData.getSalesAmount(), storeCreditData.getSalesAmount(), remainingData.getSalesAmount()});

        long refundTransactionTotal = cashData.getRefundTransactions() + cardData.getRefundTransactions() +
                checkData.getRefundTransactions() + giftData.getRefundTransactions() +
                storeCreditData.getRefundTransactions() + remainingData.getRefundTransactions();
        BigDecimal refundTotal = BigDecimalKt.sum(new BigDecimal[]{cashData.getRefundAmount(), cardData.getRefundAmount(), checkData.getRefundAmount(),
                giftData.getRefundAmount(), storeCreditData.getRefundAmount(), remainingData.getRefundAmount()});

        BigDecimal totalCollected = BigDecimalKt.sum(new BigDecimal[]{cashData.getTotalCollected(), cardData.getTotalCollected(), checkData.getTotalCollected(),
                giftData.getTotalCollected(), storeCreditData.getTotalCollected(), remainingData.getTotalCollected()});
        // The refund total is bracketed as summed, without abs(), unlike the refunds in the totals
        // section.
        String refundTotalText = StringWrapKt.wrapParenthesis(CurrencyFormatter.formatCurrency(refundTotal));
        reportSectionData.addItem(createItem(new String[]{getString(R.string.SUM_Total),
                        Long.toString(salesTransactionTotal),
                        CurrencyFormatter.formatCurrency(salesTotal),
                        Long.toString(refundTransactionTotal),
                        refundTotalText,
                        CurrencyFormatter.formatCurrency(totalCollected)},
                0, 1, 0, 0, ""));

        return reportSectionData;
    }

    /**
     * Writes one six-column row. The refund amount is bracketed without changing its sign.
     */
    private void addPaymentRow(String title, ReportSectionData reportSectionData, PaymentTypeData paymentData) {
        reportSectionData.addItem(createRow(title,
                paymentData.getSalesTransactions().toString(),
                CurrencyFormatter.formatCurrency(paymentData.getSalesAmount()),
                paymentData.getRefundTransactions().toString(),
                StringWrapKt.wrapParenthesis(CurrencyFormatter.formatCurrency(paymentData.getRefundAmount())),
                CurrencyFormatter.formatCurrency(paymentData.getTotalCollected())));
    }

    /**
     * Same layout as the payment type section, with one row per card brand plus a remaining-card
     * row and no rounding row.
     */
    private ReportSectionData buildCardTypeSection(TimePeriodSummary timePeriodSummary) {
        ReportSectionData reportSectionData = new ReportSectionData();
        reportSectionData.setTitle(getString(R.string.SUM_SplitByCardType)); // 卡信息统计

        reportSectionData.addItem(createItem(
                new String[]{getString(R.string.SUM_Type),
                        getString(R.string.SUM_Transactions),
                        getString(R.string.SUM_TotalCollected),
                        getString(R.string.SUM_Refunds),
                        getString(R.string.SUM_RefundTotal),
                        getString(R.string.SUM_NetCollected)},
                1, 0, 0, 0, ""));

        PaymentTypeData amexData = timePeriodSummary.getAmex();
        PaymentTypeData discoverData = timePeriodSummary.getDiscover();
        PaymentTypeData masterCardData = timePeriodSummary.getMastercard();
        PaymentTypeData visaData = timePeriodSummary.getVisa();
        PaymentTypeData remainingData = timePeriodSummary.getOtherCard();

        addPaymentRow(getString(R.string.SUM_Amex), reportSectionData, amexData);
        addPaymentRow(getString(R.string.SUM_Discover), reportSectionData, discoverData);
        addPaymentRow(getString(R.string.SUM_MasterCard), reportSectionData, masterCardData);
        addPaymentRow(getString(R.string.SUM_Visa), reportSectionData, visaData);
        addPaymentRow(getString(R.string.SUM_OtherCardTypes), reportSectionData, remainingData);

        // Totals cover the five card rows only.
        long salesTransactionTotal = amexData.getSalesTransactions() + discoverData.getSalesTransactions() +
                masterCardData.getSalesTransactions() + visaData.getSalesTransactions()
                + remainingData.getSalesTransactions();
        BigDecimal salesTotal = BigDecimalKt.sum(new BigDecimal[]{amexData.getSalesAmount(), discoverData.getSalesAmount(),
                masterCardData.getSalesAmount(), visaData.getSalesAmount(), remainingData.getSalesAmount()});

        // refund totals
        long refundTransactionTotal = amexData.getRefundTransactions() + discoverData.getRefundTransactions() +
                masterCardData.getRefundTransactions() + visaData.getRefundTransactions() +
                remainingData.getRefundTransactions();
        BigDecimal refundTotal = BigDecimalKt.sum(new BigDecimal[]{amexData.getRefundAmount(), discoverData.getRefundAmount(), masterCardData.getRefundAmount(),
                visaData.getRefundAmount(), remainingData.getRefundAmount()});


        BigDecimal totalCollected = BigDecimalKt.sum(new BigDecimal[]{amexData.getTotalCollected(), discoverData.getTotalCollected(),
                masterCardData.getTotalCollected(), visaData.getTotalCollected(), remainingData.getTotalCollected()});
        String refundTotalText = StringWrapKt.wrapParenthesis(CurrencyFormatter.formatCurrency(refundTotal));
        reportSectionData.addItem(createItem(new String[]{getString(R.string.SUM_Total),
                        Long.toString(salesTransactionTotal),
                        CurrencyFormatter.formatCurrency(salesTotal),
                        Long.toString(refundTransactionTotal),
                        refundTotalText,
                        CurrencyFormatter.formatCurrency(totalCollected)},
                0, 1, 0, 0, ""));

        return reportSectionData;
    }

    /**
     * Builds rows per order type from the whole-range revenue report, so the result does not
     * depend on the selected summary. Each row shows net revenue, total collected, receipts and
     * guests from the regular figures, followed by a totals row.
     */
    private ReportSectionData buildOrderTypeSection() {
        ReportSectionData reportSectionData = new ReportSectionData();
        reportSectionData.setTitle(getString(R.string.SUM_RevenueByOrderType));

        reportSectionData.addItem(createItem(
                new String[]{getString(R.string.SUM_OrderType),
                        getString(R.string.SUM_NetRevenue),
                        getString(R.string.SUM_TotalCollected),
                        getString(R.string.SUM_Receipts),
                        getString(R.string.SUM_Guests)},
                1, 0, 0, 0, ""));

        HashMap<String, Aggregated> aggregationMap = revenueByOrderTypeReport.getSummaryData().getRangeSummary().getNetSummary().getAggregated();

        BigDecimal totalNetRevenue = BigDecimal.ZERO;
        BigDecimal totalCollected = BigDecimal.ZERO;
        Long totalReceipts = 0L;
        Long totalNumberOfGuests = 0L;

        // HashMap iteration order decides the row order.
        for (Map.Entry<String, Aggregated> entry : aggregationMap.entrySet()) {
            Aggregated aggregated = entry.getValue();
            OrderTypeData orderTypeData = aggregated.getRegular();
            // The Invoice order type gets no row and is left out of the totals.
            if (aggregated.getReportOrderType().equals("Invoice"))
                continue;
            reportSectionData.addItem(createRow(
                    aggregated.getReportOrderType(),
                    CurrencyFormatter.formatCurrency(orderTypeData.getNetRevenue()),
                    CurrencyFormatter.formatCurrency(orderTypeData.getTotalCollected()),
                    orderTypeData.getReceipts().toString(),
                    orderTypeData.getNumberOfGuests().toString()
            ));

            totalNetRevenue = totalNetRevenue.add(orderTypeData.getNetRevenue());
            totalCollected = totalCollected.add(orderTypeData.getTotalCollected());
            totalReceipts = totalReceipts + orderTypeData.getReceipts();
            totalNumberOfGuests = totalNumberOfGuests + orderTypeData.getNumberOfGuests();
        }

        reportSectionData.addItem(createItem(
                new String[]{getString(R.string.SUM_Total),
                        CurrencyFormatter.formatCurrency(totalNetRevenue),
                        CurrencyFormatter.formatCurrency(totalCollected),
                        totalReceipts.toString(),
                        totalNumberOfGuests.toString()},
                0, 1, 0, 0, ""));

        return reportSectionData;
    }

    /**
     * One row per employee with receipts and net revenue from that employee's all-types totals,
     * then a totals row. Rows follow the order of getEmployeeSummary.
     */
    private ReportSectionData buildReceiptsByEmployeeSection(EmployeeReport employeeReport) {
        ReportSectionData reportSectionData = new ReportSectionData();
        reportSectionData.setTitle(getString(R.string.SUM_ReceiptsByEmployee));

        reportSectionData.addItem(createItem(
                new String[]{getString(R.string.Employee),
                        getString(R.string.SUM_Receipts),
                        getString(R.string.SUM_NetRevenue)},
                1, 0, 0, 0, ""
        ));

        // 总的收据详细信息
        Long totalReceipts = 0L;
        BigDecimal totalNetRevenue = BigDecimal.ZERO;

        for (EmployeeSummaryData employeeSummary : employeeReport.getEmployeeSummary()) {
            String name = employeeSummary.getExtraInfo().getEmployeeName();

            SummaryTotalsData totalData = employeeSummary.getTimePeriodSummary().getAll();
            reportSectionData.addItem(createRow(
                    name,
                    totalData.getReceipts().toString(),
                    CurrencyFormatter.formatCurrency(totalData.getNetRevenue())
            ));

            totalReceipts = totalReceipts + totalData.getReceipts();
            totalNetRevenue = totalNetRevenue.add(totalData.getNetRevenue());
        }

        reportSectionData.addItem(createItem(
                new String[]{getString(R.string.SUM_Total),
                        totalReceipts.toString(),
                        CurrencyFormatter.formatCurrency(totalNetRevenue)},
                0, 1, 0, 0, ""
        ));

        return reportSectionData;
    }
    /**
     * Per employee: cash collected, employee gratuity, non-cash tips, tips withheld, tips owed and
     * cash due, summed into a totals row. buildSections calls updateEmployeeTipValues on the
     * report before this section is built.
     */
    private ReportSectionData buildTipsByEmployeeSection(EmployeeReport employeeReport) {
        ReportSectionData reportSectionData = new ReportSectionData();
        reportSectionData.setTitle(getString(R.string.SUM_TipsByEmployee));

        reportSectionData.addItem(createItem(
                new String[]{getString(R.string.Employee),
                        getString(R.string.SUM_CashSales),
                        getString(R.string.SUM_ServiceCharges),
                        getString(R.string.SUM_TipsNonCash),
                        getString(R.string.SUM_TipsWithholding),
                        getString(R.string.SUM_TipsOwed),
                        getString(R.string.SUM_CashDue)},
                1, 0, 0, 0, ""
        ));

        BigDecimal totalCashSales = BigDecimal.ZERO;
        BigDecimal totalEmployeeGratuity = BigDecimal.ZERO;
        BigDecimal totalTips = BigDecimal.ZERO;
        BigDecimal totalTipsWithheld = BigDecimal.ZERO;
        BigDecimal totalTipsOwed = BigDecimal.ZERO;
        BigDecimal totalCashDue = BigDecimal.ZERO;

        for (EmployeeSummaryData employeeSummary : employeeReport.getEmployeeSummary()) {
            String name = employeeSummary.getExtraInfo().getEmployeeName();
            SummaryTotalsData totalData = employeeSummary.getTimePeriodSummary().getAll();
            // The cash-sales column shows cash total collected, the same figure the payments
            // section shows under Cash.
            reportSectionData.addItem(createRow(
                    name,
                    CurrencyFormatter.formatCurrency(employeeSummary.getTimePeriodSummary().getCash().getTotalCollected()),
                    CurrencyFormatter.formatCurrency(totalData.getEmployeeGratuity()),
                    CurrencyFormatter.formatCurrency(totalData.getTip()),
                    CurrencyFormatter.formatCurrency(employeeSummary.getTipsWithheld()),
                    CurrencyFormatter.formatCurrency(employeeSummary.getTipsOwed()),
                    CurrencyFormatter.formatCurrency(employeeSummary.getCashDue())
            ));

            totalCashSales = totalCashSales.add(employeeSummary.getTimePeriodSummary().getCash().getTotalCollected());
            totalEmployeeGratuity = totalEmployeeGratuity.add(totalData.getEmployeeGratuity());
            totalTips = totalTips.add(totalData.getTip());
            totalTipsWithheld = totalTipsWithheld.add(employeeSummary.getTipsWithheld());
            totalTipsOwed = totalTipsOwed.add(employeeSummary.getTipsOwed());
            totalCashDue = totalCashDue.add(employeeSummary.getCashDue());
        }

        reportSectionData.addItem(createItem(
                new String[]{getString(R.string.SUM_Total),
                        CurrencyFormatter.formatCurrency(totalCashSales),
                        CurrencyFormatter.formatCurrency(totalEmployeeGratuity),
                        CurrencyFormatter.formatCurrency(totalTips),
                        CurrencyFormatter.formatCurrency(totalTipsWithheld),
                        CurrencyFormatter.formatCurrency(totalTipsOwed),
                        CurrencyFormatter.formatCurrency(totalCashDue)},
                0, 1, 0, 0, ""
        ));

        return reportSectionData;
    }
    /**
     * Per employee: total collected for each of the six payment types, with card shown under the
     * credit column, then a totals row for each column.
     */
    private ReportSectionData buildPaymentsByEmployeeSection(EmployeeReport employeeReport) {
        ReportSectionData reportSectionData = new ReportSectionData();
        reportSectionData.setTitle(getString(R.string.SUM_PaymentsByEmployee));

        reportSectionData.addItem(createItem(
                new String[]{getString(R.string.Employee),
                        getString(R.string.SUM_Cash),
                        getString(R.string.SUM_Credit),
                        getString(R.string.SUM_Check),
                        getString(R.string.SUM_Gift),
                        getString(R.string.SUM_StoreCredit),
                        getString(R.string.SUM_Other)},
                1, 0, 0, 0, ""
        ));

        BigDecimal totalCash = BigDecimal.ZERO;
        BigDecimal totalCredit = BigDecimal.ZERO;
        BigDecimal totalCheck = BigDecimal.ZERO;
        BigDecimal totalGift = BigDecimal.ZERO;
        BigDecimal totalStoreCredit = BigDecimal.ZERO;
        BigDecimal totalRemaining = BigDecimal.ZERO;


        // Each employee's six payment-type amounts are read once and used for both the row and the
        // column totals.
        for (EmployeeSummaryData employeeSummary : employeeReport.getEmployeeSummary()) {
            String name = employeeSummary.getExtraInfo().getEmployeeName();

            BigDecimal cashTotalCollected = employeeSummary.getTimePeriodSummary().getCash().getTotalCollected();
            BigDecimal cardTotalCollected = employeeSummary.getTimePeriodSummary().getCard().getTotalCollected();
            BigDecimal checkTotalCollected = employeeSummary.getTimePeriodSummary().getCheck().getTotalCollected();
            BigDecimal giftTotalCollected = employeeSummary.getTimePeriodSummary().getGift().getTotalCollected();
            BigDecimal storeCreditTotalCollected = employeeSummary.getTimePeriodSummary().getStoreCredit().getTotalCollected();
            BigDecimal remainingTotalCollected = employeeSummary.getTimePeriodSummary().getOther().getTotalCollected();


            reportSectionData.addItem(createRow(
                    name,
                    CurrencyFormatter.formatCurrency(cashTotalCollected),
                    CurrencyFormatter.formatCurrency(cardTotalCollected),
                    CurrencyFormatter.formatCurrency(checkTotalCollected),
                    CurrencyFormatter.formatCurrency(giftTotalCollected),
                    CurrencyFormatter.formatCurrency(storeCreditTotalCollected),
                    CurrencyFormatter.formatCurrency(remainingTotalCollected)
            ));

            totalCash = totalCash.add(cashTotalCollected);
            totalCredit = totalCredit.add(cardTotalCollected);
            totalCheck = totalCheck.add(checkTotalCollected);
            totalGift = totalGift.add(giftTotalCollected);
            totalStoreCredit = totalStoreCredit.add(storeCreditTotalCollected);
            totalRemaining = totalRemaining.add(remainingTotalCollected);

        }

        reportSectionData.addItem(createItem(
                new String[]{getString(R.string.SUM_Total),
                        CurrencyFormatter.formatCurrency(totalCash),
                        CurrencyFormatter.formatCurrency(totalCredit),
                        CurrencyFormatter.formatCurrency(totalCheck),
                        CurrencyFormatter.formatCurrency(totalGift),
                        CurrencyFormatter.formatCurrency(totalStoreCredit),
                        CurrencyFormatter.formatCurrency(totalRemaining)}, 0, 1, 0, 0, ""
        ));
        return reportSectionData;
    }

    /**
     * One row per category sorted by the category comparator, with no totals row. Net quantity is
     * sold minus refunded; for example, 12 sold and 2 refunded shows 10.
     */
    private ReportSectionData buildCategorySection(CategoryReport categoryReport) {
        ReportSectionData reportSectionData = new ReportSectionData();
        reportSectionData.setTitle(getString(R.string.SUM_SplitByCategory));

        reportSectionData.addItem(createItem(
                new String[]{getString(R.string.SUM_Category),
                        getString(R.string.SUM_GrossRevenue),
                        getString(R.string.SUM_Discounts),
                        getString(R.string.SUM_Refunds),
                        getString(R.string.SUM_NetRevenue),
                        getString(R.string.SUM_NetQuantity)},
                1, 0, 0, 0, ""
        ));

        // Copies the map values into a list so they can be sorted; the map's own order is not
        // used.
        ArrayList<CategorySummary> categorySummaries = new ArrayList<>(categoryReport.getCategorySummary().values());
        Collections.sort(categorySummaries, CategorySummary.nameCompartor());
        for (CategorySummary categorySummary : categorySummaries) {
            String categoryName = categorySummary.getCategoryName();
            BigDecimal grossRev = categorySummary.getSaleAmount();
            BigDecimal discount = categorySummary.getDiscountTotal();
            BigDecimal refundAmount = categorySummary.getRefundAmount();
            BigDecimal netRevenue = categorySummary.getNetRevenue();
            BigDecimal netQuantity = categorySummary.getSoldQuantity().subtract(categorySummary.getRefundQuantity());
            String refundTotalText = StringWrapKt.wrapParenthesis(CurrencyFormatter.formatCurrency(refundAmount));
            reportSectionData.addItem(createRow(
                    categoryName,
                    CurrencyFormatter.formatCurrency(grossRev),
                    CurrencyFormatter.formatCurrency(discount),
                    refundTotalText,
                    CurrencyFormatter.formatCurrency(netRevenue),
                    netQuantity.toString()
            ));
        }

        return reportSectionData;
    }
    /**
     * Always starts with the header row. A null report or a null summary map returns just that
     * header; otherwise rows are sorted by name and followed by a totals row.
     */
    private ReportSectionData buildServiceChargeSection(ServiceChargeReport serviceChargeReport) {
        ReportSectionData reportSectionData = new ReportSectionData();
        reportSectionData.setTitle(getString(R.string.SUM_SplitByServiceCharge));

        // title bar
        reportSectionData.addItem(createItem(
                new String[]{getString(R.string.SUM_ServiceCharge),
                        getString(R.string.SUM_Sales),
                        getString(R.string.SUM_Refunds),
                        getString(R.string.SUM_Tax),
                        getString(R.string.SUM_Total)},
                1, 0, 0, 0, ""
        ));

        if (serviceChargeReport == null || serviceChargeReport.getServiceChargeSummary() == null)
            return reportSectionData;

        ArrayList<ServiceChargeData> serviceChargeDataList = new ArrayList<>(serviceChargeReport.getServiceChargeSummary().values());
        Collections.sort(serviceChargeDataList, ServiceChargeData.nameCompartor());

        BigDecimal salesTotal = BigDecimal.ZERO;
        BigDecimal refundsTotal = BigDecimal.ZERO;
        BigDecimal taxTotal = BigDecimal.ZERO;
        BigDecimal grandTotal = BigDecimal.ZERO;

        for (ServiceChargeData serviceChargeData : serviceChargeDataList) {
            // Called before any of the values below are read.
            serviceChargeData.calculateValues();
            String name = serviceChargeData.getName();
            BigDecimal sales = serviceChargeData.getSales();
            // Refunds are negated for display and the negated value is what gets summed, so the
            // totals row uses the same sign as the rows. For example, a refund of -4.00 shows and
            // sums as 4.00.
            BigDecimal refunds = serviceChargeData.getRefunds().negate();
            BigDecimal tax = serviceChargeData.getTax();
            BigDecimal total = serviceChargeData.getTotal();
            salesTotal = salesTotal.add(sales);
            refundsTotal = refundsTotal.add(refunds);
            taxTotal = taxTotal.add(tax);
            grandTotal = grandTotal.add(total);

            reportSectionData.addItem(createRow(
                    name,
                    CurrencyFormatter.formatCurrency(sales),
                    CurrencyFormatter.formatCurrency(refunds),
                    CurrencyFormatter.formatCurrency(tax),
                    CurrencyFormatter.formatCurrency(total)));
        }

        reportSectionData.addItem(createItem(
                new String[]{getString(R.string.SUM_Total),
                        CurrencyFormatter.formatCurrency(salesTotal),
                        CurrencyFormatter.formatCurrency(refundsTotal),
                        CurrencyFormatter.formatCurrency(taxTotal),
                        CurrencyFormatter.formatCurrency(grandTotal)},
                0, 1, 0, 0, ""
        ));

        return reportSectionData;
    }

    /**
     * One row per tag sorted by the tag comparator and built by tagRow, with no totals row.
     */
    private ReportSectionData buildTagSection(TagReport tagReport) {
        ReportSectionData reportSectionData = new ReportSectionData();
        reportSectionData.setTitle(getString(R.string.SUM_SplitByTags));

        reportSectionData.addItem(createItem(
                new String[]{getString(R.string.SUM_Tag),
                        getString(R.string.SUM_GrossRevenue),
                        getString(R.string.SUM_Discounts),
                        getString(R.string.SUM_NetTax),
                        getString(R.string.SUM_NetRevenue),
                        getString(R.string.SUM_NetQuantity)},
                1, 0, 0, 0, ""
        ));

        List<TagSummary> tagSummaries = new ArrayList<>(tagReport.getTagSummary().values());
        Collections.sort(tagSummaries, TagSummary.nameCompartor());
        for (TagSummary tagSummary : tagSummaries) {
            reportSectionData.addItem(createRow(tagRow(tagSummary)));
        }

        return reportSectionData;
    }

    /**
     * Six columns matching the tag header: name, sales, discounts, net tax (tax minus refund tax),
     * net revenue and net quantity (sold minus refunded). For example, tax 6.00 and refund tax
     * 1.50 give a net tax of 4.50.
     */
    private String[] tagRow(TagSummary tagSummary) {
        String tagName = tagSummary.getTagName();
        BigDecimal saleAmount = tagSummary.getSaleAmount();
        BigDecimal discountTotal = tagSummary.getDiscountTotal();
        BigDecimal netTax = tagSummary.getTaxAmnt().subtract(tagSummary.getRefundTaxAmnt());
        BigDecimal netRevenue = tagSummary.getNetRevenue();
        BigDecimal netQuantity = tagSummary.getSoldQuantity().subtract(tagSummary.getRefundQuantity());
        return new String[]{tagName, CurrencyFormatter.formatCurrency(saleAmount),
                CurrencyFormatter.formatCurrency(discountTotal), CurrencyFormatter.formatCurrency(netTax),
                CurrencyFormatter.formatCurrency(netRevenue), netQuantity.toString()};
    }


    /**
     * Prints the summary at shiftIndex on the default receipt printer, together with the sections
     * the adapter currently holds. Returns early when no receipt printer is set up or when
     * shiftIndex is past the end of the list.
     */
    public void printReceipt(boolean printDetail) {
        if (!talnorio.getInstance().getPrinterManager().checkReceiptPrinter()) {
            Logger.debug("Has no receipt printerInfo, abort.");
            return;
        }
        // Before any build the list is empty, so this check also stops printing until the first
        // refresh has completed.
        int sumCount = this.reportSummaries.size();
        if (sumCount <= shiftIndex) {
            Logger.debug("ShiftSummary.size=" + this.reportSummaries.size() + ", index=" + shiftIndex);
            return;
        }

        ReportSummary reportSummary = this.reportSummaries.get(shiftIndex);
        // The new summary gets the same report objects and shift info, but no void entries are set
        // on it. Voids reach the printout only through the adapter's sections.
        ReportSummary printReportSummary = new ReportSummary();
        printReportSummary.setSummaryReport(reportSummary.getSummaryReport());
        printReportSummary.setEmployeeReport(reportSummary.getEmployeeReport());
        printReportSummary.setCategoryReport(reportSummary.getCategoryReport());
        printReportSummary.setTagReport(reportSummary.getTagReport());
        printReportSummary.setServiceChargeReport(reportSummary.getServiceChargeReport());
        printReportSummary.setShiftInfo(reportSummary.getShiftInfo());
        // The label uses the range's start date in the long format. If startDate does not parse,
        // today's date in the short format is used instead.
        String reportDate;
        try {
            Date storeDate = DateFormats.getShortDateFormat().parse(this.startDate);
            reportDate = DateFormats.formatLongDate(storeDate);
        } catch (ParseException e) {
            Logger.debugThrowable(e);
            reportDate = DateFormats.formatNowShortDate();
        }
        String summaryReportLabel = getString(R.string.SummaryReport) + " " + reportDate;
        // The period text is taken from the hosting view's date range text.
        String reportPeriod = String.format(getString(R.string.For_), this.getSummaryView().getDateRangeText());

        // requireContext throws when the fragment is not attached.
        final Context context = this.requireContext();
        ReceiptPrinter reportPrinter = ReceiptPrinter.createForDefaultPrinter(context);
        reportPrinter.printSalesReport(
                context,
                printReportSummary,
                this.adapter.sections,
                summaryReportLabel,
                reportPeriod,
                printDetail
        );
    }

    /**
     * Report api 回调
     */

    private final Callback<ReceiptsSummaryResponse> receiptsSummaryCallback = new Callback<ReceiptsSummaryResponse>() {
        // Ignores the result when the fragment is detached. Only an HTTP success whose body
        // reports OK stores the body and marks receipts loaded. A body that is not OK shows its
        // alert first, and both kinds of failure are routed to onFailure.
        @Override
        public void onResponse(Call<ReceiptsSummaryResponse> call, Response<ReceiptsSummaryResponse> rawResponse) {
            if (!isAdded()) {
                Logger.debug("getReceiptsSummaryReport - fragment removed");
                return;
            }

            if (rawResponse.isSuccessful()) {
                ReceiptsSummaryResponse response = rawResponse.body();
                if (response.isResponseOK()) {
                    Logger.debug("getReceiptsSummaryReport Success!!!");

                    receiptsSummaryReport = rawResponse.body();
                    receiptsLoaded = true;
                    // Called after the flag is set, so this response can be the one that completes
                    // the set.
                    onAllReportsLoaded();
                } else {
                    response.showAlert();
                    onFailure(call, new NetworkErrorException("!response.isResponseOK()"));
                }
            } else {
                onFailure(call, new NetworkErrorException("!rawResponse.isSuccessful()"));
            }
        }

        // Network errors and the failures forwarded from onResponse end here. receiptsLoaded stays
        // false, so this refresh produces no new summaries.
        @Override
        public void onFailure(Call<ReceiptsSummaryResponse> call, Throwable t) {
            Logger.debug("getReceiptsSummaryReport Fail");
            if (!isAdded()) {
                Logger.debug("getReceiptsSummaryReport - fragment removed");
                return;
            }
            showError(t);
        }
    };

    private final Callback<RevenueByOrderTypeResponse> revenueByOrderTypeCallback = new Callback<RevenueByOrderTypeResponse>() {
        // Same handling as the receipts callback, for the order-type report whose body feeds
        // buildOrderTypeSection.
        @Override
        public void onResponse(Call<RevenueByOrderTypeResponse> call, Response<RevenueByOrderTypeResponse> rawResponse) {
            if (!isAdded()) {
                Logger.debug("getRevenueByOrderTypeReport - fragment removed");
                return;
            }
            if (rawResponse.isSuccessful()) {
                RevenueByOrderTypeResponse response = rawResponse.body();
                if (response.isResponseOK()) {
                    Logger.debug("getRevenueByOrderTypeReport success!!!");

                    revenueByOrderTypeReport = rawResponse.body();
                    revenueLoaded = true;

                    onAllReportsLoaded();
                } else {
                    response.showAlert();
                    onFailure(call, new NetworkErrorException("!response.isResponseOK()"));
                }
            } else {
                onFailure(call, new NetworkErrorException("!rawResponse.isSuccessful()"));
            }
        }

        @Override
        public void onFailure(Call<RevenueByOrderTypeResponse> call, Throwable t) {
            if (!isAdded()) {
                Logger.debug("getRevenueByOrderTypeReport - fragment removed");
                return;
            }
            showError(t);
        }
    };

    private final Callback<VoidReportResponse> voidReportCallback = new Callback<VoidReportResponse>() {
        // Same handling for the void report. The stored response supplies voidReportEntries on the
        // next build.
        @Override
        public void onResponse(Call<VoidReportResponse> call, Response<VoidReportResponse> rawResponse) {
            if (!isAdded()) {
                Logger.debug("getVoidReport - fragment removed");
                return;
            }
            if (rawResponse.isSuccessful()) {
                VoidReportResponse response = rawResponse.body();
                if (response.isResponseOK()) {
                    Logger.debug("getVoidReport success!");

                    voidReport = response;
                    voidLoaded = true;

                    onAllReportsLoaded();
                } else {
                    response.showAlert();
                    onFailure(call, new NetworkErrorException("!response.isResponseOK()"));
                }
            } else {
                onFailure(call, new NetworkErrorException("!rawResponse.isSuccessful()"));
            }
        }

        @Override
        public void onFailure(Call<VoidReportResponse> call, Throwable t) {
            if (!isAdded()) {
                Logger.debug("getVoidReport - fragment removed");
                return;
            }
            showError(t);
        }
    };

}
