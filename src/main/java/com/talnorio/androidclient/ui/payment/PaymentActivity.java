/*
 * Runs checkout for the active order on a payment screen. It builds an OrderPaymentState from the
 * order manager's active order, shows one CheckoutFragment at a time in a single container, and is
 * the listener those fragments call to move between steps. Card payments start on PaymentGateway
 * and gift card actions on the gift card gateway. Their results come back as EventBus events on
 * the main thread, and the @Subscribe handlers turn them into signature, tip, receipt, retry or
 * error steps. Every step shares the one paymentState, which is saved to and restored from the
 * instance state bundle.
 */
package com.talnorio.androidclient.ui.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.cfd.CFDFactory;
import com.talnorio.androidclient.model.common.CardData;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.giftcard.GiftCardActivationData;
import com.talnorio.androidclient.model.giftcard.GiftCardData;
import com.talnorio.androidclient.model.giftcard.GiftCardTransaction;
import com.talnorio.androidclient.model.giftcard.gateway.GiftCardFactory;
import com.talnorio.androidclient.model.giftcard.gateway.GiftCardGateway;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.merchant.TerminalId;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.payment.CreditCard;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.model.report.BaseTransactionInfo;
import com.talnorio.androidclient.model.storecredit.StoreCredit;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.authentication.pin.PinLoginActivity;
import com.talnorio.androidclient.ui.common.FlavorActivity;
import com.talnorio.androidclient.ui.giftcards.DigitalGiftCardEntry;
import com.talnorio.androidclient.ui.giftcards.GiftCardActionResultsFragment;
import com.talnorio.androidclient.ui.giftcards.GiftCardActivationFragment;
import com.talnorio.androidclient.ui.giftcards.GiftCardBalanceWarningFragment;
import com.talnorio.androidclient.ui.giftcards.ManualGiftCardEntry;
import com.talnorio.androidclient.ui.giftcards.PaymentGiftCardEntryFragment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.OrderPaymentRequest;
import unnamed.BitmapUtils;
import unnamed.BigDecimalKt;
import unnamed.BaseFragment;
import unnamed.CaptureRequest;
import unnamed.CheckoutFragment;
import unnamed.CurrencyFormatter;
import unnamed.CustomerPromptFragment;
import unnamed.DateFormats;
import unnamed.DeviceInfo;
import unnamed.DialogButton;
import unnamed.GiftCardApi;
import unnamed.Logger;
import unnamed.ManualCardEntryFragment;
import unnamed.OrderManager;
import unnamed.OrderPaymentState;
import unnamed.OrderService;
import unnamed.PaymentListener;
import unnamed.PaymentRequest;
import unnamed.PaymentResponse;
import unnamed.PaymentResponse2;
import unnamed.PaymentResponseWrapper;
import unnamed.PaymentSender;
import unnamed.Payment;
import unnamed.EmailReceiptFragment;
import unnamed.PinLogout;
import unnamed.PrintOptions;
import unnamed.ReceiptPrinter;
import unnamed.SignOnDeviceFragment;
import unnamed.StoreCreditSelection;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ThreadUtil;
import unnamed.TerminalIdSelectionFragment;
import unnamed.TipOnDeviceFragment;
import unnamed.UiEnums;
import unnamed.UnintegratedPaymentFragment;
import unnamed.ReceiptOptionsFragment;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Payment Activity is the container for the fragments that complete the full process of closing a check
 */

public class PaymentActivity extends FlavorActivity implements CheckoutFragment.CheckoutListener {

    /**
     * Shared checkout state that every step reads, and that fragments reach through
     * getCheckoutData. onCreate builds it, and onRestoreInstanceState replaces it when the
     * activity is recreated.
     */
    private OrderPaymentState paymentState;
    private ImageView backButton;
    private TextView nextButton;
    private TextView titleTextLabel;
    private TextView titleAmountLabel;
    private RelativeLayout keyboardLayout;
    private RelativeLayout headerBar;
    /**
     * Tip in place before the last edit in openOrderNotes; revertAmountAfterTipFailure restores
     * it. It starts at zero, so a revert with no earlier edit takes back the whole request tip.
     */
    private BigDecimal tipBeforeEdit = BigDecimal.ZERO;

    /**
     * Returns the field itself, so changes that fragments make to it are seen by the activity's
     * later steps.
     */
    @Override
    public OrderPaymentState getCheckoutData(){
        return this.paymentState;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // The bundle key is the class's simple name, and onRestoreInstanceState reads the same
        // key, so the two must stay in step.
        outState.putSerializable(OrderPaymentState.class.getSimpleName(), paymentState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate on recreation, so the saved state replaces the one that
        // onCreate built from the active order.
        paymentState = (OrderPaymentState)savedInstanceState.getSerializable(OrderPaymentState.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_activity);

        // Views are bound before any flow step runs, because those steps set the title, the back
        // button and the next button.
        bindViews();
        backButton.setOnClickListener(this::onBackClicked);
        // The flow below reads this state's order details at once, so the active order is expected
        // to be non-null here.
        paymentState = new OrderPaymentState(talnorio.getInstance().getOrderManager().getActiveOrder());
        // A completed online order is closed without tender selection; every other order starts
        // the normal payment flow.
        if(isOnlineOrderComplete()){
            processCompletedOnlineOrder();
        } else {
            startPaymentFlow();
        }

        Intent intent = getIntent();
        // Extra "x" carries an optional result. Only a StoreCreditSelection is acted on; a missing
        // extra or any other type is ignored.
        Serializable callResult = intent.hasExtra("x") ? intent.getSerializableExtra("x") : null;
        if(callResult instanceof StoreCreditSelection){
            StoreCreditSelection storeCreditSelect = (StoreCreditSelection)callResult;
            paymentState.setStoreCreditLookup(storeCreditSelect);
            // This runs after the flow has already started, so it overrides the tender chosen
            // there, applies it in CLIENT mode and continues at openDiscountEntry.
            paymentState.setTenderType(OrderPaymentState.TenderType.StoreCredit);
            paymentState.applyTender("CLIENT", null);
            openDiscountEntry();
            // The order mode becomes Entry only after discount entry has already been dispatched.
            paymentState.getOrderDetails().setOrderMode(OrderDetails.OrderMode.Entry);
        }
    }

    private void onBackClicked(View v) {
        this.onBackPressed();
    }

    /**
     * All six IDs must exist in payment_activity; the flow methods use these fields without null
     * checks.
     */
    private void bindViews(){
        this.backButton = findViewById(R.id.payment_back_button);
        this.titleTextLabel = findViewById(R.id.payment_title_text_label);
        this.titleAmountLabel = findViewById(R.id.payment_title_amount_label);
        this.nextButton = findViewById(R.id.payment_next_button);
        this.keyboardLayout = findViewById(R.id.payment_keyboard_layout);
        this.headerBar = findViewById(R.id.payment_activity_main_header_bar);
    }

    /**
     * Called from onCreate, from processCompletedOnlineOrder, and from openTipEntry when an
     * exchange still leaves money owed. Cash is swapped for credit when cash drawer management is
     * on and the drawer is not open. A guest goes straight to a card payment for the remaining
     * amount; staff get the tender selection screen through setSignatureRequired.
     */
    private void startPaymentFlow() {
        if(paymentState.getTenderType() == OrderPaymentState.TenderType.Cash
                && talnorio.getInstance().getAppComponent().getMerchantData().isCashDrawerManagementEnabled()
                    && !talnorio.getInstance().getAppComponent().getMerchantData().isCashDrawerOpened()){
            paymentState.setTenderType(OrderPaymentState.TenderType.Credit);
        }
        if(talnorio.getInstance().getAppComponent().getCurrentEmployee().isGuest()){
            payRemainingByCredit(true);
        } else {
            setSignatureRequired(true);
        }
    }

    /**
     * Resets the checkout to a fresh Payment for the order and shows or refreshes the tender
     * selection screen. It does nothing when order details are missing or the order is a completed
     * online order. With refreshOrderPayment true the tender type also goes back to the merchant
     * default; false, as used for a cancelled transaction, keeps the tender the user picked.
     */
    @Override
    public void setSignatureRequired(boolean refreshOrderPayment){
        if (paymentState.getOrderDetails() != null
                && !paymentState.getOrderDetails().isCompleteOnlineOrder()) {
            // Unless the device setting retains the payment task, any running gateway task is
            // cancelled before the Payment is replaced.
            if (!talnorio.getInstance().getDeviceSettings().isPaymentTaskRetained()){
                PaymentGateway.getInstance().cancelTask();
            }
            if(refreshOrderPayment){
                paymentState.setTenderType(talnorio.getInstance().getAppComponent().getMerchantData().getDefaultTenderType());
            }
            // The new Payment drops the earlier request and response; initForOrder fills it from
            // the order, in CLIENT mode, with the state's payment type.
            paymentState.setOrderPayment(new Payment());
            paymentState.getOrderPayment().initForOrder(
                    paymentState.getOrderDetails(),
                    "CLIENT",
                    paymentState.getPaymentType());
            // A store credit issuance taken as payment stops counting as a store credit
            // transaction once the checkout resets. This changes how completePayment adjusts the
            // house account, and it lets routeSignatureFlow offer on-device tips again.
            if(paymentState.getOrderDetails().isStoreCreditTransaction() &&
                    paymentState.getOrderDetails().getStoreCreditIssuanceMode() == OrderDetails.StoreCreditIssuance.AsPayment){
                paymentState.getOrderDetails().setStoreCreditTransaction(false);
            }
            // If the selection screen is already visible it is refreshed in place; otherwise a new
            // one is shown without a back stack entry.
            BaseFragment fragment = getVisibleFragment();
            if (fragment instanceof PaymentSelectionFragment) {
                PaymentSelectionFragment payFragment = (PaymentSelectionFragment) fragment;
                payFragment.refreshPaymentState();
            } else {
                showFragment(new PaymentSelectionFragment(), false, false);
            }
            // The CFD listener is told the order is ready every time the checkout resets.
            CFDFactory.INSTANCE.CFD().onOrderReady(paymentState.getOrderDetails());
        }
    }

    /**
     * Sets up a credit payment for everything still owed: the tender amount becomes
     * getAmountRemainingToBePaid and the pending amount becomes zero. The existing Payment is
     * re-initialised, not replaced. With retryPayment false it only resets, as after a failed
     * semi-integrated or unintegrated result. With true it also starts the card flow.
     */
    private void payRemainingByCredit(boolean retryPayment){
        this.paymentState.setTenderType(OrderPaymentState.TenderType.Credit);
        this.paymentState.setTenderAmount(this.paymentState.getOrderDetails().getAmountRemainingToBePaid());
        this.paymentState.setPendingAmount(BigDecimal.ZERO);
        this.paymentState.getOrderPayment().initForOrder(
                this.paymentState.getOrderDetails(),
                "CLIENT",
                this.paymentState.getPaymentType());
        // A retry starts the card payment, except for a complete online order.
        if (retryPayment && !this.paymentState.getOrderDetails().isCompleteOnlineOrder()) {
            openReceiptOptions();
        }
    }

    /**
     * Every step screen goes through here, so its listener is set to this activity before it is
     * shown in payment_fragment_layout.
     */
    public void showFragment(CheckoutFragment fragment, boolean addToBackStack, boolean allowStateLoss){
        fragment.setListener(this);
        showFragment(R.id.payment_fragment_layout, fragment, true, addToBackStack);
    }

    private void setTitleTextInternal(String text){
        this.titleTextLabel.setText(text);
    }

    /**
     * It can be called from any thread; the label itself changes on the UI thread.
     */
    @Override
    public void setTitleText(String text){
        this.runOnUiThread(() -> setTitleTextInternal(text));
    }

    private void setAmountTextInternal(String text){
        this.titleAmountLabel.setText(text);
    }

    /**
     * The message goes into the amount label, not the title, and is set on the UI thread.
     */
    @Override
    public void showPaymentError(String message) {
        this.runOnUiThread(() -> setAmountTextInternal(message));
    }

    /**
     * Returns the back button at once while the change is posted. When called off the UI thread,
     * the returned view may not show the new state yet.
     */
    @Override
    public ImageView createImageButton(boolean show, boolean isCloseButton){
        this.runOnUiThread(() -> applyBackButton(show, isCloseButton));
        return this.backButton;
    }

    /**
     * Hiding uses GONE, so the button takes no layout space. isCloseButton picks the close icon
     * over the back arrow.
     */
    private void applyBackButton(boolean show, boolean isCloseButton) {
        if(show){
            this.backButton.setImageResource(isCloseButton ? R.drawable.close_blue : R.drawable.back_arrow_blue);
            this.backButton.setVisibility(View.VISIBLE);
        } else {
            this.backButton.setVisibility(View.GONE);
        }
    }

    /**
     * What back does depends on the visible step. It is ignored on the signature and tip screens.
     * Cancelling a running card or an unfinished gift card activation is confirmed first. On the
     * tender selection screen it hands the order back to the order manager and cancels any gateway
     * task before the default handling. Every other screen uses only the default.
     */
    @Override
    public void onBackPressed() {
        BaseFragment fragment = getVisibleFragment();

        if (fragment instanceof SignOnDeviceFragment || fragment instanceof TipOnDeviceFragment) {
            return; // Back is ignored on the signature and tip screens
        } else if (fragment instanceof CardProcessingFragment) {
            // Yes cancels the gateway task and goes back; No leaves the card transaction running.
            showAlertWithTwoButtons(
                    getString(R.string.Warning),
                    getString(R.string.CancelPaymentWarning),
                    new DialogButton(getString(R.string.Yes), this::onCancelPaymentConfirmed),
                    new DialogButton(getString(R.string.No)));
            return;
        } else if (fragment instanceof GiftCardActivationFragment) {
            // When every card is already activated there is nothing to cancel, so the activity
            // finishes at once.
            if(getCheckoutData().getGiftCardActivation().cardsLeftToActivate() > 0){
                showAlertWithTwoButtons(
                        getString(R.string.Warning),
                        getString(R.string.CancelActivationWarning),
                        new DialogButton(getString(R.string.Yes), this::onCancelActivationConfirmed),
                        new DialogButton(getString(R.string.No)));
            } else {
                finishAndLogout();
            }
            return;
        } else if(fragment instanceof PaymentSelectionFragment) {
            // The result is set before the default back handling below.
            setResult(Activity.RESULT_OK, new Intent());
            getSupportFragmentManager().popBackStackImmediate();
            if(this.paymentState != null){
                // The checkout's order details, with any payments made so far, become the order
                // manager's active order again.
                talnorio.getInstance().getOrderManager().setActiveOrder(this.paymentState.getOrderDetails());
            }
            PaymentGateway.getInstance().cancelTask();
        }
        super.onBackPressed();
    }



    /**
     * Calls the base back handling directly, so this class's fragment checks do not run again and
     * the warning cannot reappear.
     */
    private void onCancelPaymentConfirmed(DialogInterface dialog, int which){
        PaymentGateway.getInstance().cancelTask();
        super.onBackPressed();
    }

    /**
     * Dropping the activation data abandons the cards that remain before finishing.
     */
    private void onCancelActivationConfirmed(DialogInterface dialog, int which){
        getCheckoutData().setGiftCardActivation(null);
        finishAndLogout();
    }

    /**
     * Like createImageButton, it returns the next button before the posted change is applied.
     */
    @Override
    public TextView createTextButton(boolean show, String text, View.OnClickListener onClicked){
        this.runOnUiThread(() -> applyNextButton(show, text, onClicked));
        return this.nextButton;
    }

    /**
     * A null text or listener leaves the current value in place, so a caller can toggle visibility
     * alone. A listener set earlier stays attached until it is replaced.
     */
    private void applyNextButton(boolean show, String text, View.OnClickListener onClicked){
        if(show){
            this.nextButton.setVisibility(View.VISIBLE);
        } else {
            this.nextButton.setVisibility(View.GONE);
        }
        if(text != null)
        {
            this.nextButton.setText(text);
        }
        if(onClicked != null)
        {
            this.nextButton.setOnClickListener(onClicked);
        }
    }

    /**
     * First screen of the store credit path, kept on the back stack.
     */
    @Override
    public void openCustomerSearch(){
        showFragment(new StoreCreditEntryFragment(), true, true);
    }

    /**
     * Stores the loaded credits on the shared state, then shows the customer picker.
     */
    @Override
    public void onStoreCreditsLoaded(ArrayList<StoreCredit> storeCredits){
        paymentState.setStoreCredits(storeCredits);
        showFragment(new StoreCreditCustomerSelectFragment(), true, true);
    }

    /**
     * The chosen customer is attached to the order, and the order saved, only if the order has no
     * customer yet. An existing order customer is never replaced, though the checkout state still
     * records the chosen one.
     */
    @Override
    public void onCustomerSelected(Customer customer, ArrayList<StoreCredit> custCredits){
        paymentState.setCustomer(customer);
        paymentState.setStoreCredits(custCredits);
        if(paymentState.getOrderDetails().getCustomer() == null){
            paymentState.getOrderDetails().setCustomer(customer);
            OrderService.saveOrder(paymentState.getOrderDetails());
        }
        showFragment(new StoreCreditSelectFragment(), true, true);
    }

    /**
     * The chosen credit goes on the state, and the confirmation screen is shown without a back
     * stack entry.
     */
    @Override
    public void onStoreCreditApplied(StoreCredit storeCredit){
        paymentState.setStoreCredit(storeCredit);
        showFragment(new StoreCreditConfirmPaymentFragment(), false, true);
    }

    /**
     * Shows ManualCardEntryFragment on the back stack.
     */
    @Override
    public void openSplitPayment(){
        showFragment(new ManualCardEntryFragment(), true, true);
    }

    /**
     * Shows UnintegratedPaymentFragment on the back stack.
     */
    @Override
    public void closeDialogs(){
        showFragment(new UnintegratedPaymentFragment(), true, true);
    }

    @Override
    public void openGiftCardEntry(){
        showFragment(new ManualGiftCardEntry(), true, true);
    }

    /**
     * Shown for each card still to activate; openCardPayment comes back here until none are left.
     */
    public void showGiftCardActivation(){
        showFragment(new GiftCardActivationFragment(), true, true);
    }

    /**
     * Reached from onGiftCardBalanceReceived when a confirmed card's balance is short for a staff
     * user.
     */
    public void showGiftCardBalanceWarning() {
        showFragment(new GiftCardBalanceWarningFragment(), true, true);
    }

    /**
     * The current tender is applied in CLIENT mode first, unless a gift card activation is under
     * way. The gift card entry screen used for paying opens after that.
     */
    @Override
    public void openStoreCreditEntry(){
        if(this.getCheckoutData().getGiftCardActivation() == null){
            this.getCheckoutData().applyTender("CLIENT", null);
        }
        showFragment(new PaymentGiftCardEntryFragment(), true, true);
    }

    /**
     * Hides the header bar for the customer prompt; this class never makes it visible again.
     */
    @Override
    public void refreshCheckout(){
        headerBar.setVisibility(View.GONE);
        showFragment(new CustomerPromptFragment(), true, true);
    }

    @Override
    public void openPaymentMethods(){
        showFragment(new DigitalGiftCardEntry(), true, true);
    }

    /**
     * Shows the outcome of the current activation transaction, passed under GC_TXN. A gift card
     * activation must be in progress, since getGiftCardActivation is dereferenced at once.
     */
    @Override
    public void openCashPayment(){
        Bundle args = new Bundle();
        args.putSerializable("GC_TXN", getCheckoutData().getGiftCardActivation().getCurrentTransaction());
        GiftCardActionResultsFragment fragment = new GiftCardActionResultsFragment();
        fragment.setArguments(args);
        showFragment(fragment, true, true);
    }

    /**
     * Marks the current activation transaction complete. The activation screen comes back while
     * cards remain; otherwise the activity finishes.
     */
    @Override
    public void openCardPayment(){
        getCheckoutData().getGiftCardActivation().completeCurrentTransaction();
        if(getCheckoutData().getGiftCardActivation().cardsLeftToActivate() > 0){
            showGiftCardActivation();
        } else {
            finishAndLogout();
        }
    }

    /**
     * Starts a balance check for the card, and confirmedSplit decides what the balance is for.
     * When true it is compared with the tender amount before paying. When false, as from
     * routeSignatureFlow after a gift card payment, it is stored on the payment and the checkout
     * completes. The answer arrives as a GiftCardGatewayActionEvent, which goes to
     * onGiftCardBalanceReceived while no activation is in progress.
     */
    @Override
    public void onGiftCardApplied(GiftCardData giftCard, boolean confirmedSplit){
        setLoading(true);
        getCheckoutData().setGiftCard(giftCard);
        getCheckoutData().setConfirmed(confirmedSplit);
        GiftCardFactory.giftCardGateway().checkBalance(giftCard);
    }

    public void onGiftCardBalanceReceived(PaymentResponse giftCardResponse) {
        BigDecimal giftCardBalance = giftCardResponse.getBalance();
        // A null balance counts as a failed lookup. The error code and message are logged, and
        // only the message is shown.
        if (giftCardBalance == null) {
            Logger.warn("Error in gift card resposne: " + giftCardResponse.getErrorCode() + ", " + giftCardResponse.getErrorMessage());
            setLoading(false);
            showMessage(giftCardResponse.getErrorMessage());
        } else if(getCheckoutData().isConfirmed()){
            // The balance is kept as the cash adjustment. For manual entry the request's card
            // number is taken from the card's manually entered number.
            getCheckoutData().setCashAdjustment(giftCardBalance);
            PaymentRequest request = getCheckoutData().getOrderPayment().getPaymentRequest();
            if(request.getEntryType() == CardData.EntryType.Manual){
                request.setCardNumber(getCheckoutData().getGiftCard().getCardNumberManual());
            }
            // Example: a balance of 20.00 against a tender of 25.00 is short, so no payment
            // starts; 25.00 or more continues to openDiscountEntry. A shortfall is reported three
            // ways: a by-position split shows an error naming the balance, a guest gets a message,
            // and staff get the warning screen.
            if(giftCardBalance.compareTo(getCheckoutData().getTenderAmount()) < 0){
                setLoading(false);
                if(getCheckoutData().getSplitMode() == OrderPaymentState.SplitMode.ByPosition){
                    showTitledMessage(
                            getString(R.string.Error),
                            getString(R.string.GiftCardBalanceNotEnough, CurrencyFormatter.formatCurrency(giftCardBalance)));
                } else if (talnorio.getInstance().getAppComponent().getCurrentEmployee().isGuest()) {
                    showMessage(getString(R.string.GC_BalanceWarningDescription));
                } else {
                    showGiftCardBalanceWarning();
                }
            } else {
                openDiscountEntry();
            }
        } else {
            // An unconfirmed lookup records the balance on the payment and closes out through
            // completePayment.
            getCheckoutData().getOrderPayment().setBalance(giftCardBalance);
            completePayment();
        }
    }

    /**
     * Tells activation or reload results apart from plain balance lookups in the gateway event
     * handler.
     */
    private boolean hasGiftCardTransaction(){
        return getCheckoutData().getGiftCardActivation() != null;
    }

    /**
     * Handles gift card gateway action results on the main thread. During activation, a failure
     * can carry an error code equal to the already-activated text for the card's last four digits.
     * That turns the transaction into a RELOAD that adds the amount instead, and the new call
     * raises another event handled here. Other results are stored on the transaction, may be
     * linked to the order's customer, and may be recorded through GiftCardApi before the results
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleActionEvent(GiftCardGateway.GiftCardGatewayActionEvent actionEvent) {
        if(hasGiftCardTransaction()){
            GiftCardTransaction txn = getCheckoutData().getGiftCardActivation().getCurrentTransaction();
            // The code is compared with a localized, formatted string, so it matches only when the
            // gateway returns exactly that text for this card.
            String alreadyActive = String.format(talnorio.getInstance().getString(R.string.GiftCardAlreadyActivated), txn.getCardData().getCardLast4Digit());
            if(!actionEvent.actionSuccessful && alreadyActive.equals(actionEvent.response.getErrorCode())){
                txn.setTxnType("RELOAD");
                GiftCardFactory.giftCardGateway().addAmountToCard(txn.getCardData(), txn.getAmount());
            } else {
                txn.setResponse(actionEvent.response);
                // Only a successful action on an order that has a customer links the card account
                // to that customer.
                if (getCheckoutData().getOrderDetails() != null && actionEvent.actionSuccessful && getCheckoutData().getOrderDetails().getCustomer() != null) {
                    GiftCardFactory.giftCardGateway().updateAccountWithCustomer(actionEvent.response.getCardNo(), getCheckoutData().getOrderDetails().getCustomer());
                }
                // When the gateway records actions, the results screen waits for the record call,
                // and loading stays on until it answers.
                if (GiftCardFactory.giftCardGateway().recordActions()) {
                    GiftCardApi.recordTransaction(txn, new Callback<PaymentResponseWrapper>() {
                        @Override
                        public void onResponse(Call<PaymentResponseWrapper> call, Response<PaymentResponseWrapper> response) {
                            setLoading(false);
                            if (!response.isSuccessful()) {
                                showTitledMessage(getString(R.string.GiftCardError), response.message());
                            } else if (txn.getResponse().getStatus().equals("SUCCESS")) {
                                openCashPayment();
                            } else {
                                showTitledMessage(getString(R.string.GiftCardError), txn.getResponse().getErrorMessage());
                            }
                        }

                        @Override
                        public void onFailure(Call<PaymentResponseWrapper> call, Throwable t) {
                            setLoading(false);
                            showTitledMessage(getString(R.string.GiftCardError), t.getLocalizedMessage());
                        }
                    });
                } else {
                    // Without recording, only a FAILED status is an error; any other status goes
                    // to the results screen.
                    setLoading(false);
                    if (txn.getResponse().getStatus().equals("FAILED")) {
                        showTitledMessage(getString(R.string.GiftCardError), txn.getResponse().getErrorCode());
                    } else {
                        openCashPayment();
                    }
                }
            }
        } else {
            // Without an activation the event is a balance lookup. A failure shows the error code,
            // and a success goes on with the balance.
            if(!actionEvent.actionSuccessful){
                setLoading(false);
                showMessage(actionEvent.response.getErrorCode());
            } else {
                onGiftCardBalanceReceived(actionEvent.response);
            }
        }
    }

    /**
     * Result of processGiftCardPayment. The gateway's response becomes the payment response, and
     * its status is forced to SUCCESS or FAILED, which showPaymentResult and handlePaymentResult
     * then read. A success also writes the remaining card balance into the payment notes. Loading
     * is stopped here only on failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleActionEvent(GiftCardGateway.GiftCardGatewayPaymentEvent gatewayPaymentEvent) {
        getCheckoutData().getOrderPayment().setPaymentResponse(gatewayPaymentEvent.response);
        if(gatewayPaymentEvent.actionSuccessful){
            gatewayPaymentEvent.response.setStatus("SUCCESS");
            getCheckoutData().getOrderPayment().getPaymentRequest().setPaymentNotes(getString(R.string.BalanceRemaining) + " " + CurrencyFormatter.formatCurrency(gatewayPaymentEvent.response.getBalance()));
        } else {
            setLoading(false);
            gatewayPaymentEvent.response.setStatus("FAILED");
        }
        showPaymentResult();
    }

    /**
     * Chooses how a card payment is authorised. A processed payment becomes a pre-authorization.
     * With a zero tender amount, or when the merchant does not validate pre-auth cards, the card
     * is only kept on the order and in merchant data, with no gateway call; otherwise the gateway
     * runs it. An unprocessed payment goes to the gateway, except with an unintegrated reader,
     * where the result is handled at once with no auth type.
     */
    @Override
    public void openCheckPayment(){
        setTransactionType();
        if(paymentState.getOrderPayment().processed){
            paymentState.getOrderPayment().getPaymentRequest().setAuthType("PREAUTH");
            if(BigDecimalKt.isZero(paymentState.getTenderAmount()) || !talnorio.getInstance().getAppComponent().getMerchantData().isPreAuthValidateCard()){
                OrderDetails order = paymentState.getOrderDetails();
                CreditCard card = paymentState.getOrderPayment().getCreditCard();
                order.setLocalPreAuthCardDetails(card);
                // addPreAuthorizedCard returns an error message; an empty string means the card
                // was stored.
                String plastErr = talnorio.getInstance().getAppComponent().getMerchantData().addPreAuthorizedCard(order, card);
                // Builds a card holder tag from whichever name parts are present. Example: last
                // name L and first name F give "[Card Holder: L, F]", only F gives "[Card Holder:
                // F]", and no names give an empty tag.
                String payerHolder = "";
                if(card.getNameLast().length() > 0){
                    if(card.getNameFirst().length() > 0){
                        payerHolder = card.getNameLast() + ", " + card.getNameFirst();
                    } else {
                        payerHolder = card.getNameLast();
                    }
                } else if(card.getNameFirst().length() > 0){
                    payerHolder = card.getNameFirst();
                }
                if(payerHolder.length() > 0){
                    payerHolder = "[Card Holder: " + payerHolder + "]";
                }
                // The tag is appended after a space to an existing note, or it becomes the note
                // when there is none.
                if(order.getNote() != null && order.getNote().length() > 0){
                    order.setNote(order.getNote() + " " + payerHolder);
                } else {
                    order.setNote(payerHolder);
                }
                // The order, with its note and local card, is saved before the error check, so
                // both stay even when registration returned an error.
                OrderService.saveOrder(order);
                if(plastErr.length() > 0){
                    showTitledMessage(getString(R.string.PreAuthorizationFailed), plastErr);
                } else {
                    Logger.debug("local pre-auth");
                    completePayment();
                }
            } else {
                processCardPayment();
            }
        } else if(PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.Payments) &&
                !paymentState.getOrderPayment().isPreauthComplete() &&
                !talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderUnintegrated()) {
            processCardPayment();
        } else if (talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderUnintegrated()) {
            paymentState.getOrderPayment().getPaymentRequest().setAuthType(null);
            handlePaymentResult();
        } else {
            processCardPayment();
        }
    }


    /**
     * Picks the auth type for the next card request. AUTHONLY is used only when the tip is
     * adjusted after processing, or the payment needs EMV, and the gateway cannot tip-adjust a
     * sale; every other case gets SALE. Example: EMV on a gateway without SaleTipAdjust gives
     * AUTHONLY, and the same payment on a gateway with SaleTipAdjust gives SALE.
     */
    private void setTransactionType() {
        if(PaymentGateway.getInstance().isPostProcessAdjustTip() || paymentState.getOrderPayment().requiresEmv()){
            if(!PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.SaleTipAdjust)){
                paymentState.getOrderPayment().getPaymentRequest().setAuthType("AUTHONLY");
                return;
            }
        }
        paymentState.getOrderPayment().getPaymentRequest().setAuthType("SALE");
    }

    /**
     * Returns true when the order has no local pre-authorization, so openTipEntry can go on.
     * Otherwise it asks and returns false. Yes removes the pre-auth data and calls openTipEntry
     * again, which then passes this check.
     */
    private boolean confirmClearPreAuth() {
        boolean confirmedResult = true;
        if(talnorio.getInstance().getAppComponent().getMerchantData().isPreAuthorizedOrder(paymentState.getOrderDetails())){
            confirmedResult = false;
            showAlertWithTwoButtons(
                    getString(R.string.Warning),
                    getString(R.string.ClearOrderLocalPreAuth),
                    new DialogButton(getString(R.string.Yes), this::onClearPreAuthConfirmed),
                    new DialogButton(getString(R.string.Cancel)));
        }
        return confirmedResult;
    }

    private void onClearPreAuthConfirmed(DialogInterface dialog, int which){
        talnorio.getInstance().getAppComponent().getMerchantData().removePreAuthorizedDataForOrder(paymentState.getOrderDetails());
        openTipEntry();
    }

    /**
     * Records a payment that needs no card transaction and closes it out, guarded by
     * confirmClearPreAuth. It is reached for non-card tenders from openDiscountEntry and for
     * completed online orders.
     */
    @Override
    public void openTipEntry(){
        if(confirmClearPreAuth()){
            Payment payment = this.paymentState.getOrderPayment();
            // A by-position split records which item ids this payment covers.
            if(paymentState.isByPositionSplit()){
                payment.getPaymentRequest().setOrderItemsPaid(paymentState.getSelectedItemIds());
            }
            String orderMode = payment.getPaymentMode();
            // CLIENT and ORDER_CLOSE payments get no gateway response, so a SUCCESS response is
            // created here for the receipt and later status checks.
            if(orderMode.equals("CLIENT") || orderMode.equals("ORDER_CLOSE")){
                PaymentResponse2 gatewayResponse = new PaymentResponse2();
                gatewayResponse.setStatus("SUCCESS");
                payment.setPaymentResponse(gatewayResponse);
            }
            talnorio.getInstance().getAppComponent().getMerchantData().removePreAuthorizedDataForOrder(paymentState.getOrderDetails());
            payment.setPaymentDate(DateFormats.formatNowDateTime());
            // The receipt is queued with the payment date just stamped.
            PaymentSender.queuePaymentReceipt(paymentState.getOrderDetails(), payment);
            Logger.debug("Record payment was successful orderId: " + payment.getPaymentRequest().getOrderId());
            if(PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.RecordNonCredit)){
                PaymentGateway.getInstance().recordNonCredit(paymentState.getTenderType(), payment.getPaymentRequest().getAmount());
            }
            // The exchange flag is read before the exchange amount is reset to zero, because the
            // branch below needs it after the reset.
            boolean wasExchangeTran = BigDecimalKt.isPositive(paymentState.getOrderDetails().getExchangeAmount());
            paymentState.getOrderDetails().setExchangeAmount(BigDecimal.ZERO);
            setLoading(false);
            paymentState.finishPayment();
            // A store credit lookup with a non-empty code prints the final receipt, only when a
            // receipt printer exists. Through setReceiptPrintEnabled(false) that also finishes the
            // transaction without closing. The lookup is then cleared.
            if(paymentState.getStoreCreditLookup() != null && paymentState.getStoreCreditLookup().code != null && paymentState.getStoreCreditLookup().code.length() > 0){

                if (talnorio.getInstance().getPrinterManager().getReceiptPrinter() != null) setReceiptPrintEnabled(false);
                paymentState.setStoreCreditLookup(null);
            }
            // An exchange that still leaves money owed restarts the payment flow for the rest. A
            // normal payment, or an exchange that leaves nothing owed, opens the cash drawer
            // (skipped for completed online orders) and completes. Example: an exchange leaving
            // 8.00 owed restarts, and one leaving 0.00 completes.
            if(wasExchangeTran && BigDecimalKt.isPositive(paymentState.getOrderDetails().getAmountRemainingToBePaid())){
                startPaymentFlow();
            } else if (!wasExchangeTran || BigDecimalKt.isZero(paymentState.getOrderDetails().getAmountRemainingToBePaid())) {
                if(!paymentState.getOrderDetails().isCompleteOnlineOrder()){
                    talnorio.getInstance().getPrinterManager().openCashDrawer();
                    completePayment();
                    return;
                } else {
                    completePayment();
                }
            }
        }
        // This also runs when the pre-auth prompt is showing; the cash drawer path returns before
        // it.
        if(paymentState != null && paymentState.getOrderDetails() != null) {
            paymentState.getOrderDetails().setPayPosition(null);
        }
    }

    /**
     * Starts a card payment on the reader after any setup it needs. A terminal id picker comes
     * first when the gateway uses terminal ids and none is assigned. The on-device tip screen
     * comes first when tips are taken before processing. Otherwise processCardPayment starts at
     * once.
     */
    @Override
    public void openReceiptOptions(){
        Logger.debug("attempt EMV payment");
        if(PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.TerminalId) && TerminalId.INSTANCE.isUnassigned()){
            showTerminalPrompt();
        } else if(PaymentGateway.getInstance().isPreProcessTip() && talnorio.getInstance().getAppComponent().getMerchantData().isShowSignOnDeviceTips()){
            showSignOnDeviceTips();
        } else {
            processCardPayment();
        }
    }

    private void showTerminalPrompt(){
        showFragment(new TerminalIdSelectionFragment(), true, true);
    }

    /**
     * Schedules a back press one second later, which goes through onBackPressed using whichever
     * fragment is then visible.
     */
    @Override
    public void showLoading(){
        ThreadUtil.runDelayed(this::onBackPressedDelayed, 1L, TimeUnit.SECONDS);
    }

    private void onBackPressedDelayed(){
        this.onBackPressed();
    }

    /**
     * True only for a non-retail merchant with a positive pending amount and a tip and cash back
     * that are both present and zero; a null in any of them gives false. Example: pending 5.00,
     * tip 0 and cash back 0 give true, which leads to the cash back screen.
     */
    private boolean needsCashBackChoice(){
        PaymentRequest request = paymentState.getOrderPayment().getPaymentRequest();
        return !talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().isRetail() &&
                paymentState.getPendingAmount() != null && BigDecimalKt.isPositive(paymentState.getPendingAmount()) &&
                request.getTipAmount() != null && BigDecimalKt.isZero(request.getTipAmount()) &&
                request.getCashBackAmount() != null && BigDecimalKt.isZero(request.getCashBackAmount());
    }

    /**
     * Dispatches the next step once the tender is set. The cash back choice comes first. When the
     * GIFTCARD feature is on and the tender is a gift card, a gift card gateway payment or a card
     * gateway payment follows, depending on the request. Any other tender is recorded through
     * openTipEntry.
     */
    @Override
    public void openDiscountEntry(){

        if(needsCashBackChoice()){
            showCashBack();
        } else if (talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().isFeatureEnabled("GIFTCARD") && paymentState.getTenderType() == OrderPaymentState.TenderType.GiftCard) {
            if(paymentState.getOrderPayment().getPaymentRequest().isGiftCardPayment()){
                processGiftCardPayment();
            } else {
                processCardPayment();
            }
        } else {
            openTipEntry();
        }
    }
    /**
     * The payment is stamped with the request time; the result arrives as a
     * GiftCardGatewayPaymentEvent.
     */
    private void processGiftCardPayment(){
        paymentState.getOrderPayment().getPaymentRequest().setPaymentRequestTime(DateFormats.formatNowDateTime());
        GiftCardFactory.giftCardGateway().processGiftCardPayment(getCheckoutData().getOrderDetails(), getCheckoutData().getOrderPayment());
    }

    /**
     * Sets the state to Processing with a starting message for the processing screen, sets the
     * auth type, stamps the request, starts the gateway and shows CardProcessingFragment, where
     * back asks before cancelling. Results come back through handleGatewayPaymentEvent or
     * handleRecordGatewayPaymentEvent, and progress through handleTransactionStatusEvent.
     */
    public void processCardPayment(){
        getCheckoutData().setTransactionStatus(PaymentGateway.TransactionStatus.Processing);
        getCheckoutData().setReference(getString(R.string.StartingPayment));
        setTransactionType();
        paymentState.getOrderPayment().getPaymentRequest().setPaymentRequestTime(DateFormats.formatNowDateTime());
        PaymentGateway.getInstance().processPayment(paymentState.getOrderDetails(), paymentState.getOrderPayment());
        showFragment(new CardProcessingFragment(), true, true);
    }
    /**
     * Stops loading and shows CashBackFragment on the back stack.
     */
    private void showCashBack(){
        setLoading(false);
        showFragment(new CashBackFragment(), true, true);
    }

    /**
     * Shared end of a card or gift card result. A success records the paid items of a by-position
     * split and removes any local pre-auth. Every result, failed or not, is queued as a receipt. A
     * success then finishes the payment on the state and goes to the signature step. A failure for
     * staff returns to selection after 300 ms; guests are handled by showPaymentResult and its
     * dialog.
     */
    private void handlePaymentResult(){
        Payment payment = this.paymentState.getOrderPayment();
        if(payment.getPaymentResponse().isStatusSuccess()){
            if(paymentState.isByPositionSplit()){
                payment.getPaymentRequest().setOrderItemsPaid(paymentState.getSelectedItemIds());
            }
            talnorio.getInstance().getAppComponent().getMerchantData().removePreAuthorizedDataForOrder(paymentState.getOrderDetails());
        }
        PaymentSender.queuePaymentReceipt(paymentState.getOrderDetails(), payment);
        if(this.paymentState.getOrderPayment().getPaymentResponse().isStatusSuccess()){
            this.paymentState.finishPayment();
            routeSignatureFlow();
        } else {
            if(!talnorio.getInstance().getAppComponent().getCurrentEmployee().isGuest()){
                ThreadUtil.runDelayed(this::retryPaymentPrompt, 300L, TimeUnit.MILLISECONDS);
            }
        }
        if(paymentState != null && paymentState.getOrderDetails() != null) {
            paymentState.getOrderDetails().setPayPosition(null);
        }
    }

    /**
     * Resets the checkout and puts the tender back to the merchant default for another attempt.
     */
    private void retryPaymentPrompt(){
        setSignatureRequired(true);
    }

    /**
     * Decides what follows a successful payment. For credit it completes at once when the request
     * has no signature and the payment is processed, the reader is unintegrated, or a
     * semi-integrated gateway needs no CVM signature. Sign-on-device merchants may get the tip
     * screen, signature capture, a zero tip adjustment or completion. Paper signature merchants
     * get printing and then completion. A gift card re-checks its balance unconfirmed, which ends
     * in completePayment; other tenders do nothing here.
     */
    private void routeSignatureFlow() {
        final Payment payment = paymentState.getOrderPayment();
        final PaymentRequest request = payment.getPaymentRequest();
        final CardData.EntryType entryMode = request.getEntryType();
        if (paymentState.getTenderType() == OrderPaymentState.TenderType.Credit) {
            if (TextUtils.isEmpty(request.getSignature()) && (payment.processed ||
                    talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderUnintegrated() ||
                    ((PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.SemiIntegrated) && !request.isCVMSignatureRequired())))) {
                completePayment();
            } else if (talnorio.getInstance().getAppComponent().getMerchantData().isSignatureTypeSignOnDevice()) {
                // A signature is needed when card verification asks for one, no digital signature
                // exists yet, and the merchant's amount rule does not skip it.
                boolean signatureNeeded = request.isCVMSignatureRequired()
                        && !request.hasDigitalSignature()
                        && !talnorio.getInstance().getAppComponent().getMerchantData().skipSignatureWithPaymentAmount(paymentState.getTenderAmount());

                boolean showTips = talnorio.getInstance().getAppComponent().getMerchantData().isShowSignOnDeviceTips()
                        && payment.canAdjustTip() && !paymentState.getOrderDetails().isStoreCreditTransaction();

                boolean showSignature = false;
                // A keyed-in card on a gateway with web card payments gets neither tips nor
                // signature here.
                if (entryMode==CardData.EntryType.Manual &&
                        PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.WebCardPayments)) {
                    showTips = false;
                } else {
                    showSignature = signatureNeeded;
                }
                // The flags are kept on the payment for later screens. refunded holds whether
                // signature capture is due, and openOrderNotes reads it after a tip. voided holds
                // whether tips were offered, and onSignatureCaptured reads it.
                payment.refunded = showSignature;
                payment.voided = showTips;
                if (showTips) {
                    showSignOnDeviceTips();
                } else if (showSignature) {
                    showSignatureCapture();
                } else if (payment.canAdjustTip()) {
                    if (entryMode.equals(CardData.EntryType.Manual)
                            && PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.WebCardPayments)) {
                        completePayment();
                    } else {
                        payment.getPaymentDetails().setTipAmount(BigDecimal.ZERO);
                        saveSignedTip(null);
                    }
                } else {
                    completePayment();
                }
            } else {
               // Printing runs on a single worker thread, and completion runs one second later on
               // an IO thread, so completePayment can run off the UI thread here.
               ThreadUtil.runOnSingleThread(this::printMerchantReceipts);
               ThreadUtil.runDelayedOnIo(this::completePayment, 1L, TimeUnit.SECONDS);
            }
        } else if(paymentState.getTenderType() == OrderPaymentState.TenderType.GiftCard){
            onGiftCardApplied(getCheckoutData().getGiftCard(), false);
        }
    }
    /**
     * The merchant copy prints unless the amount rule skips the signature, and always when the tip
     * line is shown on credit receipts. A customer copy also prints when the signature type is
     * SignOnPaperPrintTwoCopies.
     */
    private void printMerchantReceipts() {
        if (!talnorio.getInstance().getAppComponent().getMerchantData().skipSignatureWithPaymentAmount(paymentState.getTenderAmount())
                || talnorio.getInstance().getAppComponent().getMerchantData().isShowTipLineOnCreditCardReceipts()) {
            printMerchantCopy();
        }
        if (talnorio.getInstance().getAppComponent().getMerchantData().getSignatureType() == MerchantData.SignatureType.SignOnPaperPrintTwoCopies) {
            printCustomerCopy();
        }
    }

    /**
     * Back presses are ignored on this screen.
     */
    private void showSignOnDeviceTips(){
        showFragment(new TipOnDeviceFragment(), true, true);
    }

    /**
     * Applies a tip entered during checkout. The request amount grows by the change in tip, and
     * the old tip is kept for a revert. Example: amount 50.00, previous tip 0.00 and new tip 5.00
     * give a difference of 5.00 and an amount of 55.00. A keyed-in web card payment changes only
     * the request amount. Otherwise a pre-process-tip gateway charges the new amount, or an
     * adjustable payment updates the totals and then takes a signature or adjusts the tip.
     */
    @Override
    public void openOrderNotes(){
        OrderDetails order = paymentState.getOrderDetails();
        Payment payment = paymentState.getOrderPayment();
        PaymentDetails paymentDetails = payment.getPaymentDetails();
        PaymentRequest paymentRequest = payment.getPaymentRequest();
        BigDecimal previousTip = paymentDetails != null && paymentDetails.getTipAmount() != null ? paymentDetails.getTipAmount() : BigDecimal.ZERO;
        BigDecimal tip = paymentRequest.getTipAmount() != null ? paymentRequest.getTipAmount() : BigDecimal.ZERO;
        BigDecimal tipDiff = tip.subtract(previousTip);
        // Saved before any change, so revertAmountAfterTipFailure can undo exactly this
        // difference.
        tipBeforeEdit = previousTip;
        Logger.debug("tip: " + tip + ", diff: " + tipDiff);
        paymentRequest.setAmount(paymentRequest.getAmount().add(tipDiff));
        if (!payment.isKeyedIn()
                || !PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.WebCardPayments)) {
            if (PaymentGateway.getInstance().isPreProcessTip()) {
                processCardPayment();
            } else if (payment.canAdjustTip()) {
                setLoading(true);
                // Order totals and payment details change for a positive tip, or when an earlier
                // tip is lowered to zero.
                if (BigDecimalKt.isPositive(tip) || BigDecimalKt.isPositive(previousTip)) {
                    order.setPaidAmount(order.getPaidAmount().add(tipDiff));
                    order.setTipsAmount(order.getTipsAmount().add(tipDiff));
                    paymentDetails.setPaymentAmount(paymentRequest.getAmount());
                    paymentDetails.setTipAmount(tip);
                }
                // routeSignatureFlow set refunded when signature capture is still due.
                if (payment.refunded) {
                    showSignatureCapture();
                } else {
                    saveSignedTip(null);
                }
            }
        }
    }

    /**
     * Sends a tip adjustment built from the stored payment details, not the live request: order
     * id, payment info id, payment amount, tip and an optional base64 PNG signature. A gateway
     * with TipAdjust adjusts it against the processor transaction code and answers with a
     * GatewayAdjustTipEvent. Otherwise the adjustment is queued, the order is saved locally and
     * the checkout completes without waiting.
     */
    private void saveSignedTip(Bitmap signature) {
        OrderDetails order = paymentState.getOrderDetails();
        Payment payment = paymentState.getOrderPayment();
        PaymentDetails paymentDetails = payment.getPaymentDetails();
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.setOrderId(order.getId());
        paymentRequest.setPaymentInfoId(paymentDetails.getId());
        paymentRequest.setAmount(paymentDetails.getPaymentAmount());
        paymentRequest.setTipAmount(paymentDetails.getTipAmount());

        // A null signature, as for a zero tip, leaves the signature field unset.
        if (signature != null) {
            paymentRequest.setSignature(BitmapUtils.toBase64Png(signature));
        }
        if(PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.TipAdjust)){
            paymentRequest.setPaymentRequestTime(DateFormats.formatNowDateTime());
            PaymentGateway.getInstance().adjustTipAmount(paymentRequest, paymentDetails.getProcessorTransactionCode());
        } else {
            PaymentSender.queueTipAdjustment(order, paymentRequest);
            talnorio.getInstance().getOrderManager().getOrderStore().saveLocalOrder(order);
            completePayment();
        }
    }

    private void showSignatureCapture(){
        setLoading(false);
        showFragment(new SignOnDeviceFragment(), true, true);
    }

    /**
     * An empty capture shows an error and stays on the screen. When tips were offered and the tip
     * is positive, the signature goes along with the tip adjustment; otherwise it is saved alone.
     */
    @Override
    public void onSignatureCaptured(Bitmap signature) {
        if (signature == null) {
            showTitledMessage(getString(R.string.SignatureError), getString(R.string.SignatureEmpty));
        } else {
            Logger.debug("signature received");
            Payment payment = paymentState.getOrderPayment();
            if (payment.voided && BigDecimalKt.isPositive(payment.getPaymentDetails().getTipAmount())) {
                saveSignedTip(signature);
            } else {
                updateSignature(signature);
            }
        }
    }

    /**
     * Order and details are read here before the hand-off, so the worker uses these objects.
     * Encoding and queueing run on a single worker thread while completePayment runs at once,
     * without waiting.
     */
    private void updateSignature(Bitmap signature)
    {
        OrderDetails order = paymentState.getOrderDetails();
        PaymentDetails paymentDetails = paymentState.getOrderPayment().getPaymentDetails();
        ThreadUtil.runOnSingleThread(() -> saveSignature(signature, order, paymentDetails));
        Logger.debug("Updated Signature for orderId: " + paymentState.getOrderPayment().getPaymentRequest().getOrderId());
        completePayment();
    }

    /**
     * Static, so the background task holds no reference to the activity.
     */
    private static void saveSignature(final Bitmap signature, OrderDetails order, PaymentDetails paymentDetails)
    {
        String base64 = BitmapUtils.toBase64Png(signature);
        PaymentSender.queueSignatureReceipt(order, paymentDetails, base64);
    }

    /**
     * Closes out a payment: it prints kitchen tickets, adjusts a store credit balance, and then
     * either prints and finishes, or shows the receipt options screen. The gateway task is
     * cancelled first unless DeviceInfo.isCarbonRom() is true. It can run on the UI, IO or worker
     * threads.
     */
    public void completePayment()
    {
        if(!DeviceInfo.isCarbonRom()){
            PaymentGateway.getInstance().cancelTask();
        }
        OrderDetails order = paymentState.getOrderDetails();
        PaymentRequest paymentRequest = paymentState.getOrderPayment().getPaymentRequest();

        // The order's status is refreshed before the fully-paid check.
        order.updateStatus();

        // Kitchen tickets print once a restaurant order is fully paid: always for guests, and for
        // staff unless tickets are printed manually. A guest order with no customer name first
        // takes the card holder's non-empty name parts.
        if (order.isOrderFullyPaid() && talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant()
                && (talnorio.getInstance().getAppComponent().getCurrentEmployee().isGuest() || talnorio.getInstance().getAppComponent().getMerchantData().getPrintOrderTickets() != MerchantData.PrintOrderTickets.ManuallyPrint)) {
        	Logger.debug("Notify to print internal order");
            if(talnorio.getInstance().getAppComponent().getCurrentEmployee().isGuest() && order.getCustomerFullName().length() == 0) {
                if(paymentRequest.getCardHolderFirstName().length() > 0){
                    order.setCustomerFirstName(paymentRequest.getCardHolderFirstName());
                }
                if(paymentRequest.getCardHolderLastName().length() > 0){
                    order.setCustomerLastName(paymentRequest.getCardHolderLastName());
                }
            }
            OrderManager.printKitchenTickets(this, order, null, null, null, null);
        }

        // Store credit moves the customer's house account balance. An issuance taken as payment
        // subtracts the issuance amount; any other store credit transaction adds the paid amount.
        // Example: a balance of 40.00 with a 15.00 issuance as payment becomes 25.00.
        if(order.isStoreCreditTransaction()){
            Customer customer = order.getCustomer();
            if(customer != null) {
                if(order.getStoreCreditIssuanceMode() == OrderDetails.StoreCreditIssuance.AsPayment) {
                    customer.setHouseAccountBalance(customer.getHouseAccountBalance().subtract(order.getStoreCreditIssuanceAmount()));
                } else {
                    customer.setHouseAccountBalance(customer.getHouseAccountBalance().add(order.getPaidAmount()));
                }
            }
        }

        // The receipt display setting applies only to staff when no change, cash back or pending
        // amount is due. Guests and those cases go to the receipt options screen.
        boolean showPaymentComplete = true;
        if (!talnorio.getInstance().getAppComponent().getCurrentEmployee().isGuest() && !((paymentRequest.getChangeDue() != null && BigDecimalKt.isPositive(paymentRequest.getChangeDue())) ||
                (paymentRequest.getCashBackAmount() != null && BigDecimalKt.isPositive(paymentRequest.getCashBackAmount())) ||
                (paymentState.getPendingAmount() != null && BigDecimalKt.isPositive(paymentState.getPendingAmount())))) {
            // AlwaysPrint prints and closes after one second, and NeverPrint closes after 500 ms;
            // both clear showPaymentComplete. Any other setting, or AlwaysPrint for a processed
            // payment with no payer name, falls through to the receipt options screen.
            switch (talnorio.getInstance().getAppComponent().getMerchantData().getReceiptOptionsDisplay()) {
                case AlwaysPrint:
                    if (paymentState.getOrderPayment().processed &&
                            paymentState.getPayerName().length() == 0) {
                        break;
                    }
                    showChangeDue();
                    setLoading(true);
                    // && binds tighter than ||, so the last two terms go together. The customer
                    // copy prints for a non-credit tender, sign-on-device, a processed payment, or
                    // a semi-integrated or unintegrated reader. It also prints when the signature
                    // type is not paper-two-copies and the pre-auth is complete.
                    if (paymentState.getTenderType() != OrderPaymentState.TenderType.Credit
                            || talnorio.getInstance().getAppComponent().getMerchantData().isSignatureTypeSignOnDevice()
                            || paymentState.getOrderPayment().processed
                            || PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.SemiIntegrated)
                            || talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderUnintegrated()
                            || !talnorio.getInstance().getAppComponent().getMerchantData().isSignatureTypeSignOnPaperPrintTwoCopies()
                                    && paymentState.getOrderPayment().isPreauthComplete()) {
                        printCustomerCopy();
                    }
                    ThreadUtil.runDelayed(this::onPrintTimeout, 1L, TimeUnit.SECONDS);
                    showPaymentComplete = false;
                    break;
                case NeverPrint:
                    showPaymentComplete = false;
                    showChangeDue();
                    setLoading(true);
                    ThreadUtil.runDelayed(this::onNeverPrintTimeout, 500L, TimeUnit.MILLISECONDS);
                    break;
            }
        }
        if (showPaymentComplete) {
            // Posted to the UI thread because this method is also reached from IO and worker
            // threads.
            this.runOnUiThread(this::showPaymentComplete);
        }
    }

    /**
     * Both timeouts stop loading and finish the transaction with the activity allowed to close.
     */
    private void onPrintTimeout(){
        setLoading(false);
        setTipEnabled(true);
    }

    private void onNeverPrintTimeout(){
        setLoading(false);
        setTipEnabled(true);
    }

    /**
     * Stops loading and shows ReceiptOptionsFragment on the back stack.
     */
    private void showPaymentComplete(){
        setLoading(false);
        showFragment(new ReceiptOptionsFragment(), true, true);
    }

    /**
     * Picks the first positive amount among store credit cash back, change due and card cash back,
     * in that order, and shows it on the CFD listener. Example: change due 3.00 and cash back
     * 20.00 show 3.00. When none is positive, nothing is shown.
     */
    private void showChangeDue(){
        BigDecimal customerChange = null;
        PaymentRequest paymentRequest = getCheckoutData().getOrderPayment().getPaymentRequest();
        if(getCheckoutData().getStoreCreditLookup() != null &&
                getCheckoutData().getStoreCreditLookup().cashBackAmount != null &&
                BigDecimalKt.isPositive(getCheckoutData().getStoreCreditLookup().cashBackAmount)) {
            customerChange = paymentState.getStoreCreditLookup().cashBackAmount;
        } else if(BigDecimalKt.isPositive(paymentRequest.getChangeDue())){
            customerChange = paymentRequest.getChangeDue();
        } else if(BigDecimalKt.isPositive(paymentRequest.getCashBackAmount())) {
            customerChange = paymentRequest.getCashBackAmount();
        }
        if(customerChange != null){
            CFDFactory.INSTANCE.CFD().showAlert(
                    getString(R.string.ChangeDue),
                    CurrencyFormatter.formatCurrency(customerChange));
        }
    }

    /**
     * Opens EmailOrderReceiptFragment for the address, with the order, the payment id and the
     * light theme. The payment must have stored details with an id, because the Long is unboxed
     * for putLong.
     */
    @Override
    public void showInfoMessage(String email) {
        OrderDetails order = getCheckoutData().getOrderDetails();
        Long paymentId = getCheckoutData().getOrderPayment().getPaymentDetails().getId();
        Bundle args = new Bundle();
        args.putString("email", email);
        args.putSerializable("orderDetails", order);
        args.putLong("paymentId", paymentId);
        args.putSerializable("colorScheme", UiEnums.ThemeMode.Light);
        EmailOrderReceiptFragment fragment = new EmailOrderReceiptFragment();
        fragment.setArguments(args);
        showFragment(fragment, true, true);
    }

    /**
     * Takes the same arguments as showInfoMessage, but the address is stored under "phone" and
     * shown in EmailReceiptFragment.
     */
    @Override
    public void showWarning(String phoneNo) {
        OrderDetails order = getCheckoutData().getOrderDetails();
        Long paymentId = getCheckoutData().getOrderPayment().getPaymentDetails().getId();
        Bundle args = new Bundle();
        args.putString("phone", phoneNo);
        args.putSerializable("orderDetails", order);
        args.putLong("paymentId", paymentId);
        args.putSerializable("colorScheme", UiEnums.ThemeMode.Light);
        EmailReceiptFragment fragment = new EmailReceiptFragment();
        fragment.setArguments(args);
        showFragment(fragment, true, true);
    }

    /**
     * Prints the final receipt and then finishes the transaction through setTipEnabled with the
     * given flag. Without a receipt printer it returns at once, and setTipEnabled is not called.
     */
    @Override
    public void setReceiptPrintEnabled(boolean tipEnabled) {
        if (!talnorio.getInstance().getPrinterManager().hasReceiptPrinter()) {
            Logger.debug("printReceipt:: Doesn't have receipt printerInfo");
            return;
        }

        String copyDescriptor = null;
        boolean cutPaper = false;
        boolean showImportantReceiptInfo = true;
        // Credit on an integrated reader prints as the customer copy and cuts the paper; other
        // tenders print with no copy label.
        if(paymentState.getTenderType().equals(OrderPaymentState.TenderType.Credit) &&
                !talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderUnintegrated()){
            copyDescriptor = getString(R.string.CustomerCopy);
            cutPaper = true;
        }

        OrderDetails orderDetails = paymentState.getOrderDetails();

        PrintOptions printOptions = new PrintOptions();
        printOptions.setShowItemDetails(talnorio.getInstance().getAppComponent().getMerchantData().isShowItemDetailsOnReceipts());
        printOptions.setShowImportantInfo(showImportantReceiptInfo);
        printOptions.setCutPaper(cutPaper);
        printOptions.setCopyDescriptor(copyDescriptor);
        printOptions.setFinalReceipt(true);

        if(paymentState.isSplit()){
            // A by-position split prints only the selected items. The snapshot's item list is
            // replaced with a new list of them, and the receipt is marked as a split.
            if(paymentState.isByPositionSplit()){
                ArrayList<OrderItem> selectedItems = new ArrayList<>(CollectionUtils.select(paymentState.getOrderSnapshot().getOrderItems(), OrderItem::isSelected));
                paymentState.getOrderSnapshot().setOrderItems(selectedItems);
                orderDetails = paymentState.getOrderSnapshot();
                printOptions.setSplitReceipt(true);
            }
        }
        // The modification time goes on whichever order is printed, the snapshot or the live
        // order.
        orderDetails.setOrderModificationTime(DateFormats.formatNowDateTime());
        printReceiptData(orderDetails, paymentState.getOrderPayment(), printOptions);
        setTipEnabled(tipEnabled);
    }

    /**
     * Customer copy with the paper cut. For a by-position split, CollectionUtils.filter removes
     * unselected items from the snapshot's own list, so the snapshot keeps only those items
     * afterwards.
     */
    private void printCustomerCopy(){

        OrderDetails orderDetails = paymentState.getOrderDetails();
        PrintOptions printOptions = new PrintOptions();
        printOptions.setShowItemDetails(talnorio.getInstance().getAppComponent().getMerchantData().isShowItemDetailsOnReceipts());
        printOptions.setShowImportantInfo(true);
        if(paymentState.isSplit()){
            if(paymentState.isByPositionSplit()){
                CollectionUtils.filter(paymentState.getOrderSnapshot().getOrderItems(), OrderItem::isSelected);
                orderDetails = paymentState.getOrderSnapshot();
                printOptions.setSplitReceipt(true);
                printOptions.setPositionsWithZero(orderDetails.allPositionsWithZero(true));
            }
        }
        printOptions.setCutPaper(true);
        printOptions.setCopyDescriptor(getString(R.string.CustomerCopy));
        printReceiptData(orderDetails, paymentState.getOrderPayment(), printOptions);
    }

    /**
     * Same as printCustomerCopy, except it is labelled as the merchant copy and the paper is not
     * cut.
     */
    private void printMerchantCopy(){
        OrderDetails orderDetails = paymentState.getOrderDetails();
        PrintOptions printOptions = new PrintOptions();
        printOptions.setShowItemDetails(talnorio.getInstance().getAppComponent().getMerchantData().isShowItemDetailsOnReceipts());
        printOptions.setShowImportantInfo(true);
        if(paymentState.isSplit()){
            if(paymentState.isByPositionSplit()){
                CollectionUtils.filter(paymentState.getOrderSnapshot().getOrderItems(), OrderItem::isSelected);
                orderDetails = paymentState.getOrderSnapshot();
                printOptions.setSplitReceipt(true);
                printOptions.setPositionsWithZero(orderDetails.allPositionsWithZero(true));
            }
        }
        printOptions.setCutPaper(false);
        printOptions.setCopyDescriptor(getString(R.string.MerchantCopy));
        printReceiptData(orderDetails, paymentState.getOrderPayment(), printOptions);
    }

    /**
     * A printer for the default device is created on every print.
     */
    private void printReceiptData(OrderDetails order, Payment payment, PrintOptions printOptions){
        ReceiptPrinter rPrinter = ReceiptPrinter.createForDefaultPrinter(this);
        rPrinter.printPaymentReceipt(this, order, payment, printOptions);
    }

    /**
     * True only when the GIFTCARD feature is on, the payment is unprocessed, and the order holds
     * at least one gift card.
     */
    private boolean hasGiftCardsToActivate(){
        if(!talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("GIFTCARD")){
            return false;
        } else if(getCheckoutData().getOrderPayment().processed){
            return false;
        } else if(getCheckoutData().getOrderDetails() == null){
            return false;
        } else if(getCheckoutData().getOrderDetails().getGiftCards().size() > 0){
            return true;
        }
        return false;
    }

    /**
     * Runs the end-of-transaction decision on a background thread; the flag says whether the
     * activity may close when nothing else is left to do.
     */
    @Override
    public void setTipEnabled(final boolean closeOrderAfterCompletion) {
        ThreadUtil.runInBackground(() -> finishTransactionInternal(closeOrderAfterCompletion));
    }

    /**
     * Decides what follows a finished payment. An unprocessed payment with money still owed
     * returns to selection for the next split. Otherwise gift cards are activated first, or, when
     * closing is allowed, the activity finishes with RESULT_OK. Example: an unprocessed payment
     * with 12.50 still owed shows selection again, while 0.00 owed takes the close path.
     */
    private void finishTransactionInternal(boolean closeOrderAfterCompletion) {
        CFDFactory.INSTANCE.CFD().onPaymentCancelled();
        boolean splitCardTransaction = !paymentState.getOrderPayment().processed;
        BigDecimal amountDue =  paymentState.getOrderDetails().getAmountRemainingToBePaid();
        boolean returnToSplit = amountDue != null && BigDecimalKt.isPositive(amountDue);

        if (splitCardTransaction && returnToSplit) {
            setSignatureRequired(true);
        } else {
            if(hasGiftCardsToActivate()){
                GiftCardActivationData activationData = new GiftCardActivationData();
                // The activation takes the order's gift cards and customer, and the activation
                // screen takes over from here.
                activationData.setupCardsToActivate(getCheckoutData().getOrderDetails().getGiftCards());
                activationData.setCustomer(getCheckoutData().getOrderDetails().getCustomer());
                getCheckoutData().setGiftCardActivation(activationData);
                showGiftCardActivation();
            } else if (closeOrderAfterCompletion) {
                CFDFactory.INSTANCE.CFD().onPaymentStarted();
                // When the merchant logs out after each transaction, RESULT_CANCELED replaces
                // RESULT_OK and a PIN logout runs before finishing.
                this.setResult(Activity.RESULT_OK, new Intent());
                if (talnorio.getInstance().getAppComponent().getMerchantData().isLogoutAfterTransactionComplete()) {
                    setResult(Activity.RESULT_CANCELED);
                    PinLogout.logout(this, false);
                }
                this.finish();
            }
            // The active order is cleared on both the activation path and the close path.
            talnorio.getInstance().getOrderManager().setActiveOrder((OrderDetails) null);
        }
    }

    /**
     * Finishes with RESULT_OK. When the merchant logs out after each transaction, the PIN login
     * screen also starts with CLEAR_TOP, which clears activities above an existing instance of it.
     */
    private void finishAndLogout(){
        setResult(Activity.RESULT_OK, new Intent());
        finish();
        if (talnorio.getInstance().getAppComponent().getMerchantData().isLogoutAfterTransactionComplete()) {
            Intent intent = new Intent(this, PinLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void ecrPrintingFailed(){

    }

    /**
     * Stores each gateway status and message on the state for the processing screen. A cancelled
     * transaction sends staff back to selection with their tender kept, and guests stay where they
     * are. ECRFailure and CardEntered are not forwarded. Every other status goes to the CFD
     * listener unless that listener is the gateway itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTransactionStatusEvent(PaymentGateway.TransactionStatusEvent statusEvent){
        getCheckoutData().setTransactionStatus(statusEvent.status);
        getCheckoutData().setReference(statusEvent.message);
        getVisibleFragment();
        switch (statusEvent.status){
            case Cancelled:
                if (talnorio.getInstance().getAppComponent().getCurrentEmployee().isGuest()) {
                    break;
                }
                // false keeps the tender type the user had picked.
                setSignatureRequired(false);
                break;
            case ECRFailure:
                break;
            case CardEntered:
                talnorio.getInstance().getAppComponent().getCurrentEmployee().isGuest();
                break;
            default:
                Employee employee = talnorio.getInstance().getAppComponent().getCurrentEmployee();
                if (employee != null) {
                    employee.isGuest();
                }
                PaymentListener cfd = CFDFactory.INSTANCE.CFD();
                if (!(cfd instanceof PaymentGateway)) {
                    cfd.transactionStatusChanged(statusEvent.status, statusEvent.message);
                }
                break;
        }
    }

    /**
     * The event's Payment replaces the state's payment before anything reads it. On success the
     * items of the payment are tied to it, the selection is cleared, the order is saved locally
     * and the signature step runs. On failure the gateway's error title and message are shown,
     * with defaults when empty, and the checkout returns to selection with the default tender.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGatewayPaymentEvent(PaymentGateway.GatewayPaymentEvent gatewayPaymentEvent) {
        setLoading(false);
        Payment payment = gatewayPaymentEvent.orderPayment;
        PaymentRequest paymentRequest = payment.getPaymentRequest();
        PaymentResponse2 paymentResponse = payment.getPaymentResponse();
        PaymentDetails paymentDetails = payment.getPaymentDetails();
        paymentState.setOrderPayment(payment);

        if(paymentResponse.isStatusSuccess()){
            if(paymentState.isSplit()){
                if(paymentState.isByPositionSplit() && paymentRequest.getOrderItemsPaid() != null){
                    // Only a by-position split with a paid list ties items to this payment, by
                    // writing its payment info id onto each paid item.
                    Collection<OrderItem> orders = CollectionUtils.select(paymentState.getOrderDetails().getOrderItems(), o -> isItemInPayment(paymentRequest, o));
                    for (OrderItem item : orders) {
                        item.setPaymentInfoId(paymentDetails.getId());
                    }
                }
            }
            paymentState.setSelectedItemIds(null);
            talnorio.getInstance().getOrderManager().getOrderStore().saveLocalOrder(paymentState.getOrderDetails());
            routeSignatureFlow();
            // The order takes the card holder's name only when it has no customer name yet.
            if (paymentState.getOrderDetails().getCustomerFullName().length() == 0) {
                setCustomerName(paymentRequest.getCardHolderFirstName(), paymentRequest.getCardHolderLastName());
            }
        } else {
            showTitledMessage(TextUtils.isEmpty(paymentResponse.getErrorTitle()) ? getString(R.string.PaymentError) : paymentResponse.getErrorTitle(),
                    TextUtils.isEmpty(paymentResponse.getErrorMessage()) ? getString(R.string.UnknownError) : paymentResponse.getErrorMessage());
            setSignatureRequired(true);
        }
    }

    /**
     * Checks membership in the request's paid id list; the list must be non-null, which the caller
     * checks.
     */
    private static boolean isItemInPayment(PaymentRequest paymentRequest, OrderItem item) {
        return paymentRequest.getOrderItemsPaid().contains(item.getId());
    }

    /**
     * Stamps the gateway's card data processor on the request, and gives a failure a default
     * message when it has none. Success and failure both go on to showPaymentResult, which handles
     * the failure case itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRecordGatewayPaymentEvent(PaymentGateway.RecordGatewayPaymentEvent recordPaymentEvent) {
        setLoading(false);
        recordPaymentEvent.orderPayment.getPaymentRequest().setProcessor(PaymentGateway.getInstance().cardDataProcessor());
        if(recordPaymentEvent.orderPayment.getPaymentResponse().isStatusSuccess()){
            showPaymentResult();
        } else {
            PaymentResponse2 paymentResponse = recordPaymentEvent.orderPayment.getPaymentResponse();
            if(TextUtils.isEmpty(paymentResponse.getErrorMessage())){
                paymentResponse.setErrorMessage(getString(R.string.UnknownError));
            }

            if (paymentResponse.getErrorCode() != null) {
                paymentResponse.getErrorCode();
            }
            showPaymentResult();
        }
    }

    /**
     * Stamps the date, CLIENT mode and a GCRD or CCRD type. A FAILED result on a fully integrated
     * reader is handled and then shown in a dialog that offers a printed receipt. Any other result
     * is handled the same way, and a FAILED one there resets a credit payment for the remaining
     * amount without starting it.
     */
    private void showPaymentResult(){
        OrderDetails orderDetails = paymentState.getOrderDetails();
        Payment orderPayment = paymentState.getOrderPayment();
        PaymentRequest paymentRequest = orderPayment.getPaymentRequest();
        PaymentResponse2 paymentResponse = orderPayment.getPaymentResponse();
        orderPayment.setPaymentDate(DateFormats.formatNowDateTime());
        orderPayment.setPaymentMode("CLIENT");
        if(paymentState.getTenderType() == OrderPaymentState.TenderType.GiftCard){
            paymentRequest.setPaymentType("GCRD");
        } else {
            paymentRequest.setPaymentType("CCRD");
        }
        if(paymentResponse.getStatus().equals("FAILED")
                && !PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.SemiIntegrated)
                && !talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderUnintegrated()){
            handlePaymentResult();
            String errorTitle = paymentResponse.getErrorTitle() != null && paymentResponse.getErrorTitle().length() > 0 ?
                    paymentResponse.getErrorTitle() : getString(R.string.PaymentError);
            showAlertWithTwoButtons(
                    errorTitle,
                    paymentResponse.getErrorMessage(),
                    new DialogButton(getString(R.string.PrintReceipt), (d, w) -> onPrintReceiptChosen(false, true, orderDetails, orderPayment, d, w)),
                    new DialogButton(getString(R.string.Close), this::onCloseFailureDialog));
        } else {
            handlePaymentResult();
            if(paymentResponse.getStatus().equals("FAILED")) {
                payRemainingByCredit(false);
            }
        }
    }

    /**
     * Prints the failed-payment receipt: a merchant copy first for the ESelect processor, then a
     * customer copy with the paper cut. A guest then goes straight to another card attempt.
     */
    private void onPrintReceiptChosen(Boolean showItemDetails, Boolean includeEssentials, OrderDetails orderDetails, Payment orderPayment, DialogInterface dialog, int which){
        if(talnorio.getInstance().getAppComponent().getMerchantData().isProcessorESelect()){
            PrintOptions printOptions = new PrintOptions();
            printOptions.setShowItemDetails(showItemDetails);
            printOptions.setShowImportantInfo(includeEssentials);
            printOptions.setCutPaper(false);
            printOptions.setCopyDescriptor(getString(R.string.MerchantCopy));
            printReceiptData(orderDetails, orderPayment, printOptions);
        }
        PrintOptions printOptions = new PrintOptions();
        printOptions.setShowItemDetails(showItemDetails);
        printOptions.setShowImportantInfo(includeEssentials);
        printOptions.setCutPaper(true);
        printOptions.setCopyDescriptor(getString(R.string.CustomerCopy));
        printReceiptData(orderDetails, orderPayment, printOptions);
        if (talnorio.getInstance().getAppComponent().getCurrentEmployee().isGuest()) {
            payRemainingByCredit(true);
        }
    }

    /**
     * A guest retries the card at once; staff already have the delayed return to selection from
     * handlePaymentResult.
     */
    private void onCloseFailureDialog(DialogInterface dialog, int which){
        if(talnorio.getInstance().getAppComponent().getCurrentEmployee().isGuest()){
            payRemainingByCredit(true);
        }
    }

    /**
     * Queues the tip result as a batch tip record with the order's transaction code, whether or
     * not it succeeded. A success settles this single payment when the gateway settles
     * individually, answered by GatewaySettlementEvent; otherwise it saves the order and
     * completes. A failure restores the amounts from before the tip edit and shows the error, with
     * defaults.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGatewayAdjustTipEvent(PaymentGateway.GatewayAdjustTipEvent adjustTipEvent) {

        OrderPaymentRequest batchTipRecord = new OrderPaymentRequest(adjustTipEvent.adjustTipPayment);
        batchTipRecord.setTransactionCode(paymentState.getOrderDetails().getTransactionCode());
        PaymentSender.queueBatchTipReceipt(batchTipRecord);
        if(adjustTipEvent.adjustTipPayment.getPaymentResponse().isStatusSuccess()){
            if(PaymentGateway.getInstance().isSettleIndividual()){
                setLoading(true);
                BaseTransactionInfo transaction = new BaseTransactionInfo(paymentState.getOrderPayment().getPaymentDetails());
                // The loading state set above is cleared by handleGatewaySettlementCompleteEvent.
                PaymentGateway.getInstance().settleTransactions(new ArrayList<>(Collections.singletonList(transaction)));
            } else {
                talnorio.getInstance().getOrderManager().getOrderStore().saveLocalOrder(paymentState.getOrderDetails());
                completePayment();
            }
        } else {
            revertAmountAfterTipFailure();
            PaymentResponse2 response = adjustTipEvent.adjustTipPayment.getPaymentResponse();
            showTitledMessage(
                    response.getErrorTitle() == null || response.getErrorTitle().length() == 0 ?
                            getString(R.string.AdjustTipError) : response.getErrorTitle(),
                    response.getErrorMessage() == null || response.getErrorMessage().length() == 0 ?
                            getString(R.string.UnknownError) : response.getErrorMessage());
        }
    }

    /**
     * Runs after a failed tip adjustment or settlement, so the request, the payment details and
     * the order totals match the tip from before the last edit again.
     */
    private void revertAmountAfterTipFailure(){
        OrderDetails order = paymentState.getOrderDetails();
        PaymentRequest request = paymentState.getOrderPayment().getPaymentRequest();
        PaymentDetails payDetails = paymentState.getOrderPayment().getPaymentDetails();
        // Takes back only the change that openOrderNotes applied. Example: previous tip 2.00, new
        // tip 5.00, amount 55.00 goes back to 52.00 and the tip to 2.00.
        BigDecimal tipDiff = request.getTipAmount().subtract(tipBeforeEdit);
        request.setAmount(request.getAmount().subtract(tipDiff));
        payDetails.setPaymentAmount(request.getAmount());
        payDetails.setTipAmount(tipBeforeEdit);
        // The order's paid and tip totals come down by the same difference that openOrderNotes
        // added.
        order.setPaidAmount(order.getPaidAmount().subtract(tipDiff));
        order.setTipsAmount(order.getTipsAmount().subtract(tipDiff));
    }

    /**
     * Queues a capture receipt for the settled payment in CLIENT mode. A success saves and
     * completes. A failure reverts the tip change, refreshes a visible tip screen so it shows the
     * restored tip, and shows the settlement error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGatewaySettlementEvent(PaymentGateway.GatewaySettlementEvent gatewaySettlementEvent) {
        CaptureRequest captureRequest = new CaptureRequest();
        captureRequest.setPaymentMode("CLIENT");
        captureRequest.getCaptureRequest().add(gatewaySettlementEvent.settledPayment);
        PaymentSender.queueCaptureReceipt(captureRequest, paymentState.getOrderDetails().getId());
        if(gatewaySettlementEvent.settledPayment.getPaymentResponse().isStatusSuccess()){
            talnorio.getInstance().getOrderManager().getOrderStore().saveLocalOrder(paymentState.getOrderDetails());
            completePayment();
        } else {
            revertAmountAfterTipFailure();
            BaseFragment fragment = getVisibleFragment();
            if(fragment instanceof TipOnDeviceFragment) {
                TipOnDeviceFragment tipFragment = (TipOnDeviceFragment)fragment;
                tipFragment.refreshTip();
            }
            String errorMessage = gatewaySettlementEvent.settledPayment.getPaymentResponse().getErrorMessage();
            errorMessage = TextUtils.isEmpty(errorMessage) ? getString(R.string.UnknownError) : errorMessage;
            showTitledMessage(getString(R.string.SettlementError), errorMessage);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGatewaySettlementCompleteEvent(PaymentGateway.GatewaySettlementCompleteEvent gatewayCompleteEvent) {
        // Ends the loading state started before settlement.
        setLoading(false);
    }

    private boolean isOnlineOrderComplete(){
        return paymentState.getOrderDetails().isCompleteOnlineOrder();
    }

    /**
     * Closes a completed online order without tender selection. startPaymentFlow shows no screen
     * for such an order. The payment is then replaced by an OTHER payment, in ORDER_CLOSE mode
     * when nothing is owed and CLIENT mode otherwise. openTipEntry records it with a synthesized
     * success.
     */
    private void processCompletedOnlineOrder(){

        startPaymentFlow();
        paymentState.setOrderPayment(new Payment());
        paymentState.getOrderPayment().initForOrder(paymentState.getOrderDetails(),
                BigDecimalKt.isZero(paymentState.getOrderDetails().getAmountRemainingToBePaid())?"ORDER_CLOSE":"CLIENT",
                "OTHER");
        paymentState.setTenderType(OrderPaymentState.TenderType.Other);
        openTipEntry();
    }

    /**
     * Sets both name parts exactly as given, empty ones included.
     */
    private void setCustomerName(String firstName, String lastName){
        OrderDetails order = paymentState.getOrderDetails();
        order.setCustomerFirstName(firstName);
        order.setCustomerLastName(lastName);
    }


}
