/*
 * Runs the checkout screen where a cashier picks a tender type, sets the tender amount, may split
 * the bill (half, quarter, a custom count or by position) or use a pre-authorization, and then
 * hands off to the next checkout step through the listener from getListener. Nearly all state
 * lives in the shared object from getCheckoutData: the fragment changes tender type, scope, split
 * mode, shares and amounts there, then rebuilds button styles, amount limits and keyboard
 * behaviour from it. onResume registers for EventBus reader events and calls refreshPaymentState,
 * which resets the screen and starts the OrderSplitCalculator with this fragment as its listener.
 * Card swipes arrive as events and go straight to the credit or gift-card path. Taps and keyboard
 * actions go through submitPayment and its validation chain.
 */
package com.talnorio.androidclient.ui.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.giftcard.GiftCardData;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.payment.CreditCard;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.model.storecredit.StoreCredit;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.BaseActivity;
import com.talnorio.androidclient.ui.keyboard.NumericEditText;
import com.talnorio.androidclient.ui.keyboard.PaymentEditText;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CardInputHandler;
import unnamed.CheckoutFragment;
import unnamed.CustomerApi;
import unnamed.CustomerResponse;
import unnamed.DeviceInfo;
import unnamed.DialogButton;
import unnamed.KeyboardHelper;
import unnamed.Logger;
import unnamed.BigDecimalKt;
import unnamed.CurrencyFormatter;
import unnamed.NetworkStatus;
import unnamed.ThreadUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.AppData;
import unnamed.FragmentUtilsKt;
import unnamed.OrderSplitCalculator;
import unnamed.OrderService;
import unnamed.Payment;
import unnamed.PaymentRequest;
import unnamed.PaymentResponse2;
import unnamed.OrderPaymentState;
import unnamed.PaymentNotesFragment;
import unnamed.PaymentPositionAdapter;
import unnamed.ReceiptPopup;
import unnamed.ShiftOpeningBalanceFragment;
import unnamed.StoreCreditApi;
import unnamed.StoreCreditResponse;
import unnamed.ThemeResources;
import unnamed.ShiftFragmentFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OrderSplitListener so the shared OrderSplitCalculator can push the order for the
 * chosen position back into onPositionOrderChanged, which then drives the tender amount and the
 * selected item ids.
 */
public class PaymentSelectionFragment extends CheckoutFragment implements OrderSplitCalculator.OrderSplitListener {

    @BindView(R.id.tender_amount_edit_text)
    PaymentEditText tenderAmountEditText;

    @BindView(R.id.tender_amount_text)
    TextView tenderAmountText;

    @BindView(R.id.split_payment)
    TextView splitPaymentButton;

    @BindView(R.id.pay_button)
    Button payButton;

    @BindView(R.id.manual_button)
    Button manualEntryButton;

    @BindView(R.id.use_preauth_button)
    TextView usePreAuthButton;

    @BindView(R.id.pre_auth_button)
    TextView preAuthButton;

    @BindView(R.id.split_half)
    TextView splitHalfButton;

    @BindView(R.id.split_quarter)
    TextView splitQuarterButton;

    @BindView(R.id.split_custom)
    TextView splitCustomButton;

    @BindView(R.id.split_by_position)
    TextView splitByPositionButton;

    @BindView(R.id.msr_status_text)
    TextView msrStatusText;

    /**
     * Backs the by-position list. It is created in onViewCreated and attached to recyclerView only
     * while the split mode is ByPosition. A tap on a row calls showPositionDetails with that row's
     * index.
     */
    private PaymentPositionAdapter positionAdapter;

    /**
     * Built lazily by getHouseAccountCallback and then reused for every store-credit lookup made
     * by this fragment instance.
     */
    private Callback<StoreCreditResponse> houseAccountCallback;

    @BindView(R.id.credit_button)
    ViewGroup creditButton;

    @BindView(R.id.cash_button)
    ViewGroup cashButton;

    @BindView(R.id.check_button)
    ViewGroup checkButton;

    @BindView(R.id.gift_card_button)
    ViewGroup giftCardButton;

    @BindView(R.id.store_credit_button)
    ViewGroup storeCreditButton;

    @BindView(R.id.other_button)
    ViewGroup otherButton;

    @BindView(R.id.positions_list_view)
    RecyclerView recyclerView;

    @BindView(R.id.notes_button)
    ImageView notesButton;

    @BindView(R.id.credit_image)
    ImageView creditImage;

    @BindView(R.id.cash_image)
    ImageView cashImage;

    @BindView(R.id.check_image)
    ImageView checkImage;

    @BindView(R.id.gift_card_image)
    ImageView giftCardImage;

    @BindView(R.id.store_credit_image)
    ImageView storeCreditImage;

    @BindView(R.id.other_image)
    ImageView otherImage;

    @BindView(R.id.credit_label)
    TextView creditLabel;

    @BindView(R.id.cash_label)
    TextView cashLabel;

    @BindView(R.id.gift_card_label)
    TextView giftCardLabel;

    @BindView(R.id.check_label)
    TextView checkLabel;

    @BindView(R.id.store_credit_label)
    TextView storeCreditLabel;

    @BindView(R.id.other_label)
    TextView otherLabel;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payment_selection_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Most buttons are wired here by method reference. The pre-auth and use-pre-auth buttons
        // instead rely on the @OnClick methods further down.
        splitPaymentButton.setOnClickListener(this::onSplitPaymentClicked);
        splitHalfButton.setOnClickListener(this::onSplitHalfClicked);
        splitQuarterButton.setOnClickListener(this::onSplitQuarterClicked);
        splitCustomButton.setOnClickListener(this::onSplitCustomClicked);
        splitByPositionButton.setOnClickListener(this::onSplitByPositionClicked);
        creditButton.setOnClickListener(this::onCreditClicked);
        cashButton.setOnClickListener(this::onCashClicked);
        checkButton.setOnClickListener(this::onCheckClicked);
        storeCreditButton.setOnClickListener(this::onStoreCreditClicked);
        otherButton.setOnClickListener(this::onOtherClicked);
        // Gift cards need at least the Starter tier. Below it the button stays clickable but only
        // shows an upgrade message, and updatePaymentTypeButtons also greys it out.
        if (talnorio.getInstance().getAppComponent().getMerchantData().minimumTierLevel(MerchantData.TierType.Starter)) {
            giftCardButton.setOnClickListener(this::onGiftCardClicked);
        }
        else {
            giftCardButton.setOnClickListener(this::onGiftCardUpgradeClicked);
        }
        notesButton.setOnClickListener(this::onNotesClicked);
        payButton.setOnClickListener(this::onPayClicked);
        manualEntryButton.setOnClickListener(this::onManualEntryClicked);

        // Sets up the tender keyboard's action listener and action label before the first
        // refreshPaymentState in onResume fills the amount.
        setupTenderAmountEditText();

        // Row taps pass the adapter position straight to showPositionDetails.
        positionAdapter = new PaymentPositionAdapter(this::showPositionDetails);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    private void onSplitPaymentClicked(View view) {
        togglePaymentSplit();
    }

    private void onSplitHalfClicked(View view) {
        // Half and Quarter pass the share count directly. For example, Quarter stores 4 total
        // shares and then resets the tender from the new amount due.
        applySplitType(OrderPaymentState.SplitMode.Half, new BigDecimal(2));
    }

    private void onSplitQuarterClicked(View view) {
        applySplitType(OrderPaymentState.SplitMode.Quarter, new BigDecimal(4));
    }

    private void onSplitCustomClicked(View view) {
        // The custom count is asked for in a dialog, and the split is applied only when the dialog
        // is confirmed.
        showCustomSplitDialog(view.getContext());
    }

    private void onSplitByPositionClicked(View view) {
        applyByPositionSplit();
    }

    private void onCreditClicked(View view) {
        selectPaymentType(OrderPaymentState.TenderType.Credit);
    }

    private void onCashClicked(View view) {
        // Cash goes through payWithCash so the cash-drawer shift check runs before the tender type
        // changes.
        payWithCash();
    }

    private void onCheckClicked(View view) {
        selectPaymentType(OrderPaymentState.TenderType.Check);
    }

    private void onStoreCreditClicked(View view) {
        // Store credit first needs a customer and a credit lookup, so it does not go through
        // selectPaymentType directly.
        startHouseAccount();
    }

    private void onOtherClicked(View view) {
        selectPaymentType(OrderPaymentState.TenderType.Other);
    }

    private void onGiftCardClicked(View view) {
        selectPaymentType(OrderPaymentState.TenderType.GiftCard);
    }

    private void onGiftCardUpgradeClicked(View view) {
        showMessage(getString(R.string.Alert_UpgradeTierMessage));
    }

    private void onNotesClicked(View view) {
        // The keyboard is hidden before the notes screen opens on the root. The notes fragment
        // gets the same order payment object, so its edits land on the payment request this screen
        // later submits.
        hideKeyboard();

        PaymentNotesFragment paymentNotesFragment = new PaymentNotesFragment();
        paymentNotesFragment.setOrderPayment(getCheckoutData().getOrderPayment());
        paymentNotesFragment.setTargetFragment(this, 0);
        FragmentUtilsKt.showFragmentOnRoot((AppCompatActivity) getActivity(), paymentNotesFragment);
    }

    private void onPayClicked(View view) {
        // The Pay button and the keyboard action both use the normal path. Only the manual-entry
        // button passes true, which skips the EMV reader hand-off for credit.
        submitPayment(false);
    }

    private void onManualEntryClicked(View view) {
        submitPayment(true);
    }

    private void showPositionDetails(Integer position) {
        // position is the adapter row index and is used for both getPositionOrders and
        // getPositionIds, so those two lists must stay aligned row for row.
        OrderDetails positionOrder = talnorio.getInstance().getOrderSplitCalculator().getPositionOrders().get(position);
        // Narrows the calculator's selection to this position's items before its total is
        // formatted and the receipt popup is built.
        talnorio.getInstance().getOrderSplitCalculator().retainSelectedItems(positionOrder);
        String positionTotalText = CurrencyFormatter.formatCurrency(positionOrder.getOrderAmount());
        Integer positionId = talnorio.getInstance().getOrderSplitCalculator().getPositionIds().get(position);

        // A positive id gives a numbered title. Zero or less marks unassigned items: for example,
        // id 0 gives the unassigned title with only the formatted total.
        String titleText = positionId > 0 ? getString(R.string.PositionDetailsTitleFormat, positionId, positionTotalText) :
                getString(R.string.UnassignedPositionDetailsTitleFormat, positionTotalText);
        // The popup is as wide as dialog_width_small and as tall as its parent, and is centred
        // over this fragment's root view.
        float smallerDialogSize = getContext().getResources().getDimension(R.dimen.dialog_width_small);
        ReceiptPopup positionReceipt = new ReceiptPopup(getContext(), (int) smallerDialogSize, ViewGroup.LayoutParams.MATCH_PARENT, titleText, positionOrder);
        positionReceipt.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    private void setupTenderAmountEditText() {
        KeyboardHelper.OnActionListener onActionClickListener = this::onKeyboardAction;

        tenderAmountEditText.setOnActionClickListener(onActionClickListener);
        // The keyboard's action key shows the same label as the Pay button.
        // updatePaymentTypeButtons refreshes it whenever the tender type changes.
        tenderAmountEditText.setActionString(getPayButtonText());
    }

    private void onKeyboardAction(KeyboardHelper.Keyboard keyboard, int buttonId) {
        // The action key closes the keyboard first and submits only when checkTenderAmount accepts
        // the amount. submitPayment then runs the full validatePayment chain, which repeats that
        // check.
        if (buttonId == R.id.keyboard_action)
        {
            keyboard.remove();

            if (checkTenderAmount())
                submitPayment(false);
        }
        else if (buttonId == R.id.keyboard_cash_exact) {
            // The exact-cash key fills in the order's whole remaining balance, not the split share
            // that getAmountDue returns.
            tenderAmountEditText.setAmount(getCheckoutData().getOrderDetails().getAmountRemainingToBePaid());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getCheckoutData().getGiftCardActivation() != null)
            return;  // gift card activation in progress, do not start payment processor logic

        // Registration happens on each resume and is undone in onPause, so the @Subscribe handlers
        // only run while the fragment is in the foreground.
        EventBus.getDefault().register(this);

        getListener().createImageButton(true, true);
        getListener().createTextButton(false, null, null);

        // Refreshing clears any chosen store credit, which is why a StoreCredit tender is swapped
        // to Credit right after.
        refreshPaymentState();

        // A store-credit tender from before the pause no longer has its credit selected, so Credit
        // becomes the tender again and the buttons are restyled.
        if (getCheckoutData().getTenderType() == OrderPaymentState.TenderType.StoreCredit)
            selectPaymentType(OrderPaymentState.TenderType.Credit);

        // In landscape the tender keyboard is removed after posting, so it does not cover the
        // screen on return.
        if (!DeviceInfo.isPortrait(getContext()))
            hideKeyboardDelayed();

        // startMsrReading activates or deactivates the reader depending on shouldReadMsr for the
        // current tender and pre-auth state.
        startMsrReading();
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    private void hideKeyboardDelayed() {
        // Posting to the edit text's queue delays the removal until the work already queued for
        // that view has run.
        tenderAmountEditText.post(this::removeTenderKeyboard);
    }

    private void removeTenderKeyboard() {
        tenderAmountEditText.getKeyboard().remove();
    }

    public void refreshPaymentState() {
        // Each refresh starts from the amount due with empty payment notes and no selected store
        // credit.
        tenderAmountEditText.setAmount(getCheckoutData().getAmountDue());
        getCheckoutData().getOrderPayment().getPaymentRequest().setPaymentNotes("");
        getCheckoutData().setStoreCredit(null);

        OrderDetails orderDetails = getCheckoutData().getOrderDetails();
        // Shows "balance remaining" once anything other than tips has been paid, otherwise "amount
        // due".
        String title = getString(BigDecimalKt.isPositive(orderDetails.getPaidAmountWithoutTips()) ? R.string.BalanceRemaining : R.string.AmountDue);
        getListener().setTitleText(title);

        // Split payments need the Standard tier. The store-credit cases below may hide the split
        // button again.
        if (talnorio.getInstance().getAppComponent().getMerchantData().minimumTierLevel(MerchantData.TierType.Standard)) {
            splitPaymentButton.setVisibility(View.VISIBLE);
        }
        else {
            splitPaymentButton.setVisibility(View.GONE);
        }

        storeCreditButton.setEnabled(true);

        // Store-credit issuance fixes the allowed range. For AddValue of 25, min and max are both
        // 25, so only exactly 25 is accepted. For PayOff of 25 the range is 0 to 25. Both hide
        // split and disable the store-credit tender. Other modes and normal orders allow 0 up to
        // BigDecimalKt.million().
        if (orderDetails.isStoreCreditTransaction()) {
            BigDecimal storeCreditAmount = orderDetails.getStoreCreditIssuanceAmount();
            switch (orderDetails.getStoreCreditIssuanceMode()) {
                case AddValue:
                    tenderAmountEditText.setMinAmount(storeCreditAmount);
                    tenderAmountEditText.setMaxAmount(storeCreditAmount);
                    splitPaymentButton.setVisibility(View.GONE);
                    storeCreditButton.setEnabled(false);
                    break;
                case PayOff:
                    tenderAmountEditText.setMinAmount(BigDecimal.ZERO);
                    tenderAmountEditText.setMaxAmount(storeCreditAmount);
                    splitPaymentButton.setVisibility(View.GONE);
                    storeCreditButton.setEnabled(false);
                    break;
                default:
                    tenderAmountEditText.setMinAmount(BigDecimal.ZERO);
                    tenderAmountEditText.setMaxAmount(BigDecimalKt.million());
                    break;
            }
        }
        else {
            tenderAmountEditText.setMinAmount(BigDecimal.ZERO);
            tenderAmountEditText.setMaxAmount(BigDecimalKt.million());
        }

        // Passes the formatted remaining balance to the listener's payment-error display.
        getListener().showPaymentError(CurrencyFormatter.formatCurrency(orderDetails.getAmountRemainingToBePaid()));

        // Order matters here. Type buttons go first, because they reset the tender and the
        // pre-auth UI. Split buttons and the selection follow, and updateSplitSelection ends by
        // recomputing the max amount.
        updatePaymentTypeButtons(false);
        updateSplitButtons();
        updateSplitSelection();

        // When the order already names a position to pay, split scope is turned on if needed and
        // by-position mode is applied.
        if (orderDetails.getPayPosition() != null) {
            if (getCheckoutData().getScope() != OrderPaymentState.PaymentScope.Split)
                togglePaymentSplit();
            applyByPositionSplit();
        }

        // Runs last so isByPositionSplit reflects the mode set just above. The calculator reports
        // position orders back through onPositionOrderChanged.
        talnorio.getInstance().getOrderSplitCalculator().init(getCheckoutData().getOrderDetails(), getCheckoutData().isByPositionSplit(), this);
    }

    private void updateMaxAmount() {
        //
        // For store credit transactions, limit the max amount to the amount due
        //
        if (getCheckoutData().getOrderDetails().isStoreCreditTransaction()) {
            tenderAmountEditText.setMaxAmount(getCheckoutData().getAmountDue());
        }
        else if ((getCheckoutData().getTenderType() == OrderPaymentState.TenderType.Credit) && !getCheckoutData().getOrderPayment().processed && (!talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderUnintegrated())) {
            tenderAmountEditText.setMaxAmount(getCheckoutData().getAmountDue());
        }
        else {
            tenderAmountEditText.setMaxAmount(BigDecimalKt.million());
        }
    }

    private void togglePaymentSplit() {
        // A free toggle is allowed when the order has no pre-authorization and no pre-auth
        // payments, or when by-position split is already active. Otherwise the user must confirm a
        // warning first.
        if ((!talnorio.getInstance().getAppComponent().getMerchantData().isPreAuthorizedOrder(getCheckoutData().getOrderDetails()) && getCheckoutData().getOrderDetails().getPreAuthPayments().size() <= 0) || getCheckoutData().isByPositionSplit()) {
            // Flips between Split and Full. Any scope other than Split counts as Full here.
            OrderPaymentState.PaymentScope type = getCheckoutData().getScope() == OrderPaymentState.PaymentScope.Split
                    ? OrderPaymentState.PaymentScope.Full
                    : OrderPaymentState.PaymentScope.Split;
            getCheckoutData().setScope(type);

            // Restyles the split buttons, which also clears pre-auth mode when entering Split.
            // Then it syncs the pre-auth UI and reloads the tender for the new scope.
            updateSplitButtons();
            updatePreAuthUi();
            resetTenderAmount();
            updateKeyboardForTender();
        }
        else {
            // Only Continue acts. Cancel uses a DialogButton with no listener, so the scope stays
            // unchanged.
            showDialogWithTwoButtons(getString(R.string.PreAuthAppliedTitle), getString(R.string.PreAuthAppliedWarning), new DialogButton(getString(R.string.Continue), this::onPreAuthSplitConfirmed), new DialogButton(getString(R.string.Cancel)));
        }
    }

    /**
     * Confirming forces Split scope. Unlike the normal toggle, it does not reset the tender amount
     * or refresh the keyboard.
     */
    private void onPreAuthSplitConfirmed(DialogInterface dialog, int which) {
        getCheckoutData().setScope(OrderPaymentState.PaymentScope.Split);
        updateSplitButtons();
        updatePreAuthUi();
    }

    private void showCustomSplitDialog(Context context) {
        // The count field is built in code with the shared dialog spacing on all four sides.
        final NumericEditText editText = new NumericEditText(context);
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.dialog_edit_text_spacing);
        editText.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
        editText.setHint(getString(R.string.EnterNumSplits));

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.talnorioAlertDialogStyle);

        builder.setTitle(R.string.CustomSplitPayment);
        // A new view normally has no layout params yet, so this branch creates match-parent
        // params. The else branch only resizes existing ones.
        ViewGroup.LayoutParams params = editText.getLayoutParams();
        if(params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        editText.setLayoutParams(params);

        // A view can have only one parent, so it is detached before being set as the dialog's
        // content.
        if(editText.getParent() != null && editText.getParent() instanceof ViewGroup) {
            ((ViewGroup)editText.getParent()).removeView(editText);
        }

        builder.setView(editText);

        // OK applies the typed count. Cancel only dismisses the dialog.
        builder.setPositiveButton(R.string.OK, (dialogInterface, i) -> onCustomSplitConfirmed(editText, dialogInterface, i));
        builder.setNegativeButton(R.string.Cancel, PaymentSelectionFragment::dismissDialog);

        AlertDialog dialog = builder.create();
        dialog.show();
        // The keyboard listener and focus are set in a posted runnable, after show has been called
        // on the dialog.
        editText.post(() -> bindCustomSplitKeyboard(editText, dialog));
    }

    private void onCustomSplitConfirmed(NumericEditText editText, DialogInterface dialog, int which) {
        applyCustomSplit(editText);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void bindCustomSplitKeyboard(NumericEditText editText, AlertDialog dialog) {
        editText.setOnActionClickListener((keyboard, keyId) -> onCustomSplitKeyboardAction(editText, dialog, keyboard, keyId));
        editText.requestFocus();
    }

    private void onCustomSplitKeyboardAction(NumericEditText editText, AlertDialog dialog, KeyboardHelper.Keyboard keyboard, int keyId) {
        if (keyId == R.id.keyboard_action)
            applyCustomSplit(editText);

        // Any key that reaches this listener closes both the keyboard and the dialog. Only the
        // action key applies the split first.
        keyboard.remove();
        dialog.dismiss();
    }

    private void applyCustomSplit(NumericEditText editText) {
        String input = editText.getText().toString();
        // Empty input and counts of zero or less are ignored silently. For example, "0" leaves the
        // split unchanged, while "3" becomes a Custom split of 3 shares.
        if (TextUtils.isEmpty(input))
            return;

        BigDecimal count = new BigDecimal(input);
        if (BigDecimalKt.isNotPositive(count))
            return;

        applySplitType(OrderPaymentState.SplitMode.Custom, count);
    }

    private void applySplitType(OrderPaymentState.SplitMode splitType, BigDecimal count) {
        Logger.debug("type: " + splitType + " count: " + count.toString());
        // Clears the count of payments taken so far, so the new split starts from its first share.
        getCheckoutData().setPaymentCount(0);
        getCheckoutData().setSplitMode(splitType);
        getCheckoutData().setTotalShares(count);
        updateSplitSelection();
        // The tender is reloaded from getAmountDue only after the new share count is stored.
        resetTenderAmount();
        updateKeyboardForTender();
    }

    private void applyByPositionSplit() {
        // By-position mode sets no share count here. onPositionOrderChanged later sets shares to
        // one and the tender to the position's total.
        getCheckoutData().setPaymentCount(0);
        getCheckoutData().setSplitMode(OrderPaymentState.SplitMode.ByPosition);
        updateSplitSelection();
        updateKeyboardForTender();
    }

    private void updateSplitButtons() {
        switch (getCheckoutData().getScope()) {
            // Entering split scope shows the split choices. It also turns pre-auth mode off,
            // because canUsePreAuth requires a non-split scope and preAuthClicked forces Full
            // scope.
            case Split:
                setButtonSelected(splitPaymentButton, true);
                splitPaymentButton.setText(getString(DeviceInfo.isPortrait(getContext()) ? R.string.Split : R.string.SplitPayment));
                getCheckoutData().getOrderPayment().processed = false;
                setButtonSelected(preAuthButton, false);
                splitHalfButton.setVisibility(View.VISIBLE);
                splitQuarterButton.setVisibility(View.VISIBLE);
                splitCustomButton.setVisibility(View.VISIBLE);
                // By-position splitting is offered only when the store has the RESTAURANT_PREMIUM
                // feature.
                splitByPositionButton.setVisibility(talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().isFeatureEnabled("RESTAURANT_PREMIUM") ? View.VISIBLE : View.GONE);
                break;

            default:
                setButtonSelected(splitPaymentButton, false);
                splitPaymentButton.setText(getString(R.string.SplitPayment));
                // Leaving split scope resets the mode to None and the shares to one, so
                // getAmountDue covers the full order again.
                getCheckoutData().setSplitMode(OrderPaymentState.SplitMode.None);
                updateSplitSelection();
                getCheckoutData().setTotalShares(BigDecimal.ONE);
                splitHalfButton.setVisibility(View.GONE);
                splitQuarterButton.setVisibility(View.GONE);
                splitCustomButton.setVisibility(View.GONE);
                splitByPositionButton.setVisibility(View.GONE);
                break;
        }

        // Runs for both scopes so the Pay button and reader status reflect the new pre-auth state.
        updatePayButton();
    }

    private void updateSplitSelection() {
        OrderPaymentState.SplitMode splitMode = getCheckoutData().getSplitMode();
        setButtonSelected(splitHalfButton, splitMode == OrderPaymentState.SplitMode.Half);
        setButtonSelected(splitQuarterButton, splitMode == OrderPaymentState.SplitMode.Quarter);

        if (splitMode == OrderPaymentState.SplitMode.Custom) {
            setButtonSelected(splitCustomButton, true);
        } else {
            setButtonSelected(splitCustomButton, false);
            // Leaving Custom restores the default label. Selecting Custom does not change the
            // label here.
            splitCustomButton.setText(getString(R.string.Custom));
        }

        if (splitMode == OrderPaymentState.SplitMode.ByPosition) {
            setButtonSelected(splitByPositionButton, true);
            // By-position mode shows the position list and removes the keyboard, because the
            // tender comes from the chosen position rather than from typing.
            recyclerView.setAdapter(positionAdapter);
            recyclerView.setVisibility(View.VISIBLE);
            positionAdapter.notifyDataSetChanged();
            tenderAmountEditText.getKeyboard().remove();
        } else {
            setButtonSelected(splitByPositionButton, false);
            // Outside by-position mode the adapter is detached and the list hidden but kept in the
            // layout.
            recyclerView.setAdapter(null);
            recyclerView.setVisibility(View.INVISIBLE);
        }

        // Split mode changes the amount due, so the tender's upper limit is recomputed each time.
        updateMaxAmount();
    }

    private void setButtonSelected(TextView view, boolean selected)
    {
        view.setTextColor(getResources().getColor(selected ? R.color.white : R.color.talnorioGrayText));
        view.setBackgroundResource(selected ? R.drawable.talnorio_blue_button_on : R.drawable.talnorio_gray_button_off);
    }

    @OnClick(R.id.pre_auth_button)
    void preAuthClicked() {
        // Pre-auth cannot start once any payment has been applied to the order.
        if (BigDecimalKt.isPositive(getCheckoutData().getOrderDetails().getPaidAmount())) {
            showMessage(getString(R.string.HavePaymentAppliedError));
            return;
        }

        // The payment's processed flag serves as the pre-auth switch on this screen, and each tap
        // inverts it. Scope is forced to Full, because a split and a pre-auth cannot coexist here.
        getCheckoutData().getOrderPayment().processed = !getCheckoutData().getOrderPayment().processed;
        getCheckoutData().setScope(OrderPaymentState.PaymentScope.Full);
        setButtonSelected(preAuthButton, getCheckoutData().getOrderPayment().processed);
        updateSplitButtons();
        updatePreAuthUi();

        // With a supported swiper, pre-auth mode starts reading cards and leaving it stops the
        // reader.
        if (isMagStripeSupported()) {
            if (getCheckoutData().getOrderPayment().processed)
                startMsrReading();
            else
                stopMsrReading();
        }
    }

    private boolean isPreAuthSwipeActive() {
        // When true, updatePayButton hides Pay and shows the reader status, because the card is
        // read by swipe.
        return isMagStripeSupported() && getCheckoutData().getOrderPayment().processed;
    }

    private boolean isMagStripeSupported() {
        // Swipe pre-auth needs a gateway with a mag-stripe reader, and is off when the merchant
        // validates the card instead.
        return PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.MagStripeReader) && !talnorio.getInstance().getAppComponent().getMerchantData().isPreAuthValidateCard();
    }

    private void updatePreAuthUi() {
        setButtonSelected(preAuthButton, getCheckoutData().getOrderPayment().processed);
        updateMaxAmount();
        updatePreAuthButtonVisibility();
        MerchantData merchantData = talnorio.getInstance().getAppComponent().getMerchantData();
        // This applies only to a fresh pre-auth: pre-auth on and enabled, no pre-auth payments and
        // an order not already pre-authorized. The amount is the remaining balance unless card
        // validation is on and the default pre-auth amount exceeds it. For example, a default of
        // 1.00 against 25.00 remaining uses 25.00, while a remaining 0.50 uses the 1.00 default.
        if (merchantData.isPreAuthEnabled() && getCheckoutData().getOrderPayment().processed && getCheckoutData().getOrderDetails().getPreAuthPayments().size() == 0 && !merchantData.isPreAuthorizedOrder(getCheckoutData().getOrderDetails())) {
            if (!merchantData.isPreAuthValidateCard() || merchantData.getPreAuthDefaultAmount().compareTo(getCheckoutData().getOrderDetails().getAmountRemainingToBePaid()) <= 0)
                tenderAmountEditText.setAmount(getCheckoutData().getOrderDetails().getAmountRemainingToBePaid());
            else
                tenderAmountEditText.setAmount(merchantData.getPreAuthDefaultAmount());
            // Stored at once, so validation reads the pre-auth amount even if the user never edits
            // the field.
            getCheckoutData().setTenderAmount(tenderAmountEditText.getAmount());
            tenderAmountText.setText(getString(R.string.Amount));
        }
        else {
            tenderAmountText.setText(getString(R.string.TenderAmount));
        }

        // The use-pre-auth button shows the stored card's last four digits with a leading
        // asterisk. When none are known the text is trimmed so no blank remains.
        if (canUsePreAuth()) {
            usePreAuthButton.setVisibility(View.VISIBLE);

            String last4Digits = "";
            if (getCheckoutData().getOrderDetails().getPreAuthPayments().size() == 0) {
                CreditCard preAuthorizedCardData =  merchantData.getPreAuthorizedCardData(getCheckoutData().getOrderDetails());
                if (preAuthorizedCardData.getCardLast4Digits().length() > 0)
                    last4Digits = "*" + preAuthorizedCardData.getCardLast4Digits();
            }
            else {
                PaymentDetails paymentDetails = getCheckoutData().getOrderDetails().getPreAuthPayments().get(0);
                if (paymentDetails.getCardLast4Digit().length() > 0)
                    last4Digits = "*" + paymentDetails.getCardLast4Digit();
            }
            usePreAuthButton.setText(getString(R.string.UsePreAuthorizedCard, last4Digits).trim());
        }
        else {
            usePreAuthButton.setVisibility(View.GONE);
        }
    }

    private void updatePreAuthButtonVisibility() {
        // Needs the PREAUTH feature, pre-auth enabled, a credit tender, server or client pre-auth
        // support and a normal order. It hides whenever canUsePreAuth is true, so the start and
        // use buttons never show together.
        if (talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("PREAUTH") &&
                talnorio.getInstance().getAppComponent().getMerchantData().isPreAuthEnabled() && getCheckoutData().getTenderType() == OrderPaymentState.TenderType.Credit &&
                (PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.ServerPreAuth) || PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.ClientPreAuth)) &&
                !getCheckoutData().getOrderDetails().isStoreCreditTransaction() && !canUsePreAuth()) {
            preAuthButton.setVisibility(View.VISIBLE);
        } else {
            preAuthButton.setVisibility(View.GONE);
        }
    }

    private boolean canUsePreAuth() {
        // An existing pre-authorization can be used only for a non-split credit tender, and only
        // if the order has pre-auth payments or, with pre-auth enabled, is marked pre-authorized.
        return getCheckoutData().getTenderType() == OrderPaymentState.TenderType.Credit &&
                getCheckoutData().getScope() != OrderPaymentState.PaymentScope.Split &&
                (getCheckoutData().getOrderDetails().getPreAuthPayments().size() > 0 || (talnorio.getInstance().getAppComponent().getMerchantData().isPreAuthEnabled() &&
                        talnorio.getInstance().getAppComponent().getMerchantData().isPreAuthorizedOrder(getCheckoutData().getOrderDetails())));
    }

    private void resetTenderAmount() {
        tenderAmountEditText.setAmount(getCheckoutData().getAmountDue());
        // Cash rounding must run after the reset, because it overwrites both the amount and the
        // max.
        applyCashRounding();
    }

    private void applyCashRounding() {
        // Rounding applies only to cash when the merchant enables it. The stored adjustment is
        // subtracted from the due amount: for example, 10.02 due with a 0.02 adjustment gives a
        // tender and max of 10.00.
        if (getCheckoutData().getTenderType() == OrderPaymentState.TenderType.Cash && talnorio.getInstance().getAppComponent().getMerchantData().isCashRounding()) {
            getCheckoutData().setCashRoundingAmount(BigDecimalKt.roundToNearest(getCheckoutData().getAmountDue(), new BigDecimal("0.05")));
            BigDecimal cashRoundedTotal = getCheckoutData().getAmountDue().subtract(getCheckoutData().getCashRoundingAmount());
            tenderAmountEditText.setMaxAmount(cashRoundedTotal);
            tenderAmountEditText.setAmount(cashRoundedTotal);
        }
    }

    private void updateKeyboardForTender() {
        OrderPaymentState.TenderType tenderType = getCheckoutData().getTenderType();
        // Cash, Check and Other are typed amounts. So is GiftCard when the GIFTCARD feature is
        // off, since then no card is read.
        boolean amountOnlyKeyboard = tenderType == OrderPaymentState.TenderType.Cash || tenderType == OrderPaymentState.TenderType.Check || tenderType == OrderPaymentState.TenderType.Other;
        amountOnlyKeyboard = amountOnlyKeyboard || (tenderType == OrderPaymentState.TenderType.GiftCard && !talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().isFeatureEnabled("GIFTCARD"));

        boolean hasAmount = BigDecimalKt.isPositive(tenderAmountEditText.getAmount());
        // Selecting the whole positive amount lets the next keypress replace it instead of
        // appending digits.
        if (amountOnlyKeyboard && hasAmount) {
            tenderAmountEditText.reselectAll();
        }
    }

    private void selectPaymentType(OrderPaymentState.TenderType tenderType) {
        // Re-tapping the current tender only logs. It does not restyle, reset the amount or
        // restart the reader.
        if (tenderType != getCheckoutData().getTenderType()) {
            // Logs the payment type before the new tender is stored.
            Logger.debug("payment type tapped: " + getCheckoutData().getPaymentType());
            getCheckoutData().setTenderType(tenderType);
            updatePaymentTypeButtons(true);
        } else {
            Logger.debug("payment type re-tapped: " + tenderType);
        }
    }

    /**
     * Returns true when cash must be blocked because drawer management is on and no drawer shift
     * is open. With noAttempt true it only reports this. With false it also prompts to open a
     * shift. Offline, it shows a snackbar and returns false.
     */
    private boolean checkCashDrawer(boolean noAttempt) {
        AppData merchant = talnorio.getInstance().getAppComponent();
        if (!NetworkStatus.Companion.isConnected(talnorio.getInstance())) {
            final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.payment_snackbar_no_shift_no_netowrk, Snackbar.LENGTH_SHORT);
            View view = snackbar.getView();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Moves the snackbar to the top centre, matching whichever layout-params type its
            // parent gives it.
            if (params instanceof CoordinatorLayout.LayoutParams) {
                ((CoordinatorLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            }
            else {
                ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            }

            view.setLayoutParams(params);
            snackbar.show();
            return false;
        }

        if (merchant.getMerchantData().isCashDrawerManagementEnabled() && !merchant.getMerchantData().isCashDrawerOpened()) {
            if (noAttempt) {
                return true;
            }
            hideKeyboardDelayed();

            Employee employee = merchant.getCurrentEmployee();
            // Only an employee with the CashDrawer permission is offered the open-shift action.
            // Others are told to ask an admin.
            if (employee != null && employee.getPermission(EmployeePermissions.Permission.CashDrawer)) {
                BaseActivity activity = (BaseActivity) getActivity();
                activity.showAlertWithTwoButtons(getString(R.string.OpenCashDrawerShift), getString(R.string.OpenCashDrawerShiftMessage),
                        new DialogButton(getString(R.string.OpenShift), this::openCashDrawerShift), new DialogButton(getString(R.string.Cancel)));
            }
            else {
                showMessageWithTitle(getString(R.string.OpenCashDrawerShift), getString(R.string.OpenCashDrawerShiftAdminMessage));
            }

            return true;
        }
        else {
            return false;
        }
    }

    private void openCashDrawerShift(DialogInterface dialog, int which) {
        // Shows the shift-opening screen created by the factory with a null argument.
        ShiftFragmentFactory.Companion.createFragment(null).show(getFragmentManager(), ShiftOpeningBalanceFragment.class.getSimpleName());
    }

    private void payWithCash() {
        // The first check may prompt to open a shift. updatePaymentTypeButtons then checks again
        // quietly, with noAttempt true, after Cash is selected.
        if (checkCashDrawer(false))
            return;

        selectPaymentType(OrderPaymentState.TenderType.Cash);
    }

    private void startHouseAccount() {
        // House accounts need the HOUSE_ACCOUNTS feature. Otherwise only an explanatory message
        // appears.
        if (talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("HOUSE_ACCOUNTS")) {
            // Loading stays on until the lookup callback runs, or ends at once when there is no
            // customer to look up.
            setLoading(true);
            // Any previous credit and customer choice is cleared before the StoreCredit tender is
            // selected.
            getCheckoutData().setStoreCredit(null);
            getCheckoutData().setCustomer(null);
            selectPaymentType(OrderPaymentState.TenderType.StoreCredit);
            // With a customer on the order, that customer's credits are fetched. Without one,
            // customer search opens so the cashier can pick one first.
            if (getCheckoutData().getOrderDetails().getCustomer() != null)
                StoreCreditApi.getCreditsByCustomerId(getCheckoutData().getOrderDetails().getCustomer().getCustomerId(), getHouseAccountCallback());
            else {
                getListener().openCustomerSearch();
                setLoading(false);
            }
        }
        else {
            showMessage(getString(R.string.StarterHouseAccountMessage));
        }
    }

    private Callback<StoreCreditResponse> getHouseAccountCallback() {
        // Created once and kept in the field, so repeated lookups share the same callback
        // instance.
        if (houseAccountCallback == null)
            houseAccountCallback = new Callback<StoreCreditResponse>() {
                @Override
                public void onResponse(Call<StoreCreditResponse> call, Response<StoreCreditResponse> response) {
                    setLoading(false);
                    if (response.isSuccessful()) {
                        StoreCreditResponse storeCreditResponse = response.body();
                        if (storeCreditResponse != null && storeCreditResponse.isResponseOK()) {
                            ArrayList<StoreCredit> storeCredits = storeCreditResponse.getStoreCredits();

                            // When customer house accounts are on, the first credit's balance is
                            // copied onto the order's customer. If that first credit has an empty
                            // barcode, it is removed from the list passed on.
                            if (talnorio.getInstance().getAppComponent().getMerchantData().isCustomerHouseAccountEnabled() && storeCredits.size() > 0) {
                                StoreCredit storeCredit = storeCredits.get(0);
                                getCheckoutData().getOrderDetails().getCustomer().setHouseAccountBalance(storeCredit.getCustomer().getHouseAccountBalance());

                                if (storeCredit.getBarCode().isEmpty()) {
                                    storeCredits.remove(storeCredit);
                                }
                            }

                            // The listener receives the order's customer and the remaining credits
                            // to choose from.
                            getListener().onCustomerSelected(getCheckoutData().getOrderDetails().getCustomer(), storeCredits);
                        }
                        else if (storeCreditResponse != null)
                            storeCreditResponse.showAlert();
                    }
                    else
                        showMessageWithTitle(getString(R.string.Error), response.message());
                }

                @Override
                public void onFailure(Call<StoreCreditResponse> call, Throwable t) {
                    // Network failures show the throwable's localized message in an error dialog.
                    setLoading(false);
                    showMessageWithTitle(getString(R.string.Error), t.getLocalizedMessage());
                }
            };

        return houseAccountCallback;
    }

    private void updatePaymentTypeButtons(boolean refreshPayment) {
        OrderPaymentState.TenderType paymentType = getCheckoutData().getTenderType();
        // Each tender button uses the white icon and white text on a blue background when
        // selected, and the blue icon and text otherwise.
        styleTypeButton(creditButton, creditImage, creditLabel, paymentType == OrderPaymentState.TenderType.Credit, R.drawable.card_blue, R.drawable.card_white);
        styleTypeButton(cashButton, cashImage, cashLabel, paymentType == OrderPaymentState.TenderType.Cash, R.drawable.cash_blue, R.drawable.cash_white);
        styleTypeButton(checkButton, checkImage, checkLabel, paymentType == OrderPaymentState.TenderType.Check, R.drawable.check_blue, R.drawable.check_white);
        styleTypeButton(giftCardButton, giftCardImage, giftCardLabel, paymentType == OrderPaymentState.TenderType.GiftCard, R.drawable.gift_blue, R.drawable.gift_white);
        styleTypeButton(storeCreditButton, storeCreditImage, storeCreditLabel, paymentType == OrderPaymentState.TenderType.StoreCredit, R.drawable.store_credit_blue, R.drawable.store_credit_white);
        styleTypeButton(otherButton, otherImage, otherLabel, paymentType == OrderPaymentState.TenderType.Other, R.drawable.other_blue, R.drawable.other_white);

        // Tiers and features that are unavailable override the normal style with a grey button,
        // but the buttons keep their listeners.
        if (!talnorio.getInstance().getAppComponent().getMerchantData().minimumTierLevel(MerchantData.TierType.Starter)) {
            styleDisabledButton(giftCardButton, giftCardLabel);
        }
        if (!talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("HOUSE_ACCOUNTS")) {
            styleDisabledButton(storeCreditButton, storeCreditLabel);
        }

        // Keeps the keyboard's action label in step with the new tender's Pay label.
        tenderAmountEditText.setActionString(getPayButtonText());

        switch (paymentType) {
            case Credit:
            case StoreCredit:
                // Notes are cleared and hidden for card, store-credit and cash tenders. Other
                // tenders show the notes button.
                getCheckoutData().getOrderPayment().getPaymentRequest().setPaymentNotes("");
                notesButton.setVisibility(View.GONE);
                break;

            case Cash:
                // If no drawer shift is open, cash is refused quietly: the tender falls back to
                // Credit and the buttons are redrawn. The recursive call ends because the Credit
                // case does not recurse.
                if (checkCashDrawer(true)) {
                    getCheckoutData().setTenderType(OrderPaymentState.TenderType.Credit);
                    updatePaymentTypeButtons(false);
                    return;
                }

                getCheckoutData().getOrderPayment().getPaymentRequest().setPaymentNotes("");
                notesButton.setVisibility(View.GONE);
                break;

            default:
                notesButton.setVisibility(View.VISIBLE);
                break;
        }

        // Only a real tender change restarts the reader. The refresh path in refreshPaymentState
        // passes false.
        if (refreshPayment)
            startMsrReading();

        resetTenderAmount();

        // True for tenders whose amount is typed: Cash, Check, Other, and GiftCard without the
        // GIFTCARD feature. These get focus on the amount unless by-position mode drives the
        // amount. Card-read tenders drop focus.
        final boolean isPaymentSupported = !(paymentType == OrderPaymentState.TenderType.Credit || paymentType == OrderPaymentState.TenderType.StoreCredit
                || (paymentType == OrderPaymentState.TenderType.GiftCard && talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("GIFTCARD")));
        if (isPaymentSupported) {
            if (getCheckoutData().getSplitMode() != OrderPaymentState.SplitMode.ByPosition)
                tenderAmountEditText.post(() -> requestTenderFocus());
        }
        else
            tenderAmountEditText.clearFocus();

        // Pre-auth mode exists only for credit, so switching to any other tender turns it off.
        if (paymentType != OrderPaymentState.TenderType.Credit)
            getCheckoutData().getOrderPayment().processed = false;

        // The pre-auth UI, max amount, Pay button and keyboard are all derived from the new
        // tender, in that order.
        updatePreAuthUi();
        updateMaxAmount();
        updatePayButton();
        updateKeyboardForTender();
    }

    private void requestTenderFocus() {
        tenderAmountEditText.requestFocus();
    }

    private void styleTypeButton(ViewGroup button, ImageView image, TextView label, boolean selected, int offImage, int onImage) {
        button.setBackgroundResource(selected ? R.drawable.talnorio_blue_button_on : R.drawable.talnorio_blue_button_off);
        image.setImageResource(selected ? onImage : offImage);
        label.setTextColor(getResources().getColor(selected ? R.color.white : R.color.talnorioBlue));
    }

    private void styleDisabledButton(ViewGroup button, TextView label) {
        button.setBackgroundResource(R.drawable.talnorio_gray_button_off);
        label.setTextColor(getResources().getColor(R.color.talnorioGrayText));
    }

    private String getPayButtonText() {
        switch (getCheckoutData().getTenderType()) {
            case Credit:
                // With EMV, credit shows "pay with new card" when a pre-auth is required or a
                // saved token could be charged instead. Without EMV it always shows the plain
                // charge label.
                return PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.EMV) ? (getCheckoutData().isPreAuthRequired() || canChargeWithToken() ? getString(R.string.PayWithNewCard) : getString(R.string.Charge)) : getString(R.string.Charge);

            case Cash:
            case Check:
            case Other:
                return getString(R.string.Checkout);

            case GiftCard:
                return getString(R.string.Charge);

            case StoreCredit:
                return getString(R.string.ApplyStoreCredit);

            default:
                return getString(R.string.Checkout);
        }
    }

    private void updatePayButton() {
        // During swipe pre-auth the Pay button is hidden but keeps its layout space, and the
        // reader status takes its place.
        boolean isPayVisible = !isPreAuthSwipeActive();
        String payText = getPayButtonText();

        msrStatusText.setVisibility(isPayVisible ? View.INVISIBLE : View.VISIBLE);
        payButton.setVisibility(isPayVisible ? View.VISIBLE : View.INVISIBLE);
        payButton.setText(payText);

        // Manual card entry is offered only for credit on an EMV gateway that supports on-device
        // manual entry or web card payments.
        boolean showManualButton = getCheckoutData().getTenderType() == OrderPaymentState.TenderType.Credit && PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.EMV) &&
                (PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.OnDeviceManualEntry) || PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.WebCardPayments));
        manualEntryButton.setVisibility(showManualButton ? View.VISIBLE : View.GONE);
    }

    private boolean canChargeWithToken() {
        // A token charge needs a credit tender, a tokenizing gateway and an order customer whose
        // card info has a non-empty token. The null checks short-circuit in that order.
        return getCheckoutData().getTenderType() == OrderPaymentState.TenderType.Credit && PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.Tokenization) &&
                getCheckoutData().getOrderDetails().getCustomer() != null && getCheckoutData().getOrderDetails().getCustomer().getCardInfo() != null && !TextUtils.isEmpty(getCheckoutData().getOrderDetails().getCustomer().getCardInfo().getToken());
    }

    private boolean shouldReadMsr() {
        if (getCheckoutData().getTenderType() == OrderPaymentState.TenderType.Credit) {
            // Credit reads swipes only with a mag-stripe gateway and an integrated reader. On EMV
            // gateways it also needs pre-auth mode without card validation.
            return PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.MagStripeReader) && !talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderUnintegrated() && (!PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.EMV) || (getCheckoutData().getOrderPayment().processed && !talnorio.getInstance().getAppComponent().getMerchantData().isPreAuthValidateCard()));
        }
        else if (getCheckoutData().getTenderType() == OrderPaymentState.TenderType.GiftCard) {
            // Gift cards are swiped only when the GIFTCARD feature is on. Every other tender keeps
            // the reader off.
            return talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("GIFTCARD");
        }

        return false;
    }

    @OnClick(R.id.use_preauth_button)
    void usePreAuthClicked() {
        hideKeyboard();

        // The typed amount is stored first, because both branches below use the stored value.
        getCheckoutData().setTenderAmount(tenderAmountEditText.getAmount());
        // An amount above the remaining balance turns the field red and stops. Nothing is charged.
        if (getCheckoutData().getTenderAmount().compareTo(getCheckoutData().getOrderDetails().getAmountRemainingToBePaid()) > 0)
        {
            tenderAmountEditText.setTextColor(ThemeResources.getTalnorioRed());
        }
        else
        {
            Payment p = getCheckoutData().getOrderPayment();
            // Marks the payment for tip entry on the reader before routing it.
            p.tipOnReader = true;

            PaymentRequest paymentRequest = p.getPaymentRequest();
            CreditCard preAuthCard = talnorio.getInstance().getAppComponent().getMerchantData().getPreAuthorizedCardData(getCheckoutData().getOrderDetails());
            // A pre-authorized card on file is charged as a swipe. Otherwise the first pre-auth
            // payment is completed by copying its card and holder details into the request.
            if (preAuthCard != null) {
                p.setPaymentMode("cardswipe");
                p.setPaymentType("CCRD");
                p.setCreditCard(preAuthCard);
                paymentRequest.setZip("");
            }
            else {
                p.setPaymentMode("PREAUTH_COMPLETE");
                p.setPaymentType("CCRD");

                PaymentDetails preAuthPayment = getCheckoutData().getOrderDetails().getPreAuthPayments().get(0);
                paymentRequest.setPaymentMode("PREAUTH_COMPLETE");
                paymentRequest.setEntryType(preAuthPayment.getEntryType());
                paymentRequest.setCardValidation(preAuthPayment.getCardValidation());
                paymentRequest.setCardHolderFirstName(preAuthPayment.getCardHolderFirstName());
                paymentRequest.setCardHolderLastName(preAuthPayment.getCardHolderLastName());
                paymentRequest.setCardNumber(preAuthPayment.getCardNumber());
                paymentRequest.setCardLast4Digits(preAuthPayment.getCardLast4Digit());
                paymentRequest.setPreAuthPaymentInfoId(preAuthPayment.getId());
                paymentRequest.setPaymentNotes(preAuthPayment.getPaymentNotes());
            }
            // Both routes charge the stored tender amount.
            paymentRequest.setAmount(getCheckoutData().getTenderAmount());

            // Server pre-auth continues to check payment, and client pre-auth to receipt options.
            // Gateways with neither get an error.
            if (PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.ServerPreAuth)) {
                getListener().openCheckPayment();
            }
            else if (PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.ClientPreAuth)) {
                getListener().openReceiptOptions();
            }
            else {
                showMessageWithTitle(getString(R.string.PaymentError), getString(R.string.PreAuthNotSupported));
            }
        }
    }

    private boolean validatePayment() {
        OrderDetails orderDetails = getCheckoutData().getOrderDetails();

        // The pre-auth amount is checked first, and it shows its own message.
        if (isPreAuthAmountInvalid()) {
            return false;
        }

        // An order with an existing pre-auth payment cannot be paid normally. Continue cancels or
        // refunds that payment and then refreshes the screen.
        if (orderDetails.getPreAuthPayments().size() > 0) {
            showDialogWithTwoButtons(getString(R.string.PaymentError), getString(R.string.PayOrderPreAuthError),
                    new DialogButton(getString(R.string.Continue), (dialog, which) -> onPreAuthCompleteConfirmed(orderDetails, dialog, which)),
                    new DialogButton(getString(R.string.Cancel)));
            return false;
        }

        // Only then do the position and split-amount rules decide.
        return checkTenderAmount();
    }

    private void refreshAfterPreAuth() {
        // Once the cancel or refund finishes, the screen refresh is handed to
        // ThreadUtil.runInBackground.
        ThreadUtil.runInBackground(this::refreshPaymentState);
    }

    private void onPreAuthCompleteConfirmed(OrderDetails orderDetails, DialogInterface dialog, int which) {
        // Only the first pre-auth payment is cancelled or refunded.
        talnorio.getInstance().getOrderManager().cancelOrRefundPayment(orderDetails, orderDetails.getPreAuthPayments().get(0), this::refreshAfterPreAuth);
    }

    private boolean checkPositionSelected() {
        // In by-position split mode at least one item must be selected before anything is charged.
        if (getCheckoutData().isSplit() && getCheckoutData().isByPositionSplit() && CollectionUtils.isEmpty(getCheckoutData().getSelectedItemIds())) {
            showMessage(getString(R.string.NoPositionSelectedText));
            return false;
        }

        return true;
    }

    private boolean checkTenderAmount() {
        if (!checkPositionSelected())
            return false;

        // Despite its name, tipAmount holds the typed tender amount.
        BigDecimal tipAmount = tenderAmountEditText.getAmount();
        BigDecimal tipWithCashRounding;

        // A non-zero cash rounding adjustment is added back before comparing. For example, 29.98
        // typed with a 0.02 adjustment counts as 30.00 against a 30.00 position total, so it
        // passes.
        if (getCheckoutData().getCashRoundingAmount() != null && BigDecimalKt.isNotZero(getCheckoutData().getCashRoundingAmount()))
            tipWithCashRounding = tipAmount.add(getCheckoutData().getCashRoundingAmount());
        else
            tipWithCashRounding = tipAmount;

        // A by-position payment may not be less than the selected position's total. The field is
        // reset to that total and an error is shown.
        if (getCheckoutData().isSplit() && getCheckoutData().isByPositionSplit() && (getCheckoutData().getOrderSnapshot().getOrderAmount().compareTo(tipWithCashRounding) > 0)) {
            tenderAmountEditText.setAmount(getCheckoutData().getOrderSnapshot().getOrderAmount());
            showMessageWithTitle(getString(R.string.TenderAmountError), getString(R.string.TenderLessThanSplitAmount));
            return false;
        }

        return true;
    }

    private void submitPayment(boolean manualentry) {
        BigDecimal tipAmount = tenderAmountEditText.getAmount();
        Logger.debug("split: " + CurrencyFormatter.formatCurrency(getCheckoutData().getAmountDue()) + ", tender: " + CurrencyFormatter.formatCurrency(tipAmount));
        // Stored before validation, because validatePayment and the pre-auth checks read the
        // stored tender amount.
        getCheckoutData().setTenderAmount(tipAmount);

        if (!validatePayment()) {
            Logger.debug("Can't Pay, abort");
            return;
        }

        Logger.debug("payment type: " + getCheckoutData().getPaymentType());

        switch (getCheckoutData().getTenderType()) {
            case Credit:
                // Unintegrated readers go through the overpay check. EMV readers get the tender
                // applied as CLIENT and go to receipt options, unless manual entry was chosen.
                // Everything else opens the split-payment step.
                if(talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderUnintegrated()) {
                    checkUnintegratedOverPay();
                }
                else if (!manualentry && PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.EMV)) {
                    getCheckoutData().applyTender("CLIENT", null);
                    getListener().openReceiptOptions();
                } else {
                    startCreditPayment();
                }

                break;

            case Cash:
                startCashPayment();
                break;

            case Check:
            case Other:
                checkGiftCardOverPayment();
                break;

            case StoreCredit:
                // Unless store credit is being issued as a payment, the tender may not exceed the
                // selected credit's balance. For example, 50 against a 30 balance only shows a
                // message.
                if (getCheckoutData().getOrderDetails().getStoreCreditIssuanceMode() != OrderDetails.StoreCreditIssuance.AsPayment) {
                    StoreCredit storeCredit = getCheckoutData().getStoreCredit();
                    if ((storeCredit != null) && (tipAmount.compareTo(storeCredit.getBalance()) > 0)) {
                        showMessage(getString(R.string.NotEnoughStoreCredit));
                        break;
                    }
                }

                // Store credit is applied as a CLIENT tender and continues to tip entry.
                startClientPayment("CLIENT");
                break;

            case GiftCard:
                checkGiftCardOverPayment();
                break;
        }
    }

    private void checkUnintegratedOverPay() {
        BigDecimal requiredAmount = getCheckoutData().getOrderDetails().getAmountRemainingToBePaid();
        BigDecimal enteredAmount = getCheckoutData().getTenderAmount();
        // An amount above the remaining balance asks for confirmation before the excess is treated
        // as tip.
        if (BigDecimalKt.largerThan(enteredAmount, requiredAmount)) {
            DialogInterface.OnClickListener positiveListener = (dialog, which) -> onOverPayConfirmed(enteredAmount, requiredAmount, dialog, which);
            showDialogWithTwoButtons(getString(R.string.UnintegratedOverPayTitle), getString(R.string.UnintegratedOverPayMessage), new DialogButton(getString(R.string.Continue), positiveListener), new DialogButton(getString(R.string.Cancel)));
        }
        else {
            proceedWithPayment();
        }
    }

    private void onOverPayConfirmed(BigDecimal enteredAmount, BigDecimal requiredAmount, DialogInterface dialog, int which) {
        // The excess is added to the existing tips. For example, 50 entered against 40 remaining
        // with 2 in tips sets the tip to 12. Cash back and change due are zeroed.
        BigDecimal newTipAmount = getCheckoutData().getOrderDetails().getTipsAmount().add(enteredAmount.subtract(requiredAmount));
        getCheckoutData().getOrderPayment().getPaymentRequest().setTipAmount(newTipAmount);
        getCheckoutData().getOrderPayment().getPaymentRequest().setCashBackAmount(BigDecimal.ZERO);
        getCheckoutData().getOrderPayment().getPaymentRequest().setChangeDue(BigDecimal.ZERO);
        proceedWithPayment();
    }

    private void proceedWithPayment() {
        // Closing the listener's dialogs is the only hand-off in this fragment for unintegrated
        // card payments.
        getListener().closeDialogs();
    }

    private void startCreditPayment() {
        getListener().openSplitPayment();
    }

    private void startCashPayment() {
        // Cash is applied as a CLIENT tender and continues to the discount-entry step.
        getCheckoutData().applyTender("CLIENT", null);
        getListener().openDiscountEntry();
    }

    private void startClientPayment(String paymentMode) {
        getCheckoutData().applyTender(paymentMode, null);
        getListener().openTipEntry();
    }

    private void checkGiftCardOverPayment() {
        // The warning threshold is ten times the amount due. For example, 12.50 due warns only
        // when the tender exceeds 125.00.
        BigDecimal overpayThreshold = getCheckoutData().getAmountDue().multiply(BigDecimal.TEN);
        if (BigDecimalKt.largerThan(getCheckoutData().getTenderAmount(), overpayThreshold)) {
            showDialogWithTwoButtons(getString(R.string.Warning), getString(R.string.OverPaymentWarning), new DialogButton(getString(R.string.Continue), this::onGiftCardOverPayConfirmed), new DialogButton(getString(R.string.Cancel)));
        } else {
            startGiftCardOrClientPayment();
        }
    }

    private void onGiftCardOverPayConfirmed(DialogInterface dialog, int which) {
        startGiftCardOrClientPayment();
    }

    private void startGiftCardOrClientPayment() {
        // A payment type of "GCRD" with the GIFTCARD feature opens store-credit entry. Otherwise
        // the tender is applied as CLIENT.
        if (getCheckoutData().getPaymentType().equals("GCRD") && talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("GIFTCARD"))
            getListener().openStoreCreditEntry();
        else
            startClientPayment("CLIENT");
    }

    @Override
    public void onPositionOrderChanged(OrderDetails positionOrder) {
        // Each position is paid as one whole share, and its order becomes the snapshot that
        // checkTenderAmount compares against.
        getCheckoutData().setTotalShares(BigDecimal.ONE);
        getCheckoutData().setOrderSnapshot(positionOrder);
        // The ids of the position's selected items are recorded, so checkPositionSelected can tell
        // that something was picked.
        ArrayList<OrderItem> selectedItems = new ArrayList<>(CollectionUtils.select(positionOrder.getOrderItems(), OrderItem::isSelected));
        ArrayList<Long> selectedItemIds = new ArrayList<>(CollectionUtils.collect(selectedItems, OrderItem::getId));
        getCheckoutData().setSelectedItemIds(selectedItemIds);
        updateMaxAmount();

        // The tender is set to the position total and stored before cash rounding adjusts it.
        tenderAmountEditText.setAmount(positionOrder.getOrderAmount());
        getCheckoutData().setTenderAmount(tenderAmountEditText.getAmount());
        applyCashRounding();
        updateKeyboardForTender();

        // Redraws the position rows so the selection shows.
        positionAdapter.notifyDataSetChanged();
    }

    private boolean isPreAuthAmountInvalid() {
        // With card validation on, a pre-auth tender that is positive but below the remaining
        // balance is rejected. A zero amount is not.
        boolean showMessage = (getCheckoutData().getOrderPayment().processed
                && talnorio.getInstance().getAppComponent().getMerchantData().isPreAuthValidateCard()
                && BigDecimalKt.isPositive(getCheckoutData().getTenderAmount())
                && (getCheckoutData().getTenderAmount().compareTo(getCheckoutData().getOrderDetails().getAmountRemainingToBePaid()) < 0));

        if (showMessage) {
            showMessage(getString(R.string.InvalidAuthorizationAmount));
        }

        return showMessage;
    }

    private void startMsrReading() {
        if (shouldReadMsr()) {
            msrStatusText.setText(getString(R.string.InitializingSwiper));
            msrStatusText.setVisibility(View.VISIBLE);
            // The reader is armed in gift mode for gift cards and in credit mode for all other
            // reading tenders.
            CardInputHandler.PaymentType paymentType = (getCheckoutData().getTenderType() == OrderPaymentState.TenderType.GiftCard)
                    ? CardInputHandler.PaymentType.Gift
                    : CardInputHandler.PaymentType.Credit;
            talnorio.getInstance().getCardInputHandler().activateReader(paymentType);
        }
        else {
            stopMsrReading();
        }
    }

    private void stopMsrReading() {
        // Hides the reader status and tells the card input handler to stop the mag-stripe reader.
        msrStatusText.setVisibility(View.GONE);
        talnorio.getInstance().getCardInputHandler().deactivateMSR();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGatewayPaymentEvent(CardInputHandler.ReaderStatusEvent event) {
        // Reader status text and gateway transaction messages both go straight to the status line.
        msrStatusText.setText(event.status);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTransactionStatusEvent(PaymentGateway.TransactionStatusEvent event) {
        msrStatusText.setText(event.message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGatewayPaymentEvent(CardInputHandler.CardDataEvent event) {
        // The swipe uses whatever amount is currently typed, stored before any checks.
        getCheckoutData().setTenderAmount(tenderAmountEditText.getAmount());
        // Without a selected position, the swipe is dropped and the reader re-armed for another
        // try.
        if (!checkPositionSelected()) {
            startMsrReading();
            return;
        }

        switch (getCheckoutData().getTenderType()) {
            case Credit:
                handleCreditCardSwipe(event.creditCard);
                break;

            case GiftCard:
                handleGiftCardSwipe(event.creditCard);
                break;

            default:
                Logger.debug("card data arrived for unsupported tender type " + getCheckoutData().getTenderType().name());
                break;
        }
    }

    private void handleCreditCardSwipe(CreditCard card) {
        // Outside pre-auth mode a swipe must cover the whole remaining balance. Otherwise the
        // field turns red and the swipe is ignored.
        if (!getCheckoutData().getOrderPayment().processed && getCheckoutData().getTenderAmount().compareTo(getCheckoutData().getOrderDetails().getAmountRemainingToBePaid()) < 0) {
            tenderAmountEditText.setTextColor(ThemeResources.getTalnorioRed());
            return;
        }

        if (isPreAuthAmountInvalid())
            return;

        // May attach an identifier from the card to the order's customer before the payment is
        // built.
        attachCustomerIdentifier(card);

        Payment p = getCheckoutData().getOrderPayment();
        // The swiped card becomes a cardswipe payment of the current payment type.
        p.setPaymentMode("cardswipe");
        p.setPaymentType(getCheckoutData().getPaymentType());
        p.setCreditCard(card);

        OrderDetails orderDetails = getCheckoutData().getOrderDetails();
        // Store-credit orders let the payment apply the store credit for the tendered amount.
        if (orderDetails.isStoreCreditTransaction()) {
            p.applyStoreCredit(orderDetails, getCheckoutData().getTenderAmount());
        }

        p.getPaymentRequest().setAmount(getCheckoutData().getTenderAmount());
        p.getPaymentRequest().setZip("");
        // A response with status SUCCESS is set on the payment before the check-payment step
        // opens.
        PaymentResponse2 paymentResponse = new PaymentResponse2();
        paymentResponse.setStatus("SUCCESS");
        p.setPaymentResponse(paymentResponse);

        getListener().openCheckPayment();
    }

    /**
     * Stores an identifier built from the card in the checkout notes and links it to a customer.
     */
    private void attachCustomerIdentifier(CreditCard card) {
        if (getCheckoutData().getTenderAmount().compareTo(getCheckoutData().getOrderDetails().getOrderAmount()) < 0) {
            return;  // only when the tender covers the whole order amount
        }

        getCheckoutData().setNotes(Customer.generateCustomerIdentifierWithCardDetails(card));
        if (!TextUtils.isEmpty(getCheckoutData().getNotes())) {
            Customer customerToUpdate = getCheckoutData().getOrderDetails().getCustomer();
            if (customerToUpdate != null) { // add to the order's existing customer

                customerToUpdate.addCustomerIdentifier(getCheckoutData().getNotes(), "generic", true);
            }
            else {
                // With no customer on the order, the identifier is looked up. The callback may
                // attach the customer it finds.
                CustomerApi.getCustomerByIdentity(getCheckoutData().getNotes(), "generic", getCustomerUpdateCallback());
            }
        }
    }

    private Callback<CustomerResponse> getCustomerUpdateCallback() {
        // The order id is captured now, so a late response is applied only if the same order is
        // still in checkout.
        final Long orderId = getCheckoutData().getOrderDetails().getId();
        return new Callback<CustomerResponse>() {
            @Override
            public void onResponse(Call<CustomerResponse> call, Response<CustomerResponse> response) {
                if (response.isSuccessful()) {
                    CustomerResponse customerResponse = response.body();
                    if (customerResponse.isResponseOK()) {
                        Customer customer = customerResponse.getCustomer();
                        if (customer != null && orderId.equals(getCheckoutData().getOrderDetails().getId())) {
                            getCheckoutData().getOrderDetails().setCustomer(customer);
                            // The customer is attached to the order and the order saved.
                            OrderService.saveOrder(getCheckoutData().getOrderDetails());
                        }
                    }
                    else
                        Logger.debug( customerResponse.errorMessage());
                }
                else {
                    Logger.debug(response.message());
                }
            }

            @Override
            public void onFailure(Call<CustomerResponse> call, Throwable t) {
                Logger.debugThrowable(t);
            }
        };
    }

    private void handleGiftCardSwipe(CreditCard card) {
        // The same position guard as the event handler. On failure the reader is re-armed.
        if (!checkPositionSelected()) {
            startMsrReading();
            return;
        }
        // The tender is applied as CLIENT with the swiped card before the gift-card details are
        // built.
        getCheckoutData().applyTender("CLIENT", card);

        // Copies entry type, the three encrypted tracks, KSN, last four digits and card number
        // from the swipe into gift-card data.
        GiftCardData giftCardData = new GiftCardData();
        giftCardData.setEntryType(card.getEntryType());
        giftCardData.setEncryptedTrack1(card.getTrack1());
        giftCardData.setEncryptedTrack2(card.getTrack2());
        giftCardData.setEncryptedTrack3(card.getTrack3());
        giftCardData.setCardLast4Digit(card.getCardLast4Digits());
        giftCardData.setKsn(card.getKsn());
        giftCardData.setCardNo(card.getGiftCardNo());
        PaymentRequest request = getCheckoutData().getOrderPayment().getPaymentRequest();
        request.setZip("");
        request.setCardNumber(giftCardData.getCardNo());
        request.setCardLast4Digits(giftCardData.getCardLast4Digit());

        // The listener receives the gift card together with the true flag.
        getListener().onGiftCardApplied(giftCardData, true);
    }

}
