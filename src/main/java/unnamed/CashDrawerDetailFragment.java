/*
 * Shows one category of a cash drawer shift's transactions as a single report section, and for
 * categories that are not read-only lets the user add, edit or swipe-delete entries. The caller
 * sets the section, title, shift and transaction type through the setters before the view is
 * built, and onResume loads that section into the adapter. Adding and editing open a dialog whose
 * result comes back as a CashDrawerTransactionEvent on the main thread. The editingPosition value,
 * set just before the dialog opens, decides whether that event updates an existing row or appends
 * a new one. A delete saves the transaction with its deleted flag set and posts a
 * CashDrawerShiftsChangedEvent once the save succeeds.
 */
package unnamed;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.cashdrawer.CashDrawerShiftInfo;
import com.talnorio.androidclient.model.cashdrawer.CashDrawerTransactionInfo;
import com.talnorio.androidclient.model.report.CashDrawerReportItemData;
import com.talnorio.androidclient.model.report.ReportItemData;
import com.talnorio.androidclient.model.report.ReportSectionData;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.TitleLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import retrofit2.Response;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class CashDrawerDetailFragment extends BaseReportFragment {
    protected TitleLayout titleLayout;
    protected Button addShiftButton;
    protected TextView dateText;
    protected TextView titleText;
    protected ReportSectionData section;
    protected String title;
    protected CashDrawerShiftInfo shift;
    protected String transactionType;
    /**
     * -1 means the next transaction event is a new transaction. Any other value is the
     * transaction's index in the shift's list; its row sits one position lower because the header
     * row is item 0, so transaction 2 is row 3.
     */
    protected int editingPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.report_drawer_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.report_drawer_recycler_view);
        dateText = rootView.findViewById(R.id.report_cash_drawer_date_text);
        titleText = rootView.findViewById(R.id.report_cash_drawer_title_text);
        addShiftButton = rootView.findViewById(R.id.report_cash_drawer_add_shift_button);
        // For no_sales, sales and refunds the add button is never made visible or given a
        // listener, so only drops, pay-ins and pay-outs can be added here.
        if (!isReadOnlyType()) {
            addShiftButton.setVisibility(View.VISIBLE);
            addShiftButton.setOnClickListener(this::onAddClicked);
        }
        FragmentActivity activity = getActivity();
        adapter = new ReportSectionAdapter(activity, this);
        setAdapter(adapter);
        titleLayout = rootView.findViewById(R.id.reports_title_layout);
        titleLayout.getTitleTextView().setText(title);
        titleLayout.setColorScheme(UiEnums.ThemeMode.Light);
        titleLayout.setDelegate(activity::onBackPressed);
        // Dragging and swiping are both enabled on the list, and each swipe is handed from the
        // adapter to deleteEntry with the section and item index of the swiped row.
        SwipeActionCallback swipeActionCallback = new SwipeActionCallback(getContext(), recyclerView, adapter);
        swipeActionCallback.setLongPressDragEnabled(true);
        swipeActionCallback.setSwipeEnabled(true);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeActionCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.setSwipeCallback(this::deleteEntry);
        return rootView;
    }

    private void onAddClicked(View view) {
        showAddTransactionDialog();
    }

    /**
     * The deleted flag is set on the transaction before the save so that the request carries it.
     * The row is removed only after the save succeeds; otherwise restoreEntry clears the flag and
     * redraws the list, so the row stays.
     */
    private void deleteEntry(int sectionIndex, int itemIndex, Object data) {
        Logger.debug("delete cash drawer report entry (" + sectionIndex + ", " + itemIndex + ")");
        ReportSectionData section = adapter.sections.get(sectionIndex);
        CashDrawerReportItemData reportItem = (CashDrawerReportItemData) section.getItem(itemIndex);
        CashDrawerTransactionInfo ct = reportItem.getTransactionInfo();
        ct.setIsDeleted(true);
        CashDrawerApi.saveTransaction(ct, new Observer<Response<? extends BaseResponse>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(Response<? extends BaseResponse> response) {
                // true means the response carried an error that has already been handled
                if (!ClockInHelperKt.checkResponseOk(response, apiException -> {
                    restoreEntry();
                    return null;
                })) {
                    return;
                }
                // The event is posted before the local row is removed, so subscribers such as the
                // shift report can reload while this list is still being updated.
                EventBus.getDefault().post(new CashDrawerShiftsChangedEvent());
                removeEntry();
            }

            private void removeEntry() {
                ThreadUtil.runInBackground(() -> {
                    // The item index captured when the swipe happened is used here, so the row is
                    // removed by its position at that time.
                    CashDrawerDetailFragment.this.adapter.sections.get(sectionIndex).removeItem(itemIndex);
                    CashDrawerDetailFragment.this.adapter.notifyAllSectionsDataSetChanged();
                });
            }

            private void restoreEntry() {
                // The delete did not happen, so the transaction and its row are shown again.
                ct.setIsDeleted(false);
                ThreadUtil.runInBackground(() ->
                        CashDrawerDetailFragment.this.adapter.notifyAllSectionsDataSetChanged());
            }

            @Override
            public void onError(Throwable e) {
                Logger.debugThrowable(e);
                restoreEntry();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private boolean isReadOnlyType() {
        // Objects.equals is used so that a null transactionType gives false here instead of
        // throwing.
        return Objects.equals(transactionType, "no_sales")
                || Objects.equals(transactionType, "sales")
                || Objects.equals(transactionType, "refunds");
    }

    /**
     * The new transaction starts with a zero amount. A type other than the three listed leaves its
     * transaction type unset, and a null transactionType makes the switch throw a
     * NullPointerException, so the type must be set before the add button is used.
     */
    private void showAddTransactionDialog() {
        CashDrawerTransactionInfo transaction = new CashDrawerTransactionInfo();
        transaction.setAmount(BigDecimal.ZERO);
        switch (transactionType) {
            case "drops":
                transaction.setTransactionType(CashDrawerTransactionInfo.Type.Drop);
                break;
            case "pay_ins":
                transaction.setTransactionType(CashDrawerTransactionInfo.Type.PayIn);
                break;
            case "pay_outs":
                transaction.setTransactionType(CashDrawerTransactionInfo.Type.PayOutTips);
                break;
        }
        // Without cash drawer management the dialog is not opened and the attempt is only logged.
        if (talnorio.getInstance().getAppComponent().getMerchantData().isCashDrawerManagementEnabled()) {
            transaction.setCashDrawerShiftId(shift.getId());
            transaction.setCreatedUser(shift.getShiftOpenUser());
            transaction.setCreatedOn(DateFormats.formatNowDateTime());
            // Resetting to -1 makes the CashDrawerTransactionEvent that the dialog produces append
            // a new row instead of overwriting the row from an earlier edit.
            editingPosition = -1;
            CashDrawerDropBaseFragment dropBaseFragment = CashDrawerDialogFactory.Companion.create(transaction, shift);
            dropBaseFragment.show(getFragmentManager(), dropBaseFragment.getClass().getSimpleName());
        } else {
            Logger.debug("No cash drawer enabled");
        }
    }

    public void setSection(ReportSectionData section) {
        this.section = section;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShift(CashDrawerShiftInfo shift) {
        this.shift = shift;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    @Override
    public void loadReport(boolean showAsRefresh) {
        ArrayList<ReportSectionData> sections = new ArrayList<>();
        sections.add(section);
        adapter.setSections(sections);
        dateText.setText(startDate);
        titleText.setText(getTransactionTitle());
    }

    /**
     * Maps the type key to its display string. Any key outside the six listed raises AppException
     * carrying the key, and this exception reaches loadReport's caller.
     */
    public String getTransactionTitle() throws AppException {
        switch (transactionType) {
            case "drops":
                return getString(R.string.Drops);
            case "pay_ins":
                return getString(R.string.PayIns);
            case "pay_outs":
                return getString(R.string.PayOuts);
            case "no_sales":
                return getString(R.string.NoSales);
            case "sales":
                return getString(R.string.Sales);
            case "refunds":
                return getString(R.string.Refunds);
            default:
                throw new AppException(transactionType);
        }
    }

    @Override
    public void onItemClick(ReportItemViewHolder viewHolder, String reportItemName) {
        if (TextUtils.isEmpty(reportItemName)) {
            Logger.debug("reportItemName is empty!");
            return;
        }
        int transactionIndex = Integer.parseInt(reportItemName);
        final CashDrawerTransactionInfo transaction;
        switch (transactionType) {
            case "drops":
                transaction = shift.getDrops().get(transactionIndex);
                // The type is set on the existing transaction object from the shift list, so the
                // dialog receives it already typed.
                transaction.setTransactionType(CashDrawerTransactionInfo.Type.Drop);
                break;
            case "pay_ins":
                transaction = shift.getPayIns().get(transactionIndex);
                transaction.setTransactionType(CashDrawerTransactionInfo.Type.PayIn);
                break;
            case "pay_outs":
                transaction = shift.getPayOuts().get(transactionIndex);
                transaction.setTransactionType(CashDrawerTransactionInfo.Type.PayOutTips);
                break;
            default:
                Logger.debug("transactionType not handled");
                return;
        }
        if (talnorio.getInstance().getAppComponent().getMerchantData().isCashDrawerManagementEnabled()) {
            // Storing the index makes the CashDrawerTransactionEvent that the dialog produces
            // update this row instead of appending a new one.
            editingPosition = transactionIndex;
            CashDrawerDropBaseFragment dropBaseFragment = CashDrawerDialogFactory.Companion.create(transaction, shift);
            dropBaseFragment.show(getFragmentManager(), dropBaseFragment.getClass().getSimpleName());
        } else {
            Logger.debug("No cash drawer enabled");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means transaction events are only
        // delivered while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CashDrawerTransactionEvent event) {
        CashDrawerTransactionInfo transaction = event.transactionInfo;
        String[] data;
        if (editingPosition != -1) { // Edit
            // Worked example: editingPosition 2 refers to transaction 2, which sits at item 3
            // behind the header. Only the amount column, data[1], is replaced.
            ReportItemData item = adapter.sections.get(0).getItem(editingPosition + 1);
            data = item.getData();
            data[1] = CurrencyFormatter.formatCurrency(transaction.getAmount());
            item.setData(data);
        } else { // Create new transaction
            // The section holds a header plus one row per transaction, so size minus one is the
            // next transaction index. For example, a header and three rows give size 4 and index
            // 3, and that index also becomes the new row's name for later clicks.
            int index = adapter.sections.get(0).getItems().size() - 1;
            data = new String[]{transaction.getCreatedUser(), CurrencyFormatter.formatCurrency(transaction.getAmount()), transaction.getCreatedOn(), transaction.getTransactionNotes()};
            CashDrawerReportItemData reportItemData = new CashDrawerReportItemData(data, index % 2, 0, 0, 0, index + "");
            reportItemData.setTransactionInfo(transaction);
            adapter.sections.get(0).addItem(reportItemData);
            // Appending to the matching shift list keeps row names lined up with list indexes,
            // which onItemClick relies on. An unmatched server type adds the row only.
            switch (transaction.getServerTransactionType()) {
                case "DROPS":
                    shift.getDrops().add(transaction);
                    break;
                case "PAYIN":
                    shift.getPayIns().add(transaction);
                    break;
                case "PAYOUT_TIPS":
                    shift.getPayOuts().add(transaction);
                    break;
            }
        }
        adapter.notifyAllSectionsDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebuilds the adapter from the stored section, so rows added or changed by
        // events are shown again.
        loadReport(false);
    }
}
