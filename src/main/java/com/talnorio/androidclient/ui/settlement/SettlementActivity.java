/*
 * Shows the card payments that can still be settled, lets staff edit their tips, and sends either
 * the tip adjustments or a settlement to the payment gateway. A report request fills the shared
 * transactions list. Row selection and tip edits then write to those same objects before the
 * adapter redraws them. The gateway reports back through event-bus handlers: one event per tip or
 * payment, then a final event for settlement; these handlers advance the progress overlay, queue
 * receipts and reload the report. Tip and settlement runs start from View mode buttons, pass
 * through AdjustTips or Submit mode, and return to View.
 */
package com.talnorio.androidclient.ui.settlement;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.model.report.BaseTransactionInfo;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.FlavorActivity;
import com.talnorio.androidclient.ui.common.TitleLayout;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.DialogButton;
import unnamed.Logger;
import unnamed.OrderBatch;
import unnamed.PaymentsResponse;
import unnamed.CaptureRequest;
import unnamed.CurrencyFormatter;
import unnamed.DateFormats;
import unnamed.DeviceInfo;
import unnamed.Payment;
import unnamed.PaymentsReportResponse;
import unnamed.ItemActionListener;
import unnamed.KeyboardHelper;
import unnamed.PaymentSender;
import unnamed.ReceiptPrinter;
import unnamed.ReportApi;
import unnamed.SectioningAdapter;
import unnamed.SettlementRequest;
import unnamed.PaymentsToSettle;
import unnamed.SettlementSummary;
import unnamed.SettlementCompleteDialogFragment;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ThemeResources;
import unnamed.ThreadUtil;
import unnamed.OrderPaymentRequest;
import unnamed.PaymentRequest;
import unnamed.UiEnums;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is also the adapter's ItemActionListener, so tip fields report keyboard focus here
 * to shrink or restore the list height.
 */
public class SettlementActivity extends FlavorActivity implements ItemActionListener {
    private LinearLayout progressLayout;
    private TextView progressDescriptionTextView;
    private ProgressBar progressBar;
    private TextView progressTextView;
    private RecyclerView recyclerView;
    private TitleLayout titleLayout;
    private ImageView printImageView;
    private LinearLayout cancelLayout;
    private TextView cancelTextView;
    private TextView actionTitleTextView;
    private TextView doneTextView;
    private TextView submitButton;
    private ImageView selectAllImageView;
    /**
     * Shared with the adapter by reference: tip edits and selection flags land on these objects,
     * and each report load replaces the list.
     */
    private ArrayList<BaseTransactionInfo> transactions = new ArrayList<>();
    private SettlementAdapter adapter;
    /**
     * When true the report asks for the last 30 days and titles are wrapped in the DateExtended
     * text; when false both report dates are sent as null.
     */
    private boolean dateExtended;
    private boolean selectAll;
    /**
     * Current screen mode; rows read it while binding to decide whether tips are editable and
     * checkboxes visible.
     */
    private Mode mode;
    /**
     * Rows sent in the current settlement run; its size is the maximum of the settlement progress
     * bar.
     */
    private ArrayList<BaseTransactionInfo> settleList;
    /**
     * Created new on each successful report load, so submitClicked and the settlement handlers
     * need a load to have finished before they add to it.
     */
    private ArrayList<BaseTransactionInfo> settledList;
    private ArrayList<BaseTransactionInfo> failedSettleList;
    /**
     * Full list height captured before the first draw; the keyboard shrinks the list relative to
     * this value.
     */
    private int recyclerHeight;
    private TextView adjustTipsButton;
    private TextView settleTransactionsButton;

    /**
     * Wires every button to its handler, installs the sticky-header layout manager and the
     * adapter, then starts the report load; the mode and button states are only set once the load
     * callback runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settlement_activity);

        titleLayout = findViewById(R.id.settlement_title_layout);
        titleLayout.getTitleTextView().setText(getString(R.string.Settlement));
        titleLayout.setColorScheme(UiEnums.ThemeMode.Light);
        titleLayout.setDelegate(this::finish);

        cancelLayout = findViewById(R.id.settlement_cancel_layout);
        cancelTextView = findViewById(R.id.settlement_cancel_text_view);
        cancelTextView.setOnClickListener(this::onCancelClicked);

        actionTitleTextView = findViewById(R.id.settlement_action_title_text_view);

        printImageView = findViewById(R.id.settlement_print_image_view);
        printImageView.setOnClickListener(this::onPrintClicked);

        submitButton = findViewById(R.id.settlement_submit_text_view);
        submitButton.setOnClickListener(this::onSubmitClicked);

        doneTextView = findViewById(R.id.settlement_done_text_view);
        doneTextView.setOnClickListener(this::onDoneClicked);

        adjustTipsButton = findViewById(R.id.settlement_adjust_tips_button);
        adjustTipsButton.setOnClickListener(this::onAdjustTipsClicked);

        settleTransactionsButton = findViewById(R.id.settlement_settle_transactions_button);
        // Stays disabled until the report callback knows there are rows and the employee may
        // settle.
        settleTransactionsButton.setEnabled(false);
        settleTransactionsButton.setOnClickListener(this::onSettleClicked);

        adapter = new SettlementAdapter(this);

        recyclerView = findViewById(R.id.settlement_recycler_view);
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        recyclerView.setAdapter(adapter);

        progressLayout = findViewById(R.id.settlement_progress_layout);
        progressDescriptionTextView = findViewById(R.id.settlement_progress_descrption_text_view);
        progressBar = findViewById(R.id.settlement_progress_bar);
        progressTextView = findViewById(R.id.settlement_progress_text_view);

        loadReceipts();
        // Height is read on the first pre-draw, after layout has measured the list.
        captureRecyclerHeight();
    }

    private void onCancelClicked(View target) {
        cancelAdjustTips();
    }

    private void onPrintClicked(View target) {
        // Prints the whole loaded list, not only the rows selected for settlement.
        ReceiptPrinter.createForDefaultPrinter(this).printSettlementSummary(this, transactions, null, true);
    }

    private void onSubmitClicked(View target) {
        submitClicked();
    }

    private void onDoneClicked(View target) {
        onActionClicked();
    }

    private void onAdjustTipsClicked(View target) {
        startAdjustTips();
    }

    private void onSettleClicked(View target) {
        onSettleAction();
    }

    /**
     * Position in tipList of the tip the gateway is currently adjusting; the adjust-tip event
     * handler advances it.
     */
    private int tipIndex;
    /**
     * Count of gateway tip adjustments that came back with a success status, shown in the final
     * result alert.
     */
    private int tipSuccessCount;
    private ArrayList<BaseTransactionInfo> tipList;
    /**
     * True while the list has its captured height; scrollToRow and restoreRecyclerHeight each act
     * only from the matching state, so repeated keyboard events don't shrink the list twice.
     */
    private boolean recyclerFullHeight = true;

    private void captureRecyclerHeight() {
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so only the first frame's height is kept; returning
                // false cancels that one drawing pass.
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                recyclerHeight = recyclerView.getMeasuredHeight();
                return false;
            }
        });
    }

    private void loadReceipts() {
        setLoading(true);
        String startDate = null;
        String endDate = null;

        // An extended range covers the last 30 days up to now
        if (dateExtended) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -30);
            startDate = DateFormats.formatDateTime(calendar.getTime());
            endDate = DateFormats.formatNowDateTime();
        }

        // The answer arrives in receiptsCallback, which clears the loading state set above.
        ReportApi.getPaymentsReportForGateway(startDate, endDate, receiptsCallback);
    }

    private ArrayList<BaseTransactionInfo> getSettleTransactions() {
        // In settle-all mode the live list itself is returned, so every loaded row is settled
        // regardless of its selection flag.
        if (PaymentGateway.getInstance().isSettleAll()) {
            return transactions;
        }
        ArrayList<BaseTransactionInfo> result = new ArrayList<>();

        if (transactions != null && transactions.size() > 0) {
            // Otherwise a new list holds only the rows flagged for settlement.
            result.addAll(CollectionUtils.select(transactions, BaseTransactionInfo::isSubmitForSettlement));
        }
        return result;
    }

    private ArrayList<BaseTransactionInfo> getTippedTransactions() {
        ArrayList<BaseTransactionInfo> result = new ArrayList<>();

        if (transactions != null && transactions.size() > 0) {
            // Copies first so that filtering to tip-adjusted rows leaves the shared list
            // untouched.
            result.addAll(transactions);
            CollectionUtils.filter(result, BaseTransactionInfo::isTipAdjusted);
        }
        return result;
    }

    /**
     * Handles the report answer; an unsuccessful HTTP response only clears the loading state and
     * leaves the previous list on screen.
     */
    private final Callback<PaymentsReportResponse> receiptsCallback = new Callback<PaymentsReportResponse>() {
        @Override
        public void onResponse(Call<PaymentsReportResponse> call, Response<PaymentsReportResponse> response) {
            setLoading(false);

            if (response.isSuccessful()) {
                PaymentsReportResponse paymentsResponse = response.body();

                if (paymentsResponse.isResponseOK()) {
                    // Fresh result lists for the next settlement run.
                    settledList = new ArrayList<>();
                    failedSettleList = new ArrayList<>();
                    transactions = paymentsResponse.getSearchResult().getResults();

                    // Employees without settle rights only see rows whose user id equals their own
                    // employee id.
                    if (!canSettle()) {
                        CollectionUtils.filter(transactions, (BaseTransactionInfo info) -> isOwnTransaction(info));
                    }
                    // Online orders and payments already waiting in a bulk settlement are dropped
                    // for every user.
                    CollectionUtils.filter(transactions, (BaseTransactionInfo info) -> isEligibleForSettlement(info));

                    // Splits each row into base amount and tip, e.g. 55.00 to capture with a 5.00
                    // tip gives a payment amount of 50.00 and an original tip of 5.00; tip edits
                    // and cancel both rebuild the capture total from these two values.
                    for (BaseTransactionInfo transaction : transactions) {
                        transaction.setPaymentAmount(transaction.getAmountToBeCaptured()
                                .subtract(transaction.getTipAmount()));
                        transaction.setOriginalTipAmount(transaction.getTipAmount());
                    }
                    // Button states and the switch to View mode, which also hands the new list to
                    // the adapter, run on the UI thread.
                    runOnUiThread(this::updateButtons);
                } else {
                    paymentsResponse.showAlert();
                }
            }
        }

        private boolean isOwnTransaction(BaseTransactionInfo info) {
            return info.getUserId().equals(talnorio.getInstance().getAppComponent().getCurrentEmployee().getId());
        }

        private boolean isEligibleForSettlement(BaseTransactionInfo info) {
            return !info.isOnlineOrder()
                    && !talnorio.getInstance().getAppComponent().isPendingBulkSettlement(info.getPaymentInfoId());
        }

        // Tip adjust needs at least one row; settling also needs canSettle to be true.
        private void updateButtons() {
            boolean hasTransactions = transactions.size() > 0;
            adjustTipsButton.setEnabled(hasTransactions);
            settleTransactionsButton.setEnabled(canSettle() && hasTransactions);
            setMode(Mode.View);
        }

        @Override
        public void onFailure(Call<PaymentsReportResponse> call, Throwable t) {
            Logger.debug("getReceiptsForSettlementCallback: onFailure - " + t);
            setLoading(false);
        }
    };

    private boolean isPostProcessTipAdjust() {
        return PaymentGateway.getInstance().isPostProcessAdjustTip();
    }

    /**
     * True only when the gateway's settlement type is not None and the current employee holds the
     * Settlement permission.
     */
    private boolean canSettle() {
        return (PaymentGateway.getInstance().gatewaySettlementType() != PaymentGateway.GatewaySettlementType.None
                && talnorio.getInstance().getAppComponent().getCurrentEmployee().getPermission(EmployeePermissions.Permission.Settlement));
    }

    /**
     * Hides every mode-specific control first, then shows the set that belongs to the new mode.
     * INVISIBLE keeps the two bottom buttons' space in the layout, while GONE removes the other
     * controls. The title text is built only in View mode; the other two modes hide the title
     * layout and show their heading in actionTitleTextView instead.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        adjustTipsButton.setVisibility((this.mode == Mode.View && isPostProcessTipAdjust()) ? View.VISIBLE : View.INVISIBLE);
        settleTransactionsButton.setVisibility((this.mode == Mode.View && canSettle()) ? View.VISIBLE : View.INVISIBLE);
        // The select-all checkbox lives in the list header and is null until the adapter has
        // created that header.
        if (selectAllImageView != null) {
            selectAllImageView.setVisibility(View.GONE);
        }
        titleLayout.setVisibility(View.GONE);
        actionTitleTextView.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);
        printImageView.setVisibility(View.GONE);
        doneTextView.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        String title = "";

        boolean refreshAdapter = true;
        switch (this.mode) {
            case View:
                // The View title follows what the user can do: Settlement if they may settle, else
                // TipAdjust when the gateway adjusts tips after processing, else a plain
                // transaction list.
                if (canSettle()) {
                    title = getString(R.string.Settlement);
                } else if (isPostProcessTipAdjust()) {
                    title = getString(R.string.TipAdjust);
                } else {
                    title = getString(R.string.Transactions);
                }
                titleLayout.setVisibility(View.VISIBLE);
                printImageView.setVisibility(View.VISIBLE);
                break;
            case AdjustTips:
                titleLayout.getTitleTextView().setText(getString(R.string.AdjustTips));
                cancelLayout.setVisibility(View.VISIBLE);
                if (dateExtended) {
                    actionTitleTextView.setText(getString(R.string.DateExtended, getString(R.string.AdjustTips)));
                } else {
                    actionTitleTextView.setText(getString(R.string.AdjustTips));
                }
                actionTitleTextView.setVisibility(View.VISIBLE);
                doneTextView.setVisibility(View.VISIBLE);
                break;
            case Submit:
                titleLayout.getTitleTextView().setText(getString(R.string.SettleTransactions));
                cancelLayout.setVisibility(View.VISIBLE);
                if (dateExtended) {
                    actionTitleTextView.setText(getString(R.string.DateExtended, getString(R.string.SettleTransactions)));
                } else {
                    actionTitleTextView.setText(getString(R.string.SettleTransactions));
                }
                actionTitleTextView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                // With settle-all there is nothing to choose, so no checkbox is shown; otherwise
                // entering Submit pre-selects rows through setSelectAll.
                if (PaymentGateway.getInstance().isSettleAll()) {
                    if (selectAllImageView != null) {
                        selectAllImageView.setVisibility(View.GONE);
                    }
                } else {
                    if (selectAllImageView != null) {
                        selectAllImageView.setVisibility(View.VISIBLE);
                        // setSelectAll already refreshes the adapter
                        setSelectAll(true);
                        refreshAdapter = false;
                    }
                }
                break;
        }
        if (dateExtended) {
            title = getString(R.string.DateExtended, title);
        }
        titleLayout.getTitleTextView().setText(title);
        // Rebinding the rows makes them pick up the new mode for tip editing and checkbox
        // visibility.
        if (refreshAdapter) {
            adapter.setTransactions(transactions);
        }
    }


    /**
     * Sets every row's settlement flag and the header checkbox. Selection is capped at 15 rows.
     * With 20 rows, an alert is shown, rows 0 to 14 are flagged and rows 15 to 19 are cleared, and
     * the selectAll field and header image are left as they were. Deselecting has no cap.
     */
    public void setSelectAll(boolean selectAll) {
        if (selectAll && transactions.size() > 15) {
            showAlertWithPositive(getString(R.string.Settlement),
                    getString(R.string.MaxSettlementSelection, "15"),
                    new DialogButton(getString(R.string.OK)));
            for (int i = 0; i < transactions.size(); i++) {
                transactions.get(i).setSubmitForSettlement(i < 15);
            }
            adapter.setTransactions(transactions);
            return;
        }
        this.selectAll = selectAll;
        updateSelectAllImage();
        for (BaseTransactionInfo transaction : transactions) {
            transaction.setSubmitForSettlement(selectAll);
        }
        adapter.setTransactions(transactions);
    }

    private void toggleSelectAll() {
        setSelectAll(!selectAll);
    }

    private void toggleTransaction(SettlementAdapter.SettlementViewHolder holder) {
        BaseTransactionInfo transaction = holder.getTransaction();
        // Adding a row is refused once 15 are already flagged; removing a row is always allowed.
        if (!transaction.isSubmitForSettlement() && getSettleTransactions().size() >= 15) {
            showAlertWithPositive(getString(R.string.Settlement),
                    getString(R.string.MaxSettlementSelection, "15"),
                    new DialogButton(getString(R.string.OK)));
            return;
        }
        transaction.setSubmitForSettlement(!transaction.isSubmitForSettlement());
        holder.updateSelectImage();
        // The header checkbox is recomputed so it shows checked only when every row is now
        // flagged.
        refreshSelectAllState();
    }

    private void updateSelectAllImage() {
        if (selectAllImageView != null) {
            selectAllImageView.setImageResource(selectAll ? R.drawable.checkbox_blue : R.drawable.checkbox_empty);
        }
    }

    private void startAdjustTips() {
        setMode(Mode.AdjustTips);
    }

    /**
     * Uses one of two paths. When the gateway supports tip adjustment itself, rows go one at a
     * time through adjustNextTip and the adjust-tip event handler under the progress overlay.
     * Otherwise all rows go to the server in one batch and tipAdjustCallback handles the answer.
     * An empty or null list only shows a message.
     */
    private void sendTipAdjustments(ArrayList<BaseTransactionInfo> transactions) {
        if (transactions != null && transactions.size() > 0) {
            Logger.debug("Number of tips to send: " + transactions.size());
            if (PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.TipAdjust)) {
                tipIndex = 0;
                tipSuccessCount = 0;
                tipList = transactions;
                showProgress(true);
                adjustNextTip();
            } else {
                setLoading(true);
                OrderBatch request = new OrderBatch();
                request.addTransactions(transactions);
                PaymentSender.submitBatchTipResult(request, tipAdjustCallback);
            }
        } else {
            showMessage(getString(R.string.NoTipsAdjusted));
        }
    }

    /**
     * Answer to the batch tip upload; an unsuccessful HTTP response only clears the loading state.
     */
    private final Callback<PaymentsResponse> tipAdjustCallback = new Callback<PaymentsResponse>() {
        @Override
        public void onResponse(Call<PaymentsResponse> call, Response<PaymentsResponse> response) {
            setLoading(false);

            if (response.isSuccessful()) {
                PaymentsResponse paymentsResponse = response.body();

                if (paymentsResponse.isResponseOK()) {
                    // Runs over every loaded row, not just the tipped ones: each current tip
                    // becomes the new baseline and the row's local order is deleted before the
                    // report is reloaded.
                    for (BaseTransactionInfo transaction : transactions) {
                        transaction.setOriginalTipAmount(transaction.getTipAmount());
                        talnorio.getInstance().getOrderManager().getOrderStore().deleteLocalOrder(transaction.getOrderId());
                    }
                    loadReceipts();
                } else {
                    paymentsResponse.showAlert();
                }
            }
        }

        // A failed call still reloads, so the list shows what the server returns.
        @Override
        public void onFailure(Call<PaymentsResponse> call, Throwable t) {
            setLoading(false);
            showMessage(getString(R.string.Error));
            loadReceipts();
        }
    };

    /**
     * Returns null once the index has passed the end, which ends the sequential run.
     */
    private BaseTransactionInfo getCurrentTipTransaction() {
        return tipIndex < tipList.size() ? tipList.get(tipIndex) : null;
    }

    /**
     * Drives the one-at-a-time tip run: each call starts the gateway adjustment for the current
     * row, and the gateway's event calls back here after advancing tipIndex. When no row is left,
     * the gateway task is cancelled and the overlay closed. An alert then shows successes against
     * the total, for example 3 of 4.
     */
    private void adjustNextTip() {
        BaseTransactionInfo transaction = getCurrentTipTransaction();
        if (transaction != null) {
            showTipProgress(transaction);
            PaymentRequest request = new PaymentRequest(transaction);
            PaymentGateway.getInstance().adjustTipAmount(request, transaction.getProcessorTransactionCode());
        } else {
            PaymentGateway.getInstance().cancelTask();
            showProgress(false);
            int tipListCount = tipList.size();
            showAlertWithPositive(getString(R.string.AdjustTips),
                    getString(R.string.AdjustTipResult, tipSuccessCount, tipListCount),
                    new DialogButton(getString(R.string.OK), this::onAdjustResultDismissed));
        }
    }

    private void onAdjustResultDismissed(DialogInterface dialog, int which) {
        // The reload starts only after the result alert is dismissed, not when the run itself
        // ends.
        ThreadUtil.runDelayed(() -> loadReceipts(), 500L, TimeUnit.MILLISECONDS);
    }

    private void onSettleAction() {
        if (!canSettle()) {
            showTitledMessage(getString(R.string.PermissionDenied), getString(R.string.SettlementPermissionDenied));
        } else if (transactions.size() > 0) {
            setMode(Mode.Submit);
        }
    }

    /**
     * Settles the rows chosen by getSettleTransactions; per-row results come back as gateway
     * settlement events and the end as a completion event.
     */
    private void submitClicked() {
        settleList = getSettleTransactions();

        switch (PaymentGateway.getInstance().gatewaySettlementType()) {
            // ServerSettle counts all rows as settled up front and then falls through to default
            // to show the loading state.
            case ServerSettle:
                settledList.addAll(settleList);

            default:
                setLoading(true);
                break;

            // Client-side settlement shows the progress overlay at step 1 of the row count, e.g. 1
            // of 8; each settlement event then moves it on.
            case ClientSettle:
            case ClientSettleAll:
                showProgress(true);
                updateProgress("Starting Settlement", 1, settleList.size());
                break;
        }
        // Called for every settlement type, including the ones that only show the loading state.
        PaymentGateway.getInstance().settleTransactions(settleList);
    }

    /**
     * Done button action: in AdjustTips mode it sends the tip-adjusted rows and returns to View
     * mode; any other mode settles.
     */
    private void onActionClicked() {
        switch (mode) {
            case AdjustTips:
                sendTipAdjustments(getTippedTransactions());
                setMode(Mode.View);
                break;

            case View:
            default:
                submitClicked();
                break;
        }
    }

    /**
     * Restores each row's tip to its baseline and rebuilds the capture total, e.g. base 50.00 with
     * original tip 5.00 gives 55.00 again; outside AdjustTips only the mode is reset.
     */
    private void cancelAdjustTips() {
        if (mode == Mode.AdjustTips) {
            for (BaseTransactionInfo transaction : transactions) {
                transaction.setTipAmount(transaction.getOriginalTipAmount());
                transaction.setAmountToBeCaptured(transaction.getPaymentAmount().add(transaction.getTipAmount()));
            }
            adapter.notifyAllSectionsDataSetChanged();
        }
        setMode(Mode.View);
    }

    /**
     * Shows the loaded rows as a single section. Its header reuses the row layout as column
     * headings and carries the select-all checkbox.
     */
    public class SettlementAdapter extends SectioningAdapter {

        private final ItemActionListener listener;
        private ArrayList<BaseTransactionInfo> transactions;

        SettlementAdapter(ItemActionListener listener) {
            this.listener = listener;
        }

        /**
         * Keeps the list reference it is given, so later flag and tip changes on those objects
         * appear on the next redraw without another call.
         */
        public void setTransactions(ArrayList<BaseTransactionInfo> transactions) {
            if (transactions == null) {
                this.transactions.clear();
            } else {
                this.transactions = transactions;
            }
            notifyAllSectionsDataSetChanged();
        }

        @Override
        public int getNumberOfSections() {
            return 1;
        }

        @Override
        public int getNumberOfItemsInSection(int section) {
            return transactions != null ? transactions.size() : 0;
        }

        @Override
        public boolean doesSectionHaveHeader(int section) {
            return true;
        }

        /**
         * The header uses the row layout with its tip label shown and the tip field hidden, the
         * reverse of item rows; its checkbox is stored in the activity as selectAllImageView.
         */
        @Override
        public SectioningAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.settlement_row_cell, parent, false);
            view.setBackgroundColor(getResources().getColor(R.color.talnorioLightAccent));
            selectAllImageView = view.findViewById(R.id.settlement_select_image_view);
            selectAllImageView.setImageResource(selectAll ? R.drawable.checkbox_blue : R.drawable.checkbox_empty);
            selectAllImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            selectAllImageView.setOnClickListener(this::onSelectClicked);

            TextView textView = view.findViewById(R.id.settlement_date_time_text_view);
            textView.setTextColor(ThemeResources.getTalnorioBlue());
            textView = view.findViewById(R.id.settlement_receipt_text_view);
            textView.setTextColor(ThemeResources.getTalnorioBlue());
            textView = view.findViewById(R.id.settlement_last4_text_view);
            textView.setTextColor(ThemeResources.getTalnorioBlue());
            textView = view.findViewById(R.id.settlement_total_text_view);
            textView.setTextColor(ThemeResources.getTalnorioBlue());
            textView = view.findViewById(R.id.settlement_tip_text_view);
            textView.setTextColor(ThemeResources.getTalnorioBlue());
            textView.setVisibility(View.VISIBLE);

            CurrencyEditText tipEditText = view.findViewById(R.id.settlement_tip_amount_edit_text);
            tipEditText.setVisibility(View.GONE);

            return new HeaderViewHolder(view);
        }

        private void onSelectClicked(View target) {
            toggleSelectAll();
        }

        @Override
        public SectioningAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.settlement_row_cell, parent, false);
            return new SettlementViewHolder(view, listener);
        }

        @Override
        public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder holder, int section, int relativePosition, int absolutePosition) {
            SettlementViewHolder viewHolder = (SettlementViewHolder) holder;
            // relativePosition indexes the list directly because there is only one section.
            viewHolder.bind(transactions.get(relativePosition));
            viewHolder.setSection(section);
            viewHolder.setPosition(relativePosition);
        }

        /**
         * One payment row: its checkbox toggles the settlement flag, and its tip field updates the
         * row's tip and total and moves focus to the next row's tip.
         */
        public class SettlementViewHolder extends SectioningAdapter.ItemViewHolder implements View.OnClickListener {
            private final ImageView selectImageView;
            private final TextView dateTimeTextView;
            private final TextView receiptTextView;
            private final TextView last4TextView;
            private final CurrencyEditText tipEditText;
            private int section;
            private int position;
            private BaseTransactionInfo transaction;
            private TextView totalTextView;

            public SettlementViewHolder(View itemView, ItemActionListener listener) {
                super(itemView);
                selectImageView = itemView.findViewById(R.id.settlement_select_image_view);
                selectImageView.setOnClickListener(this::onSelectImageClicked);
                dateTimeTextView = itemView.findViewById(R.id.settlement_date_time_text_view);
                receiptTextView = itemView.findViewById(R.id.settlement_receipt_text_view);
                last4TextView = itemView.findViewById(R.id.settlement_last4_text_view);
                TextView textView = itemView.findViewById(R.id.settlement_tip_text_view);
                textView.setVisibility(View.GONE);
                tipEditText = itemView.findViewById(R.id.settlement_tip_amount_edit_text);
                tipEditText.setVisibility(View.VISIBLE);
                tipEditText.setOnAmountChangedListener(this::onTipAmountChanged);
                tipEditText.setOnActionClickListener(this::onTipKeyboardAction);
                tipEditText.setOnFocusChangeListener(((view, hasFocus) -> onTipFocusChanged(listener, view, hasFocus)));
                totalTextView = itemView.findViewById(R.id.settlement_total_text_view);
            }

            private void onSelectImageClicked(View target) {
                toggleTransaction(this);
            }

            /**
             * The amount is read back from the field rather than taken from the argument, and the
             * capture total becomes base plus tip, e.g. 50.00 plus 7.50 shows 57.50.
             */
            private void onTipAmountChanged(BigDecimal amount) {
                BigDecimal tipAmount = tipEditText.getAmount();
                transaction.setTipAmount(tipAmount);
                transaction.setAmountToBeCaptured(transaction.getPaymentAmount().add(tipAmount));
                totalTextView.setText(CurrencyFormatter.formatCurrency(transaction.getAmountToBeCaptured()));
            }

            private void onTipKeyboardAction(KeyboardHelper.Keyboard keyboard, int action) {
                BigDecimal tipAmount = tipEditText.getAmount();
                // Tips above 30% of the payment amount must be confirmed
                BigDecimal threshold = transaction.getPaymentAmount().multiply(new BigDecimal("0.3"));
                // Only the keyboard's action key triggers the tip check; the close key removes the
                // keyboard and other keys are ignored here.
                if (action != R.id.keyboard_action) {
                    if (action == R.id.keyboard_close) {
                        keyboard.remove();
                    }
                } else if (tipAmount.compareTo(threshold) > 0) {
                    showAlertWithTwoButtons(getString(R.string.AbnormalTipAmount),
                            getString(R.string.AbnormalTipAmountDescription, CurrencyFormatter.formatCurrency(tipAmount)),
                            new DialogButton(getString(R.string.Yes), (di, which) ->
                                    confirmHighTip(keyboard, di, which)),
                            new DialogButton(getString(R.string.No), (di, which) ->
                                    restoreTipAmount(di, which)));
                } else {
                    advanceTipFocus(keyboard, getAdapterPosition());
                }
            }

            private void confirmHighTip(KeyboardHelper.Keyboard keyboard, DialogInterface dialog, int which) {
                advanceTipFocus(keyboard, getAdapterPosition());
            }

            /**
             * Declining puts the baseline tip back into the field.
             */
            private void restoreTipAmount(DialogInterface dialog, int which) {
                tipEditText.setText(CurrencyFormatter.formatCurrency(transaction.getOriginalTipAmount()));
            }

            /**
             * Losing focus tells the activity to restore the list height. Gaining focus registers
             * a keyboard listener that reports its offset, so the activity can shrink the list and
             * scroll to this row. The position passed is two less than the adapter position.
             */
            private void onTipFocusChanged(ItemActionListener listener, View view, boolean hasFocus) {
                int position = getAdapterPosition() - 2;
                if (!hasFocus) {
                    listener.onItemAction(view, position, false, 0);
                } else {
                    KeyboardHelper.Keyboard keyboard = tipEditText.getKeyboard();
                    if (keyboard != null) {
                        keyboard.setListener(offset -> notifyFocusScroll(listener, view, position, offset));
                    }
                }
            }

            private void notifyFocusScroll(ItemActionListener listener, View view, int position, int offset) {
                listener.onItemAction(view, position, true, offset);
            }

            /**
             * Treats the row as last when its adapter position minus two equals the last list
             * index, and then closes the keyboard. Otherwise focus moves to the next adapter
             * position only if that row is currently bound; if it is off screen, nothing happens.
             */
            private void advanceTipFocus(KeyboardHelper.Keyboard keyboard, int adapterPosition) {
                int currentItem = getAdapterPosition() - 2;
                int lastItem = transactions.size() - 1;

                if (lastItem == currentItem) {
                    keyboard.remove();
                } else {
                    int nextAdapterIndex = getAdapterPosition() + 1;
                    SettlementViewHolder holder = (SettlementViewHolder) recyclerView.findViewHolderForAdapterPosition(nextAdapterIndex);
                    if (holder != null && holder.tipEditText != null) {
                        recyclerView.scrollToPosition(Math.max(nextAdapterIndex - 2, 0));
                        holder.tipEditText.requestFocus();
                    }
                }
            }

            @Override
            public void onClick(View view) {
            }

            public void setSection(int section) {
                this.section = section;
            }

            public void setPosition(int position) {
                this.position = position;
            }

            public BaseTransactionInfo getTransaction() {
                return transaction;
            }

            /**
             * Fills the row, and enables the tip field with its button background only in
             * AdjustTips mode.
             */
            public void bind(BaseTransactionInfo transaction) {
                this.transaction = transaction;

                updateSelectImage();

                String dateTimeString = DateFormats.formatShortDate(transaction.paymentDate()) + " " + DateFormats.formatTime(transaction.paymentDate());
                dateTimeTextView.setText(dateTimeString);
                receiptTextView.setText(transaction.getTransactionCode());
                last4TextView.setText(transaction.getCardNumber());
                totalTextView.setText(CurrencyFormatter.formatCurrency(transaction.getAmountToBeCaptured()));
                tipEditText.setEnabled(mode == Mode.AdjustTips);
                tipEditText.setBackgroundResource(mode == Mode.AdjustTips ? R.drawable.talnorio_blue_button_off : 0);
                tipEditText.setAmount(transaction.getTipAmount());
            }

            public void updateSelectImage() {
                // Checkboxes appear only in Submit mode, and never when the gateway settles
                // everything.
                if (PaymentGateway.getInstance().isSettleAll()) {
                    selectImageView.setVisibility(View.GONE);
                } else {
                    selectImageView.setVisibility(mode == Mode.Submit ? View.VISIBLE : View.GONE);
                    selectImageView.setImageResource(transaction.isSubmitForSettlement() ? R.drawable.checkbox_blue : R.drawable.checkbox_empty);
                    selectImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        }
    }

    /**
     * One finished gateway tip adjustment: its receipt is queued whether or not it succeeded,
     * successes are counted, and the run moves on to the next row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGatewayAdjustTipEvent(PaymentGateway.GatewayAdjustTipEvent event) {
        PaymentSender.queueBatchTipReceipt(new OrderPaymentRequest(event.adjustTipPayment));
        if (event.adjustTipPayment.getPaymentResponse().isStatusSuccess()) {
            tipSuccessCount++;
        }
        tipIndex++;
        adjustNextTip();
    }

    private void showTipProgress(BaseTransactionInfo transaction) {
        String description = "Adjusting\nReceipt: " + transaction.getTransactionCode() + " Auth: " + transaction.getAuthCode()
                + "\nTip: " + CurrencyFormatter.formatCurrency(transaction.getTipAmount())
                + " Total: " + CurrencyFormatter.formatCurrency(transaction.getAmountToBeCaptured());
        // Progress shows a 1-based step, so the first row (tipIndex 0) reads 1 of n.
        updateProgress(description, tipIndex + 1, tipList.size());
    }

    private void showSettlementProgress(PaymentGateway.GatewaySettlementEvent event) {
        // The step is the number of results so far, settled plus failed, out of the rows sent.
        int progress = settledList.size() + failedSettleList.size();
        String description = "Settlement " + event.settledPayment.getPaymentResponse().getStatus()
                + "\nReceipt: " + event.transaction.getTransactionCode()
                + " Auth: " + event.transaction.getAuthCode()
                + "\nAmount: " + CurrencyFormatter.formatCurrency(event.settledPayment.getPaymentRequest().getAmount());
        updateProgress(description, progress, settleList.size());
    }

    private void updateProgress(String description, int progress, int max) {
        Logger.debug(description + " - (" + progress + "/" + max + ")");
        progressDescriptionTextView.setText(description);
        progressBar.setProgress(progress);
        progressBar.setMax(max);
        progressTextView.setText(progress + " of " + max);
    }

    /**
     * While the overlay shows, the window ignores touches; the visibility checks make repeated
     * calls with the same value do nothing.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (progressLayout.getVisibility() != View.VISIBLE) {
                progressLayout.setVisibility(View.VISIBLE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        } else if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * The dialog gets the current lists; the reload started here later replaces the activity's
     * lists with new ones.
     */
    private void showSettlementSummary(ArrayList<BaseTransactionInfo> settledList, ArrayList<BaseTransactionInfo> failedList) {
        SettlementCompleteDialogFragment dialog = new SettlementCompleteDialogFragment();
        dialog.setTransactions(settledList, failedList);
        dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
        loadReceipts();
    }

    /**
     * Ends true only when every row is flagged, and also when the list is empty.
     */
    private void refreshSelectAllState() {
        selectAll = true;
        for (BaseTransactionInfo transaction : transactions) {
            if (!transaction.isSubmitForSettlement()) {
                selectAll = false;
                break;
            }
        }
        updateSelectAllImage();
    }

    /**
     * One settled payment: it is sorted into settled or failed, and a failure carries the
     * gateway's message or a generic error. The progress then advances and a capture receipt is
     * queued for the payment's order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGatewaySettlementEvent(PaymentGateway.GatewaySettlementEvent event) {
        BaseTransactionInfo transaction = event.transaction;
        Payment payment = event.settledPayment;

        Logger.debug("settle " + payment.getPaymentResponse().getStatus()
                + " - order: " + payment.getPaymentRequest().getOrderId()
                + " payment: " + payment.getPaymentRequest().getPaymentInfoId()
                + " amount: " + payment.getPaymentRequest().getAmount());
        if (payment.getPaymentResponse().isStatusSuccess()) {
            settledList.add(transaction);
        } else {
            if (payment.getPaymentResponse() != null && !TextUtils.isEmpty(payment.getPaymentResponse().getErrorMessage())) {
                transaction.setSettlementError(payment.getPaymentResponse().getErrorMessage());
            } else {
                transaction.setSettlementError(getString(R.string.Error));
            }
            failedSettleList.add(transaction);
        }
        showSettlementProgress(event);
        CaptureRequest capture = new CaptureRequest();
        capture.getCaptureRequest().add(payment);
        PaymentSender.queueCaptureReceipt(capture, payment.getPaymentRequest().getOrderId());
    }

    /**
     * Ends a settlement run. An error message in the event is shown, and for some card readers the
     * report reloads after two seconds. Without an error, the result depends on the gateway type:
     * per-row types show the summary dialog, and ClientSettleAll queues one settle-all record.
     * ServerSettleAll reports every settle row as settled, and type None does nothing further.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGatewaySettlementCompleteEvent(PaymentGateway.GatewaySettlementCompleteEvent event) {
        Logger.debug("settlement complete!");
        PaymentGateway.getInstance().cancelTask();
        showProgress(false);

        if (!TextUtils.isEmpty(event.errorMessage)) {
            setLoading(false);
            // The message title depends on device and card reader checks.
            showTitledMessage(getString(DeviceInfo.isPoyntDevice() || talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderPoynt()
                    ? R.string.Settlement : R.string.SettlementError), event.errorMessage);
            if(talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderPoynt()){
                ThreadUtil.runDelayed(()-> loadReceipts(),2, TimeUnit.SECONDS);
            }
        } else {
            switch (PaymentGateway.getInstance().gatewaySettlementType()) {
                case ClientSettle:
                case ServerSettle:
                    showSettlementSummary(settledList, failedSettleList);
                    break;

                case ClientSettleAll:
                    showMessage(getString(R.string.SettlementComplete));
                    // The record lists the payment ids of the settled rows, their count and their
                    // total amount.
                    if (settledList.size() > 0) {
                        // Example: two settled rows of 20.00 and 35.50 give a total of 55.50 and a
                        // count of 2 in the record.
                        BigDecimal totalAmount = BigDecimal.ZERO;
                        ArrayList<Long> paymentsToBeSettled = new ArrayList<Long>();

                        for (BaseTransactionInfo payment : settledList) {
                            paymentsToBeSettled.add(payment.getPaymentInfoId());
                            totalAmount = totalAmount.add(payment.getAmountToBeCaptured());
                        }

                        PaymentsToSettle settleAllRequest = new PaymentsToSettle();
                        settleAllRequest.setPaymentsToBeSettled(paymentsToBeSettled);

                        SettlementSummary settleAllResponse = new SettlementSummary();
                        settleAllResponse.setStatus("SUCCESS");
                        settleAllResponse.setTotalSettlementAmount(totalAmount);
                        settleAllResponse.setNoOfTxnsSettled(settledList.size());

                        SettlementRequest settleAllRecord = new SettlementRequest();
                        settleAllRecord.setSettleAllRequest(settleAllRequest);
                        settleAllRecord.setPaymentResponse(settleAllResponse);


                        PaymentSender.queueSettleAllReceipt(settleAllRecord);
                    }
                    // The reload happens even when nothing was settled.
                    loadReceipts();
                    break;

                case ServerSettleAll:
                    // Replaces settledList with the rows chosen for settling, while
                    // failedSettleList stays as collected from the events.
                    settledList = getSettleTransactions();
                    showSettlementSummary(settledList, failedSettleList);
                    break;

            }
        }
    }

    /**
     * Screen modes: View lists rows, AdjustTips edits tips, Submit chooses rows to settle.
     */
    public enum Mode {
        View,
        AdjustTips,
        Submit
    }

    /**
     * Called by tip fields: actionDown true shrinks the list by the keyboard offset and scrolls to
     * the row, while false restores the full height.
     */
    @Override
    public void onItemAction(View view, int position, boolean actionDown, int offset) {
        if (actionDown) {
            scrollToRow(position, offset);
        } else {
            restoreRecyclerHeight();
        }
    }

    /**
     * Acts once per keyboard appearance; e.g. a captured height of 1200 with an offset of 400
     * becomes 800 until restored.
     */
    private void scrollToRow(int position, int offset) {
        if (!recyclerFullHeight) {
            return;
        }

        setRecyclerHeight(recyclerHeight - offset);
        recyclerView.scrollToPosition(position);
        recyclerFullHeight = false;
    }

    private void setRecyclerHeight(int height) {
        if (recyclerView == null) {
            return;
        }

        // The cast requires the list to sit in a LinearLayout; the parent is asked to lay out
        // again so the new height takes effect.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        params.height = height;
        recyclerView.setLayoutParams(params);
        ViewParent parent = recyclerView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).requestLayout();
        }
    }

    private void restoreRecyclerHeight() {
        if (recyclerFullHeight) {
            return;
        }
        setRecyclerHeight(recyclerHeight);
        recyclerFullHeight = true;
    }
}
