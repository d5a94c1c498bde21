/*
 * Loads the cash drawer shifts for the startDate to endDate range, sorts them, and renders one
 * selected shift as a summary. The summary lists the opening amount, count and total per
 * transaction category, the closing amount, the computed net cash and the difference.
 * shiftsCallback stores the result, hands the list to the delegate listener and shows the last
 * shift in sorted order. Clicking a summary row opens a shift dialog or gives the listener a
 * per-category transaction section to show. selectedIndex is shared by showShiftDetail,
 * onItemClick and printShifts, and a CashDrawerShiftsChangedEvent received while started triggers
 * a full reload.
 */
package unnamed;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.cashdrawer.CashDrawerShiftInfo;
import com.talnorio.androidclient.model.cashdrawer.CashDrawerTransactionInfo;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.report.CashDrawerReportItemData;
import com.talnorio.androidclient.model.report.ReportSectionData;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CashDrawerReportFragment extends BaseReportFragment {
    /**
     * Index into shifts of the shift currently shown. Only showShiftDetail changes it, and only
     * for a position inside the list.
     */
    private int selectedIndex = 0;
    private ArrayList<CashDrawerShiftInfo> shifts = new ArrayList<>();
    // Report Callback
    private final Callback<CashDrawerShiftResponse> shiftsCallback = new Callback<CashDrawerShiftResponse>() {
        @Override
        public void onResponse(Call<CashDrawerShiftResponse> call, Response<CashDrawerShiftResponse> response) {
            // A failed HTTP status, a missing body and a body that is not OK are all routed
            // through onFailure, so the failure display has one path. A body that is not OK also
            // shows its alert first.
            if (!response.isSuccessful()) {
                onFailure(call, new NetworkErrorException("!reportResponse.isSuccessful()"));
                return;
            }
            CashDrawerShiftResponse report = response.body();
            if (report == null || !report.isResponseOK()) {
                if (report != null) {
                    report.showAlert();
                }
                onFailure(call, new NetworkErrorException("!reportResponse.isResponseOK()"));
                return;
            }
            Logger.debug("cash drawer report load success");
            shifts = report.getSearchResult();
            // After sorting, updateViews shows the last element in compareTo order. For example,
            // three shifts lead to showShiftDetail(2).
            Collections.sort(shifts, CashDrawerShiftInfo::compareTo);
            ThreadUtil.runInBackground(() -> updateViews());
        }
        private void updateViews() {
            CashDrawerReportListener listener = getReportListener();
            if (listener != null) {
                listener.setShifts(shifts);
            }
            int listDisplay = View.GONE;
            int emptyDisplay = View.GONE;
            if (shifts.size() > 0) {
                listDisplay = View.VISIBLE;
            } else {
                emptyDisplay = View.VISIBLE;
            }
            recyclerView.setVisibility(listDisplay);
            emptyView.setVisibility(emptyDisplay);
            // With no shifts this passes -1, and showShiftDetail returns early, so the adapter
            // keeps whatever sections it already had.
            showShiftDetail(shifts.size() - 1);
            setLoading(false);
            swipeRefreshLayout.setRefreshing(false);
        }
        @Override
        public void onFailure(Call<CashDrawerShiftResponse> call, Throwable t) {
            Logger.debug(t.toString());
            ThreadUtil.runInBackground(() -> showFailure());
        }
        private void showFailure() {
            CashDrawerReportListener listener = getReportListener();
            if (listener != null) {
                // The listener is given null on failure, while the shifts field keeps the
                // previously loaded list.
                listener.setShifts(null);
            }
            emptyView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
            setLoading(false);
        }
    };

    public CashDrawerReportListener getReportListener() {
        // Returns the delegate only when one is set and it implements CashDrawerReportListener.
        // Otherwise the result is null.
        if (delegate != null && delegate.get() instanceof CashDrawerReportListener) {
            return (CashDrawerReportListener) delegate.get();
        }
        return null;
    }

    @Override
    public void loadReport(boolean showAsRefresh) {
        // A refresh skips turning the loading state on. Both the success and the failure path turn
        // it off again.
        if (!showAsRefresh) {
            setLoading(true);
        }
        ReportApi.getCashDrawerShifts(startDate, endDate, shiftsCallback);
    }

    /**
     * Builds one section: a header row and eleven data rows. The item names on those rows are the
     * keys that onItemClick switches on, and they are passed on as the detail fragment's
     * transaction type; the computed-total rows have empty names and are ignored on click. The
     * last numeric argument to createItem is 1 only on the opening, no-sales, drop, pay-in,
     * pay-out and closing rows, and only when canEditShift holds.
     */
    public void showShiftDetail(int position) {
        if (position < 0) {
            return;
        }
        ArrayList<ReportSectionData> sections = new ArrayList<>();
        ReportSectionData section;
        if (shifts.size() > 0 && position < shifts.size()) {
            selectedIndex = position;
            CashDrawerShiftInfo shiftData = shifts.get(position);
            // Header Section
            section = new ReportSectionData();
            section.setTitle("");
            section.addItem(createItem(new String[]{getString(R.string.Type), getString(R.string.CashDrawerNumTransactions), getString(R.string.Amount)}, 2, 1, 0, 0, ""));
            // Individual Sections
            section.addItem(createItem(new String[]{getString(R.string.OpeningCashAmount), "", CurrencyFormatter.formatCurrency(shiftData.getShiftOpeningBalance())}, 0, 0, 0, canEditShift(shiftData) ? 1 : 0, "opening_amount"));
            section.addItem(createItem(new String[]{getString(R.string.NoSales), shiftData.getNoSales().size() + "", CurrencyFormatter.formatCurrency(sumAmounts(shiftData.getNoSales()))}, 0, 0, 0, canEditShift(shiftData) ? 1 : 0, "no_sales"));
            section.addItem(createItem(new String[]{getString(R.string.Sales), shiftData.getSales().size() + "", CurrencyFormatter.formatCurrency(sumAmounts(shiftData.getSales()))}, 0, 0, 0, 0, "sales"));
            section.addItem(createItem(new String[]{getString(R.string.Refunds), shiftData.getRefunds().size() + "", CurrencyFormatter.formatCurrency(sumAmounts(shiftData.getRefunds()))}, 0, 0, 0, 0, "refunds"));
            section.addItem(createItem(new String[]{getString(R.string.Drops), shiftData.getDrops().size() + "", CurrencyFormatter.formatCurrency(sumAmounts(shiftData.getDrops()))}, 0, 0, 0, canEditShift(shiftData) ? 1 : 0, "drops"));
            section.addItem(createItem(new String[]{getString(R.string.PayIns), shiftData.getPayIns().size() + "", CurrencyFormatter.formatCurrency(sumAmounts(shiftData.getPayIns()))}, 0, 0, 0, canEditShift(shiftData) ? 1 : 0, "pay_ins"));
            section.addItem(createItem(new String[]{getString(R.string.PayOuts), shiftData.getPayOuts().size() + "", CurrencyFormatter.formatCurrency(sumAmounts(shiftData.getPayOuts()))}, 0, 0, 0, canEditShift(shiftData) ? 1 : 0, "pay_outs"));
            section.addItem(createItem(new String[]{getString(R.string.ClosingCashAmount), "", CurrencyFormatter.formatCurrency(shiftData.getShiftClosingBalance())}, 0, 1, 0, canEditShift(shiftData) ? 1 : 0, "closing_amount"));
            section.addItem(createItem(new String[]{getString(R.string.NetCashInDrawer), "", CurrencyFormatter.formatCurrency(shiftData.getNetComputedClosingBal())}, 0, 1, 0, 0, ""));
            section.addItem(createItem(new String[]{getString(R.string.Difference), "", CurrencyFormatter.formatCurrency(shiftData.getBalDifference())}, 0, 1, 0, 0, ""));
            sections.add(section);
            adapter.setSections(sections);
        }
    }

    /**
     * Needs all three: the current employee has the EditCashDrawerShift permission, the shift has
     * a closed time, and the merchant's own id equals the report merchant id. Because onItemClick
     * checks this first, clicks on a shift without a closed time do nothing, even for the
     * read-only categories.
     */
    private boolean canEditShift(CashDrawerShiftInfo shiftData) {
        AppData appData = talnorio.getInstance().getAppComponent();
        return appData.getCurrentEmployee().getPermission(EmployeePermissions.Permission.EditCashDrawerShift) &&
                !TextUtils.isEmpty(shiftData.getShiftClosedTime()) && appData.getMerchantData().merchantDetails().getMerchantId().equals(appData.getMerchantData().reportMerchantId());
    }

    /**
     * Copies each amount into an array for BigDecimalKt.sum. An empty list passes a zero-length
     * array.
     */
    private BigDecimal sumAmounts(List<CashDrawerTransactionInfo> transactions) {
        BigDecimal[] amounts = new BigDecimal[transactions.size()];
        for (int i = 0; i < transactions.size(); i++) {
            amounts[i] = transactions.get(i).getAmount();
        }
        return BigDecimalKt.sum(amounts);
    }

    /**
     * Puts a header row first and then one row per transaction, named by its zero-based index, so
     * row k+1 holds transaction k and has the name "k". CashDrawerDetailFragment parses these
     * names back into list indexes, and i % 2 alternates between 0 and 1 from row to row.
     */
    public ReportSectionData createTransactionSection(ArrayList<CashDrawerTransactionInfo> transactions) {
        ReportSectionData section = new ReportSectionData();
        section.addItem(createItem(new String[]{getString(R.string.Employee), getString(R.string.Amount), getString(R.string.Time), getString(R.string.Note)}, 2, 0, 0, 0, ""));
        int i = 0;
        for (CashDrawerTransactionInfo transaction : transactions) {
            String[] data = {transaction.getCreatedUser(), CurrencyFormatter.formatCurrency(transaction.getAmount()), transaction.getCreatedOn(), transaction.getTransactionNotes()};
            CashDrawerReportItemData reportItemData = new CashDrawerReportItemData(data, i % 2, 0, 0, 0, i + "");
            reportItemData.setTransactionInfo(transaction);
            section.addItem(reportItemData);
            i++;
        }
        return section;
    }

    @Override
    public void onItemClick(ReportItemViewHolder viewHolder, String reportItemName) {
        if (TextUtils.isEmpty(reportItemName)) {
            return;
        }
        // Uses the shift last shown by showShiftDetail, so the clicked row always belongs to the
        // selected shift.
        CashDrawerShiftInfo shift = shifts.get(selectedIndex);
        if (!canEditShift(shift)) {
            return;
        }
        switch (reportItemName) {
            case "opening_amount":
                if (talnorio.getInstance().getAppComponent().getMerchantData().isCashDrawerManagementEnabled()) {
                    ShiftFragmentFactory.Companion.createFragment(shift).show(getFragmentManager(), CloseShiftFragment.class.getSimpleName());
                } else {
                    Logger.debug("No cash drawer enabled");
                }
                break;
            case "closing_amount":
                if (talnorio.getInstance().getAppComponent().getMerchantData().isCashDrawerManagementEnabled()) {
                    CashDrawerFragmentFactory.Companion.create(shift).show(getFragmentManager(), CloseShiftFragment.class.getSimpleName());
                } else {
                    Logger.debug("No cash drawer enabled");
                }
                break;
            case "no_sales":
            case "sales":
            case "refunds":
            case "drops":
            case "pay_ins":
            case "pay_outs":
                ReportSectionData transactionSection = null;
                // The outer cases and this inner switch cover the same six keys, so each of them
                // builds a section from the matching list on the shift.
                switch (reportItemName) {
                    case "no_sales":
                        transactionSection = createTransactionSection(shift.getNoSales());
                        break;
                    case "sales":
                        transactionSection = createTransactionSection(shift.getSales());
                        break;
                    case "refunds":
                        transactionSection = createTransactionSection(shift.getRefunds());
                        break;
                    case "drops":
                        transactionSection = createTransactionSection(shift.getDrops());
                        break;
                    case "pay_ins":
                        transactionSection = createTransactionSection(shift.getPayIns());
                        break;
                    case "pay_outs":
                        transactionSection = createTransactionSection(shift.getPayOuts());
                        break;
                }
                if (transactionSection != null) {
                    // The row key is passed as the transaction type, and it matches the keys that
                    // CashDrawerDetailFragment switches on.
                    getReportListener().showSectionDetail(transactionSection, shift, reportItemName, startDate);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CashDrawerShiftsChangedEvent event) {
        loadReport(false);
    }

    /**
     * Returns early when printing is disabled or no shifts are loaded. Otherwise it prints only
     * the selected shift wrapped in a one-element list, and it falls back to printing every shift
     * when that list entry is null.
     */
    public void printShifts(boolean showName) {
        if (!talnorio.getInstance().getPrinterManager().isPrintingEnabled()) {
            return;
        }
        if (shifts.size() <= 0) {
            return;
        }
        CashDrawerShiftInfo shift = shifts.get(selectedIndex);
        Context context = requireContext();
        if (shift == null) {
            ReceiptPrinter.createForDefaultPrinter(context).printCashDrawerShifts(context, shifts, showName);
        } else {
            ArrayList<CashDrawerShiftInfo> tempList = new ArrayList<>();
            tempList.add(shift);
            ReceiptPrinter.createForDefaultPrinter(context).printCashDrawerShifts(context, tempList, showName);
        }
    }

    /**
     * Implemented by the fragment's delegate. setShifts receives the sorted list after a load, or
     * null after a failure. showSectionDetail receives the built transaction section, its shift,
     * the row key and the report's start date.
     */
    public interface CashDrawerReportListener extends BaseFragment.FragmentDelegate {
        void setShifts(ArrayList<CashDrawerShiftInfo> shifts);

        void showSectionDetail(ReportSectionData section, CashDrawerShiftInfo shift, String transactionType, String date);
    }
}
