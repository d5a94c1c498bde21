/*
 * Hosts the screens for a closed order and runs refunds, payment cancellations, tip adjustment,
 * store credit, cash back, exchanges and receipt emails for it. A RefundState built in onCreate
 * from the order manager's active order is the shared working state that every step reads and
 * writes, and it is saved to and restored from the instance Bundle. Page fragments call back
 * through the delegate methods, which pick a refund type and then either record refunds locally or
 * send them to the server through PaymentSender or OrderRefundProcessor. Card and gift card
 * refunds are worked one queued item at a time: continueRefund takes the current item, the result
 * comes back through an EventBus handler or a Retrofit callback, and the index is advanced until
 * no item is left, when the refund record or the cancel is submitted and the server reply is
 * applied to the order.
 */
package com.talnorio.androidclient.ui.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.cfd.CFDFactory;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.giftcard.gateway.GiftCardFactory;
import com.talnorio.androidclient.model.giftcard.gateway.GiftCardGateway;
import com.talnorio.androidclient.model.giftcard.gateway.TalnorioGiftCardGateway;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.order.OrderType;
import com.talnorio.androidclient.model.order.RefundedOrderDetails;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.model.storecredit.StoreCredit;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.FlavorActivity;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.refunds.ClosedOrderSendEmailFragment;
import com.talnorio.androidclient.ui.refunds.OrderTipAdjustFragment;
import com.talnorio.androidclient.ui.refunds.RefundItemsCompleteFragment;
import com.talnorio.androidclient.ui.refunds.RefundToGiftCardFragment;
import com.talnorio.androidclient.ui.register.RegisterActivity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.DialogButton;
import unnamed.BaseFragment;
import unnamed.CallbackType;
import unnamed.EmvStatusFragment;
import unnamed.DelegateFragment;
import unnamed.ValueCallback;
import unnamed.ChoiceMode;
import unnamed.ListChooserData;
import unnamed.RefundUnintegratedFragment;
import unnamed.OrderRefundProcessor;
import unnamed.ClosedOrderPageFragment;
import unnamed.CancelPaymentsCompleteFragment;
import unnamed.CancelPaymentsFragment;
import unnamed.RefundFragment;
import unnamed.ChoiceDialogs;
import unnamed.RefundState;
import unnamed.ReturnItemsFragment;
import unnamed.RefundPaymentSelectFragment;
import unnamed.RefundReturnSelectFragment;
import unnamed.StoreCreditReceiptFragment;
import unnamed.StoreCreditAddCustomerFragment;
import unnamed.AdminPinVoidDialog;
import unnamed.Logger;
import unnamed.BigDecimalKt;
import unnamed.CurrencyFormatter;
import unnamed.DateFormats;
import unnamed.DeviceInfo;
import unnamed.ThreadUtil;
import unnamed.ViewUtil;
import org.greenrobot.eventbus.Subscribe;
import retrofit2.Response;
import unnamed.UiEnums;
import unnamed.Callback;
import unnamed.GiftCardApi;
import unnamed.PaymentResponse2;
import unnamed.PaymentResponseWrapper;
import unnamed.OrderService;
import unnamed.PaymentSender;
import unnamed.PaymentResponse;
import unnamed.RefundTransaction;
import unnamed.ExchangeResponse;
import unnamed.RefundPayment;
import unnamed.PaymentRefund;
import retrofit2.Call;
import unnamed.BaseResponse;

/**
 * Acts as the delegate of every ClosedOrderPageFragment it shows (the private showFragment sets
 * it), as the ECR printing listener for EmvStatusFragment, as the ValueCallback that receives
 * choice dialog results in onValues, and as the customer delegate for the store credit customer
 * picker.
 */
public class ClosedOrderActivity extends FlavorActivity implements EmvStatusFragment.EcrPrintingListener,
        ValueCallback, ClosedOrderPageFragment.ClosedOrderDelegate,
        StoreCreditAddCustomerFragment.CustomerDelegate {

    /**
     * The header views are created once in onCreate and handed back to fragments by
     * createImageButton and createTextButton, so every page shares the same three views.
     */
    private ImageView leftNavButton;
    private ImageView rightNavButton;
    private TextView bottomActionText;

    private NavHeader navHeader;

    /**
     * Working state for the whole flow: order, selected payments and amounts, the queued item
     * payments with their index, and the RefundTransaction being built. Fragments reach the same
     * object through getRefundState.
     */
    private RefundState refundSession;
    /**
     * Lazily built by getCancelCallback and getCompleteCallback and then reused, so every submit
     * of a cancel or refund record goes to the same callback instance.
     */
    private retrofit2.Callback<ExchangeResponse> cancelCallback;
    private retrofit2.Callback<ExchangeResponse> completeCallback;
    /**
     * Replaced on each store credit customer selection; kept in a field so the call's callback
     * stays referenced while the request is pending.
     */
    private retrofit2.Callback<BaseResponse> customerCallback;

    /**
     * Returns the live object, not a copy, so changes a fragment makes are seen by the activity's
     * flow methods.
     */
    @Override
    public RefundState getRefundState() {
        return refundSession;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.closed_order_activity);


        // The header supplies all navigation controls; the left button goes back, the right button
        // closes the whole screen.
        navHeader = (NavHeader) findViewById(R.id.closed_order_nav_header);
        leftNavButton = navHeader.addLeftImageButton(v -> onBackClicked(v));
        rightNavButton = navHeader.addRightImageButton(v -> onCloseButtonClicked(v));
        // The bottom action button starts hidden and is shown only when a fragment asks for it
        // through createTextButton.
        bottomActionText = navHeader.addRightNextButton(null);
        bottomActionText.setVisibility(View.GONE);

        // The active order may be null; the preparation calls are skipped in that case, but the
        // RefundState below is built with whatever was returned.
        OrderDetails orderDetails = talnorio.getInstance().getOrderManager().getActiveOrder();
        if (orderDetails != null) {
            // Paid positions and service charge items are prepared on the order before it is
            // handed to the RefundState, so every later screen works from the prepared order.
            orderDetails.createPaidPositionsForPayments();
            orderDetails.addServiceChargeItems();
        }

        refundSession = new RefundState(orderDetails);

        // An order already in Return mode opens straight into item return; any other order opens
        // the summary page without a back stack entry, so pressing back from it empties the stack
        // and finishes the activity.
        if (refundSession.getOrderDetails().getOrderMode() == OrderDetails.OrderMode.Return) {
            showReturnItems();
        } else {
            showFragment(new ClosedOrderFragment(), false, false);
        }
    }

    private void onBackClicked(View view){
        onBackPressed();
    }

    private void onCloseButtonClicked(View view){ onCloseClicked(); }

    /**
     * The delegate is set before the fragment is shown so its callbacks reach this activity from
     * its first lifecycle call; all pages share the closed_order_fragment_layout container.
     */
    private void showFragment(ClosedOrderPageFragment fragment, boolean addToBackStack, boolean isContent) {
        fragment.setDelegate(this);
        showFragment(R.id.closed_order_fragment_layout, fragment, addToBackStack, isContent);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The class's simple name is the Bundle key, and onRestoreInstanceState reads the same key
        // back.
        savedInstanceState.putSerializable(RefundState.class.getSimpleName(), refundSession);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Serializable serializable = savedInstanceState.getSerializable(RefundState.class.getSimpleName());
        // The instanceof test also rejects a missing key (null), in which case the RefundState
        // built in onCreate is kept.
        if (serializable instanceof RefundState) {
            refundSession = (RefundState) serializable;
        }
    }

    @Override
    public ImageView createImageButton(boolean visible, boolean isRight) {
        // The visibility change is posted to the UI thread while the view is returned right away,
        // so a caller on another thread gets the button before its visibility has changed.
        runOnUiThread(() -> updateNavButtons(visible, isRight));
        return isRight ? rightNavButton : leftNavButton;
    }

    private void updateNavButtons(boolean visible, boolean isRight) {
        // Only the requested side is shown and the other is hidden; for example visible true with
        // isRight false gives left VISIBLE and right GONE, and visible false hides both.
        leftNavButton.setVisibility(visible && !isRight ? View.VISIBLE : View.GONE);
        rightNavButton.setVisibility(visible && isRight ? View.VISIBLE : View.GONE);
    }

    @Override
    public TextView createTextButton(boolean visible, String caption, View.OnClickListener clickListener) {
        runOnUiThread(() -> updateActionText(visible, caption, clickListener));
        return bottomActionText;
    }

    private void updateActionText(boolean visible, String caption, View.OnClickListener clickListener) {
        // Hiding uses INVISIBLE, which keeps the button's layout space, unlike the GONE set in
        // onCreate; the button is re-enabled on every call.
        bottomActionText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        bottomActionText.setEnabled(true);

        // A null caption or listener keeps the previous text or click handler, so a fragment can
        // toggle visibility without resupplying them.
        if (caption != null) {
            bottomActionText.setText(caption);
        }

        if (clickListener != null) {
            bottomActionText.setOnClickListener(clickListener);
        }
    }

    private void setNavTitle(String text) {
        navHeader.setCenterTitleText(text);
    }

    @Override
    public void setTitleText(String text) {
        // Posted to the UI thread, so fragments may set the title from background callbacks.
        runOnUiThread(() -> setNavTitle(text));
    }

    @Override
    public void showTipAdjustment() {
        // The full payment list is replaced by the order's credit card payments, which the tip
        // adjust page works from.
        refundSession.getAllPayments().clear();
        refundSession.getAllPayments().addAll(refundSession.getOrderDetails().getCreditCardPayments());

        refundSession.getExchangePayments().clear();
        // Clone each payment with its tip taken out of the payment amount.
        for (PaymentDetails pd : refundSession.getAllPayments()) {
            PaymentDetails clone = pd.clone();
            BigDecimal newPaymentAmount = clone.getPaymentAmount().subtract(clone.getTipAmount());
            clone.setPaymentAmount(newPaymentAmount);
            refundSession.getExchangePayments().add(clone);
        }

        showFragment(new OrderTipAdjustFragment(), true, true);
    }

    @Override
    public void requestRefund() {
        // An employee holding the Refund permission goes straight to refund mode; anyone else must
        // pass the admin PIN prompt, and only its approval callback starts refund mode, so
        // dismissing the prompt leaves the screen unchanged.
        if (talnorio.getInstance().getAppComponent().getCurrentEmployee()
                .getPermission(EmployeePermissions.Permission.Refund)) {
            startRefundMode();
        } else {
            final AdminPinVoidDialog msd = new AdminPinVoidDialog();
            msd.showAdminPinPrompt(v -> onManagerApproved(v));
            msd.show(getSupportFragmentManager(), AdminPinVoidDialog.class.getSimpleName());
        }
    }

    private void onManagerApproved(View v) {
        startRefundMode();
    }

    private void startRefundMode() {
        // The order is switched to Refund mode, service charge items are added and any earlier
        // item selection is cleared before the return choice page opens.
        OrderDetails orderDetails = refundSession.getOrderDetails();
        orderDetails.setOrderMode(OrderDetails.OrderMode.Refund);
        orderDetails.addServiceChargeItems();
        orderDetails.resetSelected();

        showFragment(new RefundReturnSelectFragment(), true, true);
    }

    @Override
    public void showRefundComplete() {
        // Reset first so nothing left from an earlier attempt reaches the cancel payments page.
        refundSession.reset();

        showFragment(new CancelPaymentsFragment(), true, true);
    }

    @Override
    public void showReturnItems() {
        refundSession.reset();
        showFragment(new ReturnItemsFragment(), true, true);
    }

    @Override
    public void showRefundItemSelection() {
        // Clearing both the payment flags and the two parallel selection lists keeps them empty
        // together; startRefundFlow and processLocalRefunds read those lists by matching index.
        OrderDetails order = refundSession.getOrderDetails();

        for (PaymentDetails pd : order.getPaymentDetails()) {
            pd.setSelected(false);
        }

        refundSession.getSelectedPayments().clear();
        refundSession.getSelectedAmounts().clear();
        showFragment(new RefundPaymentSelectFragment(), true, true);
    }

    /**
     * Loading is cleared because the EMV status page shows progress itself; it is not put on the
     * back stack.
     */
    public void showProcessingScreen() {
        setLoading(false);

        EmvStatusFragment fragment = new EmvStatusFragment();
        fragment.setColorScheme(UiEnums.ThemeMode.Dark);
        showFragment(R.id.closed_order_fragment_layout, fragment, false, true);
    }

    private void refundNextPayment() {
        // The current queued item payment and its amount are read from RefundState; continueRefund
        // only calls this when that payment is non-null.
        PaymentDetails pd = refundSession.currentItemPayment();
        BigDecimal itemAmount = refundSession.currentItemAmount();

        String countText = "";
        // The counter appears only with more than one queued item; index 0 of 3 passes "1" and "3"
        // to the RefundCount string.
        if (refundSession.getItemPayments().size() > 1) {
            countText = getString(R.string.RefundCount,
                    "" + (refundSession.getItemIndex() + 1),
                    "" + refundSession.getItemPayments().size());
        }

        BaseFragment visibleFrag = this.getVisibleFragment();
        RefundFragment fragment = null;
        // A RefundFragment already on screen is reused and given the next item's details, so
        // refunding several items does not stack one page per item.
        if (visibleFrag instanceof RefundFragment) {
            fragment = (RefundFragment) visibleFrag;
        } else {
            fragment = new RefundFragment();
        }
        fragment.setRefundDetails(pd, itemAmount, countText);
        showFragment(fragment, true, true);

        // The gateway call runs 300 ms later on the IO thread, after the fragment transaction has
        // been started; its outcome arrives in handleGatewayRefundEvent.
        ThreadUtil.runDelayedOnIo(()-> cancelOrRefundPayment(pd, itemAmount),
                        300, TimeUnit.MILLISECONDS);
    }

    private void cancelOrRefundPayment(PaymentDetails pd, BigDecimal itemAmount) {
        setLoading(false);
        // Cancel mode passes only the payment to cancelTransaction; item refunds also pass the
        // queued amount to refundTransaction.
        if (refundSession.isCancelPayments()) {
            PaymentGateway.getInstance().cancelTransaction(pd);
        } else {
            PaymentGateway.getInstance().refundTransaction(pd, itemAmount);
        }
    }

    private void refundCardPayment(PaymentDetails pd, BigDecimal itemAmount) {
        setLoading(true);

        // Credits the gift card through GiftCardApi using the payment's processor transaction code
        // and the queued item amount.
        GiftCardApi.credit(pd.getProcessorTransactionCode(), itemAmount, new retrofit2.Callback<PaymentResponseWrapper>() {
            @Override
            public void onResponse(Call<PaymentResponseWrapper> call,
                                   Response<PaymentResponseWrapper> response) {
                setLoading(false);
                boolean responseOk = false;
                if (response.isSuccessful()) {
                    PaymentResponseWrapper wrapper = response.body();
                    // On an OK body the gift card response is copied into a PaymentResponse2 with
                    // status SUCCESS, which recordRefundResult stores and then advances the queue
                    // from.
                    if (wrapper.isResponseOK()) {
                        responseOk = true;
                        PaymentResponse giftCardResp = wrapper.getPaymentResponse();
                        PaymentResponse2 response2 = new PaymentResponse2();
                        response2.setStatus("SUCCESS");
                        response2.setExtTxnId(giftCardResp.getExtTxnId());
                        response2.setAuthCode(giftCardResp.getAuthCode());
                        response2.setErrorCode(giftCardResp.getErrorCode());
                        response2.setErrorMessage(giftCardResp.getErrorMessage());

                        recordRefundResult(response2, pd);
                    }
                }

                // Both a non-success HTTP status and an OK status with a not-OK body show
                // RefundGiftFailure; neither advances the queue.
                if (!responseOk) {
                    showMessage(getString(R.string.RefundGiftFailure));
                }
            }

            @Override
            public void onFailure(Call<PaymentResponseWrapper> call, Throwable t) {
                // A network failure only clears loading; no message is shown and the queue stays
                // at the current item.
                setLoading(false);
            }
        });
    }

    private void recordRefundResult(PaymentResponse2 result, PaymentDetails pd) {
        // check for processor transaction code
        pd.setStatusMsg("SUCCESS");
        if (result.getExtTxnId().length() > 0) {
            pd.setProcessorTransactionCode(result.getExtTxnId());
        }

        // Cancel mode records the full cancellable amount of the payment; item refunds record the
        // queued amount together with the payment's tip, both with payment type GCRD.
        if (refundSession.isCancelPayments()) {
            PaymentRefund pr = new PaymentRefund(pd, pd.cancellablePaymentAmount());
            pr.setPaymentResponse(result);
            pr.getPaymentRequest().setPaymentType("GCRD");
            refundSession.getRefundSession().addRefundedPayment(pr);
        } else {
            BigDecimal itemAmount = refundSession.currentItemAmount();

            RefundPayment rp = new RefundPayment(pd, itemAmount, pd.getTipAmount());

            PaymentRefund pr = new PaymentRefund();
            pr.setPaymentDate(DateFormats.formatNowDateTime());
            pr.setPaymentRequest(rp);
            pr.setPaymentResponse(result);
            pr.getPaymentRequest().setPaymentType("GCRD");
            refundSession.getRefundSession().addRefundedPayment(pr);
        }

        // Advances and continues at once in this thread, unlike scheduleRefundContinue, which
        // waits one second.
        refundSession.incrementItemIndex();
        continueRefund();
    }

    private void refundToGiftCard() {
        setLoading(false);

        PaymentDetails pd = refundSession.currentItemPayment();
        BigDecimal itemAmount = refundSession.currentItemAmount();

        // Reuses a RefundToGiftCardFragment already on screen; the result of that page arrives
        // later through handleActionEvent, not through a return value.
        BaseFragment visibleFrag = this.getVisibleFragment();
        RefundToGiftCardFragment fragment = null;
        if (visibleFrag instanceof RefundToGiftCardFragment) {
            fragment = (RefundToGiftCardFragment) visibleFrag;
        } else {
            fragment = new RefundToGiftCardFragment();
        }

        fragment.setRefundDetails(pd, itemAmount);
        showFragment(fragment, true, true);
    }

    @Override
    public void cancelRefund() {
        // A user-cancelled item is recorded as a failed entry and the queue moves on, so the
        // remaining items are still processed.
        recordCancelledRefund();
        scheduleRefundContinue();
    }

    /**
     * Runs on the main thread through EventBus. Success records the current item much as
     * recordRefundResult does and continues after a one-second delay; failure with a response
     * shows its error and leaves the queue where it is, and failure with no response shows
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleActionEvent(GiftCardGateway.GiftCardGatewayActionEvent gatewayEvent) {
        setLoading(false);
        PaymentDetails pd = refundSession.currentItemPayment();
        PaymentResponse pr = gatewayEvent.response;
        if (gatewayEvent.actionSuccessful) {
            BigDecimal itemAmount = refundSession.currentItemAmount();
            PaymentResponse2 response = pr.toTransactionSummary();

            if (refundSession.isCancelPayments()) {
                // check for processor transaction code
                pd.setStatusMsg("SUCCESS");
                // Unlike recordRefundResult, a null external id is tolerated here and simply
                // leaves the processor code unchanged.
                if (response.getExtTxnId() != null && response.getExtTxnId().length() > 0) {
                    pd.setProcessorTransactionCode(response.getExtTxnId());
                }

                PaymentRefund refund = new PaymentRefund(pd, pd.cancellablePaymentAmount());
                refund.setPaymentResponse(response);
                refund.getPaymentRequest().setPaymentType("GCRD");
                refundSession.getRefundSession().addRefundedPayment(refund);
            } else {
                RefundPayment rp = new RefundPayment(pd, itemAmount, pd.getTipAmount());
                // For credit payments the response's external id is overwritten with the original
                // processor code, so the stored record points at the original transaction.
                if (pd.isCreditPayment()) {
                    response.setExtTxnId(pd.getProcessorTransactionCode());
                }

                PaymentRefund refund = new PaymentRefund();
                refund.setPaymentDate(DateFormats.formatNowDateTime());
                refund.setPaymentRequest(rp);
                refund.setPaymentResponse(response);
                refund.getPaymentRequest().setPaymentType("GCRD");
                refundSession.getRefundSession().addRefundedPayment(refund);
            }

            scheduleRefundContinue();
        } else if (pr != null) {
            showTitledMessage(getString(R.string.RefundError), pr.getErrorMessage());
        }
    }

    private void recordCancelledRefund() {
        PaymentDetails pd = refundSession.currentItemPayment();

        // The entry keeps the full cancellable amount but is marked FAILED with code C101;
        // completeCancelledRefund later shows a message for every failed entry.
        PaymentRefund refund = new PaymentRefund(pd, pd.cancellablePaymentAmount());
        refund.getPaymentResponse().setStatus("FAILED");
        refund.getPaymentResponse().setErrorCode("C101");
        refund.getPaymentResponse().setErrorMessage("Refund Cancelled by User");
        refundSession.getRefundSession().addRefundedPayment(refund);
    }

    private void onCloseClicked() {
        // Any gateway task still running is cancelled before the screen closes.
        PaymentGateway.getInstance().cancelTask();

        OrderDetails orderDetails = refundSession.getOrderDetails();
        // The active order is kept only while a Return order is open on a page other than the
        // store credit receipt; every other close clears it.
        if (orderDetails.getOrderMode() != OrderDetails.OrderMode.Return ||
                getVisibleFragment() instanceof StoreCreditReceiptFragment) {
            talnorio.getInstance().getOrderManager().setActiveOrder(null);
        }

        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving the EMV status page cancels the pending gateway task so it does not report into
        // a page that is gone.
        if (getVisibleFragment() instanceof EmvStatusFragment) {
            PaymentGateway.getInstance().cancelTask();
        }

        // The current fragment is captured before super pops the stack, because afterwards
        // getVisibleFragment returns the page underneath.
        BaseFragment currentFragment = this.getVisibleFragment();
        // With an empty back stack super.onBackPressed finishes the activity, so the active order
        // is cleared first.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            talnorio.getInstance().getOrderManager().setActiveOrder(null);
        }
        super.onBackPressed();
        if (currentFragment != null) {
            Logger.debug("----REMOVING---- " + currentFragment.getClass().getSimpleName());
            // The popped page is also removed explicitly, and if the summary page is now on top
            // its toolbar is rebuilt, since other pages reshape the shared header.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(currentFragment);

            if (getVisibleFragment() instanceof ClosedOrderFragment) {
                ((ClosedOrderFragment)this.getVisibleFragment()).setupToolbar();
            }

            ft.commit();
        }
    }

    @Override
    public void onStoreCreditSelected(Boolean isRefund) {
        // Marks the session as store credit, which makes processLocalRefunds record every selected
        // payment directly instead of queuing card payments.
        refundSession.setRefundType(RefundState.RefundType.StoreCredit);
        RefundTransaction rr = refundSession.getRefundSession();

        // Store credit needs a customer on the order. Without one, the customer picker is shown
        // and the flow resumes in onStoreCreditCustomerSelected.
        rr.getRefundRequest().setRefundMode("CREDIT");
        // Shows the label and the formatted refund total on CFDFactory's display before the store
        // credit is recorded.
        CFDFactory.INSTANCE.CFD().showAmount(getString(R.string.StoreCredit),
                CurrencyFormatter.formatCurrency(rr.getRefundTotal()));

        // With a customer on the order the store credit is recorded at once; otherwise the picker
        // is shown and onStoreCreditCustomerSelected continues the flow.
        if (refundSession.getOrderDetails().getCustomer() != null) {
            addStoreCreditPayment(rr.getRefundRequest().getAmountToBeRefunded(), isRefund);
        } else {
            StoreCreditAddCustomerFragment addCustomerFragment = new StoreCreditAddCustomerFragment();
            addCustomerFragment.setOrderListener((DelegateFragment.Delegate) this);
            addCustomerFragment.setup();

            showFragment(R.id.closed_order_fragment_layout, addCustomerFragment, true, true);
        }
    }

    private void addStoreCreditPayment(BigDecimal amountToBeRefunded, Boolean isRefund) {
        // Records the store credit as a single already-successful CREDIT entry for the whole
        // amount and submits the refund record at once; no gateway is involved.
        RefundPayment rp = new RefundPayment();
        rp.setRefundMode("CREDIT");
        rp.setPaymentType("STORECRT");
        rp.setAmountToBeRefunded(amountToBeRefunded);
        // The refund flag is set to 1 only for a true isRefund; the customer picker path always
        // passes false.
        if (isRefund) {
            rp.setRefundFlag(1);
        }

        PaymentResponse2 pr = new PaymentResponse2();
        pr.setStatus("SUCCESS");

        // save and complete refund session
        PaymentRefund pay = new PaymentRefund();
        pay.setPaymentDate(DateFormats.formatNowDateTime());
        pay.setPaymentRequest(rp);
        pay.setPaymentResponse(pr);
        refundSession.getRefundSession().addRefundedPayment(pay);
        completeRefund();
    }

    @Override
    public void startExchange() {
        RefundTransaction rr = refundSession.getRefundSession();
        OrderDetails od = rr.getOrderDetails();
        // The exchange amount is the request's amount to be refunded; that value becomes credit on
        // a new order that the register screen then completes.
        refundSession.setRefundType(RefundState.RefundType.Exchange);

        refundSession.getRefundSession().getRefundRequest().setRefundMode("CREDIT");
        CFDFactory.INSTANCE.CFD().showAmount(getString(R.string.Exchange),
                CurrencyFormatter.formatCurrency(refundSession.getRefundSession().getRefundTotal()));

        // create new exchange order
        OrderDetails exchangeOrder = new OrderDetails();
        exchangeOrder.setOwnedBy(talnorio.getInstance().getAppComponent().getCurrentEmployee().getId());
        exchangeOrder.setOwnerName(talnorio.getInstance().getAppComponent().getCurrentEmployee().getFirstNameLastInitial());
        exchangeOrder.setOrderMode(OrderDetails.OrderMode.Exchange);
        exchangeOrder.setTableNo(od.getTableNo());
        exchangeOrder.setNumGuests(od.getNumGuests());
        exchangeOrder.setCustomer(od.getCustomer());
        exchangeOrder.setExchangeAmount(rr.getRefundRequest().getAmountToBeRefunded());

        // set order type id and tax
        HashMap<Long, OrderType> orderTypes = talnorio.getInstance().getOrderManager().getOrderTypesById();
        // The closed order's type is used when the manager still knows its id; otherwise the
        // default type supplies both id and tax type.
        OrderType orderType = orderTypes
                .containsKey(od.getOrderTypeId()) ?
                orderTypes.get(od.getOrderTypeId()) :
                talnorio.getInstance().getOrderManager().getDefaultOrderType();
        exchangeOrder.setOrderTypeId(orderType.getId());
        exchangeOrder.setOrderTypeTax(orderType.getTaxType());

        // The exchange order becomes the active order and the RefundTransaction becomes the
        // payment batch, so the register started next picks both up; this activity then finishes.
        talnorio.getInstance().getOrderManager().setActiveOrder(exchangeOrder);
        talnorio.getInstance().getOrderManager().setPaymentBatch(rr);

        startActivity(new Intent(this, RegisterActivity.class));
        finish();
    }

    @Override
    public void addCashBackPayment() {
        // Marks the session as cash back and shows the refund total on the display.
        refundSession.setRefundType(RefundState.RefundType.CashBack);
        CFDFactory.INSTANCE.CFD().showAmount(getString(R.string.CashBack),
                CurrencyFormatter.formatCurrency(refundSession.getRefundSession().getRefundTotal()));

        RefundPayment rp = new RefundPayment();
        rp.setRefundMode("CREDIT");
        rp.setPaymentType("CASH");
        // The cash amount is the order's amount remaining to be paid, not the refund total.
        rp.setAmountToBeRefunded(refundSession.getOrderDetails().getAmountRemainingToBePaid());

        // With cash rounding on, the change due becomes the rounded value and the notes hold the
        // difference; if roundToNearest turns 10.07 into 10.05, changeDue is 10.05 and the notes
        // read "0.02". A rounded value of zero leaves both unset.
        if (talnorio.getInstance().getAppComponent().getMerchantData().isCashRounding()) {
            BigDecimal val005 = new BigDecimal("0.05");
            BigDecimal rounded = BigDecimalKt.roundToNearest(rp.getAmountToBeRefunded(), val005);
            if (BigDecimalKt.isNotZero(rounded)) {
                rp.setChangeDue(rounded);
                rp.setPaymentNotes(rp.getAmountToBeRefunded().subtract(rounded).toString());
            }
        }
        
        PaymentResponse2 pr = new PaymentResponse2();
        pr.setStatus("SUCCESS");

        // save and complete refund session
        PaymentRefund pay = new PaymentRefund();
        pay.setPaymentDate(DateFormats.formatNowDateTime());
        pay.setPaymentRequest(rp);
        pay.setPaymentResponse(pr);
        refundSession.getRefundSession().addRefundedPayment(pay);

        completeRefund();
    }

    @Override
    public void refundCredit() {
        setLoading(true);
        refundSession.setRefundType(RefundState.RefundType.RefundCredit);

        // When the device check is false, the processing page is shown and the gateway call waits
        // 400 ms so the page can appear; otherwise it starts without delay.
        int delayMs = 0;
        if (!DeviceInfo.isPoyntDevice()) {
            delayMs = 400;
            showProcessingScreen();
        }

        RefundPayment rp = new RefundPayment();
        rp.setRefundMode("CREDIT");
        rp.setPaymentType("CCRD");
        // The whole refund total is sent as one CCRD refund; the outcome arrives through
        // handleGatewayRefundEvent in its RefundCredit branch.
        rp.setAmountToBeRefunded(refundSession.getRefundSession().getRefundTotal());

        ThreadUtil.runDelayedOnIo(()->doRefundCredit(rp), delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Static, so the delayed task holds only the RefundPayment and not the activity.
     */
    private static void doRefundCredit(RefundPayment rp) {
        PaymentGateway.getInstance().refundCredit(rp);
    }

    @Override
    public void cancelPayments() {
        setLoading(true);
        // The refund type set here decides later branches, such as whether tips are included and
        // whether completion submits a cancel or a refund record.
        refundSession.setRefundType(RefundState.RefundType.CancelPayments);

        startRefundFlow();
    }

    @Override
    public void refundItems() {
        setLoading(true);
        refundSession.setRefundType(RefundState.RefundType.RefundItems);

        startRefundFlow();
    }

    /**
     * Shows the refund total on the display, then chooses the path. Orders paid online go through
     * OrderRefundProcessor, which refunds the whole order in cancel mode and the selected payments
     * and amounts otherwise, and both results reach handleRefundResult. Other orders are refunded
     * locally or on the server.
     */
    private void startRefundFlow() {
        CFDFactory.INSTANCE.CFD().showAmount(getString(R.string.Refund),
                CurrencyFormatter.formatCurrency(refundSession.getRefundSession().getRefundTotal()));

        if (refundSession.getOrderDetails().isPaidOnline()) {
            Callback callback = new Callback<ExchangeResponse>() {
                @Override
                public void onComplete(ExchangeResponse result) {
                    handleRefundResult(result);
                }

                @Override
                public void onFailure(Throwable error) {
                    setLoading(false);
                    showTitledMessage(getString(R.string.RefundError), error.getMessage());
                }
            };
            OrderRefundProcessor processor = new OrderRefundProcessor();
            if (refundSession.getRefundType() == RefundState.RefundType.CancelPayments) {
                processor.refund(refundSession.getOrderDetails(), callback);
            } else {
                processor.refund(refundSession.getOrderDetails(), refundSession.getSelectedPayments(),
                        refundSession.getSelectedAmounts(), callback);
            }
        } else {
            ArrayList<PaymentDetails> payments = refundSession.getSelectedPayments();
            boolean hasCreditPayment = hasCreditPayment(payments);

            // Local processing runs when the selection has no credit payment, the card reader is
            // unintegrated, or the gateway supports refunds; for example a cash-only selection is
            // local, while a credit payment with an integrated reader and no gateway refund
            // support goes to refundOnline.
            if (!hasCreditPayment ||
                    talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderUnintegrated() ||
                    PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.Refunds)) {
                processLocalRefunds();
            } else {
                refundOnline();
            }
        }
    }

    private boolean hasCreditPayment(ArrayList<PaymentDetails> payments) {
        for (PaymentDetails pd : payments) {
            if (pd.isCreditPayment()) {
                return true;
            }
        }

        return false;
    }

    private void processLocalRefunds() {
        // The item queue is rebuilt from scratch, so a second run of this method does not repeat
        // items from an earlier run.
        refundSession.getItemPayments().clear();
        refundSession.getItemAmounts().clear();

        refundSession.getOrderDetails();
        // Selected payments and amounts are parallel lists read by the same index and are expected
        // to have equal length.
        for (int i = 0; i < refundSession.getSelectedPayments().size(); i++) {
            PaymentDetails pd = refundSession.getSelectedPayments().get(i);
            BigDecimal amount = refundSession.getSelectedAmounts().get(i);

            // And binds tighter than or: outside store credit, credit payments are always queued,
            // and gift card payments are queued only with the GIFTCARD feature on. A gift card
            // with the feature off is recorded as succeeded right here.
            boolean deferPayment = refundSession.isStoreCredit() == false &&
                    (pd.isCreditPayment() ||
                            pd.isGiftCardPayment() &&
                                    talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("GIFTCARD"));

            if (deferPayment) {
                refundSession.getItemPayments().add(pd);
                refundSession.getItemAmounts().add(amount);
            } else {
                // Tips are refunded only when whole payments are being cancelled; item refunds
                // pass a null tip.
                BigDecimal tipAmount = refundSession.isCancelPayments() ?
                        pd.getTipAmount() : null;

                PaymentRefund pr = buildPaymentRecord(pd, amount, tipAmount);
                pr.getPaymentResponse().setStatus("SUCCESS");

                refundSession.getRefundSession().addRefundedPayment(pr);
            }
        }

        // The queue restarts at 0; an unintegrated reader walks it by hand through refundNextItem,
        // and all other setups go through continueRefund and the gateway.
        refundSession.setItemIndex(0);
        if (talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderUnintegrated()) {
            refundNextItem();
        } else {
            continueRefund();
        }
    }

    private void refundNextItem() {
        setLoading(false);

        int index = refundSession.getItemIndex();
        // Each queued item gets its own manual refund page; onPaymentRefunded records it and calls
        // back here. Once the index reaches the queue size the session completes as a cancel or as
        // a refund record.
        if (index < refundSession.getItemPayments().size()) {
            showFragment(R.id.closed_order_fragment_layout,
                    RefundUnintegratedFragment.newInstance(
                            refundSession.getItemPayments().get(index),
                            refundSession.getItemAmounts().get(index)),
                    true, true);
        } else {
            if (this.getRefundState().getRefundType() == RefundState.RefundType.CancelPayments) {
                completeCancelledRefund();
            } else {
                completeRefund();
            }
        }
    }

    /**
     * The response is left without a status, so each caller sets it; only credit payments carry
     * their processor code as the external id.
     */
    private PaymentRefund buildPaymentRecord(PaymentDetails pd, BigDecimal amount, BigDecimal tips) {
        RefundPayment rp = new RefundPayment(pd, amount, tips);

        PaymentResponse2 response = new PaymentResponse2();
        if (pd.isCreditPayment()) {
            response.setExtTxnId(pd.getProcessorTransactionCode());
        }

        PaymentRefund pr = new PaymentRefund();
        pr.setPaymentDate(DateFormats.formatNowDateTime());
        pr.setPaymentRequest(rp);
        pr.setPaymentResponse(response);

        return pr;
    }

    private void refundOnline() {
        ArrayList<PaymentDetails> payments = refundSession.getSelectedPayments();
        ArrayList<BigDecimal> amounts = refundSession.getSelectedAmounts();

        // Every selected payment is added to the server refund request with its amount; tips go
        // along only in cancel mode.
        for (int i = 0; i < payments.size(); i++) {
            PaymentDetails pd = payments.get(i);
            BigDecimal amount = amounts.get(i);
            BigDecimal tip = refundSession.isCancelPayments() ? pd.getTipAmount() : null;

            RefundPayment rp = new RefundPayment(pd, amount, tip);
            refundSession.getRefundSession().getRefundRequest().addPayment(rp);
        }

        // Cancel mode sends just the refund request; item refunds send the whole
        // RefundTransaction.
        if (refundSession.isCancelPayments()) {
            refundCreditOnline();
        } else {
            refundOrderOnline();
        }
    }

    private void refundCreditOnline() {
        setLoading(true);

        PaymentSender.submitRefundRequest(
                refundSession.getRefundSession().getRefundRequest(),
                onlineCallback);
    }

    private void refundOrderOnline() {
        setLoading(true);

        PaymentSender.submitRefund(refundSession.getRefundSession(), onlineRefundCallback);
    }

    /**
     * Only a successful HTTP response is handled; an error status or a network failure just clears
     * loading without a message.
     */
    private final retrofit2.Callback<ExchangeResponse> onlineCallback = new retrofit2.Callback<ExchangeResponse>() {
        @Override
        public void onResponse(Call<ExchangeResponse> call, Response<ExchangeResponse> response) {
            setLoading(false);
            if (response.isSuccessful()) {
                ExchangeResponse refundResponse = response.body();
                handleRefundResult(refundResponse);
            }
        }

        @Override
        public void onFailure(Call<ExchangeResponse> call, Throwable t) {
            setLoading(false);
        }
    };

    private final retrofit2.Callback<ExchangeResponse> onlineRefundCallback =
            new retrofit2.Callback<ExchangeResponse>() {
                @Override
                public void onResponse(Call<ExchangeResponse> call, Response<ExchangeResponse> response) {
                    // Loading stays on while handleRefundResult runs, since that method clears it
                    // itself; a not-OK body shows its own alert and an HTTP error shows the status
                    // message.
                    if (response.isSuccessful()) {
                        ExchangeResponse refundResponse = response.body();
                        if (refundResponse.isResponseOK()) {
                            handleRefundResult(refundResponse);
                        } else {
                            setLoading(false);
                            refundResponse.showAlert();
                        }
                    } else {
                        setLoading(false);
                        showTitledMessage(
                                getString(R.string.RefundError),
                                response.message());
                    }
                }

                @Override
                public void onFailure(Call<ExchangeResponse> call, Throwable t) {
                    setLoading(false);
                }
            };

    private void continueRefund() {
        // One step of the queue loop. A null current payment means every queued item is done, so
        // the session is completed; otherwise the item is refunded by the route that fits its
        // payment type.
        PaymentDetails pd = refundSession.currentItemPayment();
        BigDecimal itemAmount = refundSession.currentItemAmount();

        if (pd != null) {
            if (pd.isGiftCardPayment()) {
                // Gift cards on the Talnorio gateway are refunded directly through the API. Other
                // gift card gateways use RefundToGiftCardFragment, and their result arrives later
                // through handleActionEvent.
                if (GiftCardFactory.giftCardGateway() instanceof TalnorioGiftCardGateway) {
                    refundCardPayment(pd, itemAmount);
                } else {
                    refundToGiftCard();
                }
            } else {
                // Non-gift-card items go to the card gateway through refundNextPayment, whose
                // result comes back as a GatewayRefundEvent.
                setLoading(true);
                refundNextPayment();
            }
        } else {
            if (refundSession.isCancelPayments()) {
                completeCancelledRefund();
            } else {
                completeRefund();
            }
        }
    }

    private void completeCancelledRefund() {
        setLoading(true);

        // Every failed entry, such as one recorded by recordCancelledRefund, gets its own message,
        // and the cancel is still submitted with all entries.
        for (PaymentRefund pr : refundSession.getRefundSession().getRefundedPayments()) {
            PaymentResponse2 pResponse = pr.getPaymentResponse();
            if (pResponse.isStatusFailed()) {
                showTitledMessage(pResponse.getErrorTitle(), pResponse.getErrorMessage());
            }
        }
        PaymentSender.submitCancel(refundSession.getRefundSession(), getCancelCallback());
    }

    private retrofit2.Callback<ExchangeResponse> getCancelCallback() {
        // Created on first use and then reused; like onlineCallback it ignores error statuses
        // apart from clearing loading.
        if (cancelCallback == null) {
            cancelCallback = new retrofit2.Callback<ExchangeResponse>() {
                @Override
                public void onResponse(Call<ExchangeResponse> call, Response<ExchangeResponse> response) {
                    setLoading(false);
                    if (response.isSuccessful()) {
                        ExchangeResponse refundResponse = response.body();
                        handleRefundResult(refundResponse);
                    }
                }

                @Override
                public void onFailure(Call<ExchangeResponse> call, Throwable t) {
                    setLoading(false);
                }
            };
        }
        return cancelCallback;
    }

    private void completeRefund() {
        setLoading(true);
        // Submits everything recorded in the RefundTransaction; getCompleteCallback decides how
        // the reply is applied.
        PaymentSender.submitRefundRecord(refundSession.getRefundSession(), getCompleteCallback());
    }

    private retrofit2.Callback<ExchangeResponse> getCompleteCallback() {
        if (completeCallback == null) {
            completeCallback = new retrofit2.Callback<ExchangeResponse>() {
                @Override
                public void onResponse(Call<ExchangeResponse> call, Response<ExchangeResponse> response) {
                    setLoading(false);
                    if (response.isSuccessful()) {
                        ExchangeResponse refundResponse = response.body();
                        if (refundResponse.isResponseOK()) {
                            // A RefundCredit session applies the reply through applyGatewayResult;
                            // all others go through handleRefundResult. A not-OK body shows its
                            // alert and leaves the screen unchanged.
                            if (refundSession.isRefundCredit()) {
                                applyGatewayResult(refundResponse);
                            } else {
                                handleRefundResult(refundResponse);
                            }
                        } else {
                            refundResponse.showAlert();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ExchangeResponse> call, Throwable t) {
                    // Unlike the cancel callback, a network failure here shows its message to the
                    // user.
                    setLoading(false);
                    showTitledMessage(getString(R.string.RefundError), t.getMessage());
                }
            };
        }
        return completeCallback;
    }

    /**
     * Copies status and card details from the locally recorded refund onto the
     * first payment returned in the response, then shows the completed refund.
     *
     * @param result The ExchangeResponse received from the server
     */
    private void applyGatewayResult(ExchangeResponse result) {
        setLoading(false);

        if (result.isResponseOK()) {
            PaymentRefund refundPayment = null;
            // Only the first recorded refund and the first returned payment are paired; a
            // RefundCredit session records a single CCRD entry.
            if (refundSession.getRefundSession().getRefundedPayments().size() > 0) {
                refundPayment = refundSession.getRefundSession().getRefundedPayments().get(0);
            }

            PaymentDetails createdDetail = null;
            if (result.getPaymentDetails().size() > 0) {
                createdDetail = result.getPaymentDetails().get(0);
            }

            // When either side is missing, only a debug line is logged and the screen stays on the
            // processing page.
            if (refundPayment != null && createdDetail != null) {
                // Apply details from the locally recorded refund
                createdDetail.setCollectSignature(refundPayment.getPaymentRequest().isCVMSignatureRequired());
                createdDetail.setStatusMsg(refundPayment.getPaymentResponse().getStatusMsg());
                createdDetail.setUnsavedPrePaymentNotes(refundPayment.getPaymentRequest().getUnsavedPrePaymentNotes());
                createdDetail.setPaymentNotes(refundPayment.getPaymentRequest().getPaymentNotes());
                createdDetail.setErrorMessage(refundPayment.getPaymentResponse().getErrorMessage());

                createdDetail.setCardHolderFirstName(refundPayment.getPaymentRequest().getCardHolderFirstName());
                createdDetail.setCardHolderLastName(refundPayment.getPaymentRequest().getCardHolderLastName());
                createdDetail.setCardNumber(refundPayment.getPaymentRequest().getCardLast4Digits());
                createdDetail.setAuthCode(refundPayment.getPaymentResponse().getAuthCode());

                onRefundComplete(result.getPaymentDetails(), result.getStoreCredit());
            } else {
                Logger.debug("response missing payment details");
            }
        } else {
            // A not-OK reply shows its alert and then goes back one page.
            result.showAlert();
            onBackPressed();
        }
    }

    private void handleRefundResult(ExchangeResponse refundResponse) {
        setLoading(false);

        // An OK reply is applied as cancelled payments in cancel mode and as an item refund
        // otherwise.
        if (refundResponse.isResponseOK()) {
            if (refundSession.isCancelPayments()) {
                applyRefundedPayments(refundResponse);
            } else {
                applyReturnResponse(refundResponse);
            }
        } else {
            // Without payment details or a failed payment the generic alert is shown; otherwise
            // the message is the failed payment's code, a dash and its message, using Declined
            // when the message is empty, for example code 05 with no message gives "05 - "
            // followed by the Declined text.
            if (refundResponse.getPaymentDetails() == null || refundResponse.getFailedPayment() == null) {
                refundResponse.showAlert();
            } else {
                PaymentDetails pd = refundResponse.getFailedPayment();
                String message = pd.getErrorMessage() != null &&
                        pd.getErrorMessage().length() > 0 ?
                        pd.getErrorMessage() :
                        getString(R.string.Declined);

                message = pd.getErrorCode() + " - " + message;
                showTitledMessage(getString(R.string.PaymentGatewayError), message);
            }
        }
        // The dirty flag is cleared on every reply, OK or not.
        refundSession.getOrderDetails().setDirtyFlag(false);
    }

    private void applyRefundedPayments(ExchangeResponse result) {
        OrderDetails con = this.refundSession.getOrderDetails();

        for (PaymentDetails response : result.getPaymentDetails()) {
            // Each returned payment is matched to the order payment it was made from through its
            // parent id; a null result means no local payment matches.
            PaymentDetails original = con.getPaymentDetailsById(response.getParentPaymentInfoId());

            // Copy local status details from the original payment
            if (PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.Refunds) && original != null) {
                response.setStatusMsg(original.getStatusMsg());
                response.setCollectSignature(original.isCollectSignature());
                response.setUnsavedPrePaymentNotes(original.getUnsavedPrePaymentNotes());
                response.setPaymentNotes(original.getPaymentNotes());
                response.setErrorMessage(original.getErrorMessage());
            }

            // A successful cancel detaches the original payment from its order items, drops it
            // from the payment list and lowers the paid amount by its full amount.
            if (response.isStatusSuccess()) {
                if (original != null) {
                    // remove the payment from the order
                    Long paymentDetailsId = original.getId();
                    for (OrderItem oi : con.getOrderItems()) {
                        if (Objects.equals(oi.getPaymentInfoId(), paymentDetailsId)) {
                            oi.setPaymentInfoId(null);
                        }
                    }

                    Predicate predicate = candidate -> isOtherPayment(paymentDetailsId, (PaymentDetails)candidate);
                    Collection<PaymentDetails> filteredPayments =
                            CollectionUtils.select(con.getPaymentDetails(), predicate);

                    // Example: paid 50.00 with an original of 20.00 carrying a 3.00 tip and tips
                    // of 8.00 gives paid 30.00 and tips 5.00; zero or negative tips leave the tip
                    // total as it was.
                    BigDecimal newPaidAmount = con.getPaidAmount().subtract(original.getPaymentAmount());
                    BigDecimal refundedTips = original.getTipAmount();

                    con.setPaymentDetails(new ArrayList<>(filteredPayments));
                    con.setPaidAmount(newPaidAmount);
                    if (BigDecimalKt.isPositive(refundedTips)) {
                        con.setTipsAmount(con.getTipsAmount().subtract(refundedTips));
                    }
                }
            } else {
                String msg = "";
                // Failure messages appear only when the gateway lacks refund support, using the
                // payment's own message, else the first non-empty recorded message, else "Refund
                // Failed".
                if (!PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.Refunds)) {
                    if (response.getErrorMessage() != null && response.getErrorMessage().length() > 0) {
                        msg = response.getErrorMessage();
                    } else {
                        msg = "Refund Failed";
                        for (PaymentRefund refund : refundSession.getRefundSession().getRefundedPayments()) {
                            if (refund.getPaymentResponse().getErrorMessage() != null &&
                                    refund.getPaymentResponse().getErrorMessage().length() > 0) {
                                msg = refund.getPaymentResponse().getErrorMessage();
                                break;
                            }
                        }
                    }

                    showTitledMessage(getString(R.string.RefundError), msg);
                }
            }
        }

        // Cached payment values are dropped and the local copy of the order is deleted once all
        // returned payments have been applied.
        con.clearPreCalculatedPaymentsValues();
        talnorio.getInstance().getOrderManager().getOrderStore().deleteLocalOrder(con.getId());

        onPaymentsRefunded(result.getPaymentDetails(), result.getStoreCredit());
    }

    private static boolean isOtherPayment(Long refundedPaymentId, PaymentDetails candidate) {
        // Objects.equals lets a payment with a null id compare without error; it stays in the list
        // unless the refunded id is also null.
        return !Objects.equals(candidate.getId(), refundedPaymentId);
    }

    private void onPaymentsRefunded(ArrayList<PaymentDetails> payments, StoreCredit receivedStoreCredit) {
        boolean hasSuccessfulPayment = false;
        // Nothing is shown or synced unless at least one returned payment succeeded.
        for (PaymentDetails pd : payments) {
            if (pd.isStatusSuccess()) {
                hasSuccessfulPayment = true;
                break;
            }
        }

        if (hasSuccessfulPayment) {
            // The completion page is shown only without store credit, but the sync check runs in
            // both cases.
            if (receivedStoreCredit == null) {
                setLoading(false);
                CancelPaymentsCompleteFragment fragment = new CancelPaymentsCompleteFragment();
                fragment.onPaymentsLoaded(payments);
                showFragment(fragment, true, true);
            }
            scheduleSyncIfNeeded(payments);
        }
    }

    private void applyReturnResponse(ExchangeResponse result) {
        OrderDetails con = refundSession.getOrderDetails();

        // Inventory goes back up only when every payment succeeded and the order is not in Return
        // mode; each refunded item with a product adds back its own quantity.
        if (result.allPaymentsSucceeded()) {
            boolean isReturn = con.getOrderMode() == OrderDetails.OrderMode.Return;

            if (isReturn == false) {
                for (OrderItem oi : refundSession.getRefundSession().getRefundRequest().getRefundedItems()) {
                    if (oi.getProduct() != null) {
                        oi.updateInventoryOfProductBy(oi.getQuantity());
                    }
                }
            }
        }

        // Update the orderDetails from payments returned in ExchangeResponse
        for (PaymentDetails response : result.getPaymentDetails()) {
            PaymentDetails original = con.getPaymentDetailsById(response.getParentPaymentInfoId());

            if (original != null) {
                if (response.isStatusSuccess()) {
                    for (OrderItem oi : con.getOrderItems()) {
                        if (oi.getPaymentInfoId() != null &&
                                oi.getPaymentInfoId().equals(original.getId())) {
                            oi.setPaymentInfoId(null);
                        }
                    }

                    response.setStatusMsg(original.getStatusMsg());
                    response.setCardNumber(original.getCardNumber());
                    response.setCardHolderFirstName(original.getCardHolderFirstName());
                    response.setCardHolderLastName(original.getCardHolderLastName());
                    response.setAuthCode(original.getAuthCode());
                    response.setCollectSignature(original.isCollectSignature());
                    response.setUnsavedPrePaymentNotes(original.getUnsavedPrePaymentNotes());
                    response.setPaymentNotes(original.getPaymentNotes());
                    response.setErrorMessage(original.getErrorMessage());

                    if (response.isStatusSuccess()) {
                        // The original's refunded amount grows by the returned amount while the
                        // paid amount falls by it; for example paid 40.00 and a 15.00 refund give
                        // paid 25.00, and a null refund amount starts at zero and becomes 15.00.
                        original.setRefundedAmount(
                                original.getRefundedAmount().add(response.getPaymentAmount()));
                    }
                    con.setPaidAmount(con.getPaidAmount().subtract(response.getPaymentAmount()));

                    if (con.getRefundAmount() == null) {
                        con.setRefundAmount(BigDecimal.ZERO);
                    }
                    con.setRefundAmount(con.getRefundAmount().add(response.getPaymentAmount()));
                } else {
                    String msg = "";
                    if (response.getErrorMessage() != null && response.getErrorMessage().length() > 0) {
                        msg = response.getErrorMessage();
                    } else {
                        msg = "Refund Failed";
                        for (PaymentRefund refund : refundSession.getRefundSession().getRefundedPayments()){
                            if (refund.getPaymentResponse().getErrorMessage() != null &&
                                    refund.getPaymentResponse().getErrorMessage().length() > 0) {
                                msg = refund.getPaymentResponse().getErrorMessage();
                                break;
                            }
                        }
                    }
                    // The first failed payment shows its message and ends the method, so neither
                    // the cached values nor the completion screen are updated for this reply.
                    showTitledMessage(getString(R.string.RefundError), msg);
                    return;
                }
            }
        }

        con.clearPreCalculatedPaymentsValues();
        onRefundComplete(result.getPaymentDetails(), result.getStoreCredit());
    }

    private void calculateCashRounding() {
        // Sums every non-zero changeDue in the session, such as one cash back entry set to 10.05,
        // into the refund request's cash rounding.
        BigDecimal totalCashRounding = BigDecimal.ZERO;
        for (PaymentRefund pay : refundSession.getRefundSession().getRefundedPayments()) {
            if (pay.getPaymentRequest().getChangeDue() != null
                    && BigDecimalKt.isNotZero(pay.getPaymentRequest().getChangeDue())) {
                totalCashRounding = totalCashRounding.add(pay.getPaymentRequest().getChangeDue());
            }
        }

        refundSession.getRefundSession().getRefundRequest().setCashRounding(totalCashRounding);
    }

    private void onRefundComplete(ArrayList<PaymentDetails> payments, StoreCredit receivedStoreCredit) {
        setLoading(false);

        // The session's payment list is replaced with the payments the server returned, which the
        // completion page and receipt printing read.
        refundSession.getAllPayments().clear();
        refundSession.getAllPayments().addAll(payments);
        refundSession.setStoreCredit(receivedStoreCredit);

        OrderDetails orderDetails = refundSession.getOrderDetails();
        refundSession.getRefundSession();

        // Without store credit the cash rounding is totalled, the completion page is shown and
        // signature receipts print one second later on the single thread, after the page
        // transaction has been started.
        if (receivedStoreCredit == null) {
            calculateCashRounding();

            final RefundItemsCompleteFragment fragment = new RefundItemsCompleteFragment();
            showFragment(fragment, true, true);

            ThreadUtil.runDelayedOnSingleThread(()->
                            setRefundItems(fragment),
                    1, TimeUnit.SECONDS);
        } else {
            // The order's customer is attached to the store credit only when both customer ids
            // match, so the receipt page can show them.
            if (orderDetails.getCustomer() != null) {
                if (receivedStoreCredit.getCustomerId().equals(orderDetails.getCustomer().getCustomerId())) {
                    receivedStoreCredit.setCustomer(orderDetails.getCustomer());
                }
            }
            showFragment(new StoreCreditReceiptFragment(), true, true);
        }
        scheduleSyncIfNeeded(payments);
    }

    private void setRefundItems(final RefundItemsCompleteFragment fragment) {
        fragment.printSignatureReceipts(refundSession.getAllPayments());
    }

    private void scheduleSyncIfNeeded(ArrayList<PaymentDetails> payments) {
        // A sync is started once on the single thread if any payment is neither credit, gift card
        // nor store credit, for example a cash payment.
        for (PaymentDetails pd : payments) {
            if (!pd.isCreditPayment() &&
                    !pd.isGiftCardPayment() &&
                    !pd.isStoreCreditPayment()) {
                ThreadUtil.runOnSingleThread(()->runSync());
                break;
            }
        }
    }

    private static void runSync() {
        talnorio.getInstance().getSyncManager().syncNow();
    }

    @Override
    public void ecrPrintingFailed() {
        // do nothing
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGatewayRefundEvent(PaymentGateway.GatewayRefundEvent refundEvent) {
        // Every event's payment is recorded first, failed or not, so the later completion submit
        // carries it.
        refundSession.getRefundSession().addRefundedPayment(refundEvent.refundedPayment);

        PaymentRefund pr = refundEvent.refundedPayment;
        PaymentResponse2 response = pr.getPaymentResponse();
        // Only the three gateway-driven refund types react; any other type just keeps the recorded
        // entry.
        switch (refundSession.getRefundType()) {
            case CancelPayments: {
                // Cancels continue after one second whatever the status; failed entries are
                // reported later by completeCancelledRefund.
                scheduleRefundContinue();
                break;
            }
            case RefundCredit: {
                String message = "";
                String errorCode= "";
                String refundId = "";

                // A successful credit refund continues through the queue, which completes the
                // session once no item payment is left.
                if(response.isStatusSuccess()) {
                    Logger.debug("refund complete id: " + response.getExtTxnId());
                    scheduleRefundContinue();
                } else {
                    if(response.getExtTxnId() != null && response.getExtTxnId().length() > 0) {
                        refundId = response.getExtTxnId();
                    }
                    if(response.getErrorCode() != null && response.getErrorCode().length() > 0) {
                        errorCode = response.getErrorCode();
                    }
                    if(response.getErrorMessage() != null && response.getErrorMessage().length() > 0) {
                        message = response.getErrorMessage();
                    }
                    Logger.debug("refund FAILED! id: " + refundId + " error [" + errorCode + "] " + message);
                    setLoading(false);

                    // When the device check is true, the error dialog's OK button closes the whole
                    // screen; otherwise the error is shown, one page is popped and the session is
                    // reset.
                    if(DeviceInfo.isPoyntDevice()) {
                        showAlertWithPositive(
                            getString(R.string.RefundError),
                            message,
                            new DialogButton(getString(R.string.OK), (dialog, which) -> closeOnDialogOk(dialog, which)));
                    } else {
                        showTitledMessage(getString(R.string.RefundError), message);
                        onBackPressed();
                        refundSession.reset();
                    }
                }
                break;
            }
            case RefundItems:{
                String message = "";
                String errorCode= "";
                String refundId = "";
                PaymentDetails pd = refundSession.currentItemPayment();

                // A successful item refund copies the status and any non-empty transaction id onto
                // the current payment before the queue continues.
                if(response.isStatusSuccess()) {
                    Logger.debug("refund complete id: " + response.getExtTxnId());
                    pd.setStatusMsg(response.getStatusMsg());
                    if(response.getExtTxnId() != null && response.getExtTxnId().length() > 0) {
                        pd.setProcessorTransactionCode(response.getExtTxnId());
                    }

                    scheduleRefundContinue();
                } else {
                    // With no external id in the response, the original processor code is logged
                    // as the refund id.
                    if (response.getExtTxnId() != null && response.getExtTxnId().length() > 0) {
                        refundId = response.getExtTxnId();
                    } else {
                        refundId = pd.getProcessorTransactionCode();
                    }
                    if (response.getErrorCode() != null && response.getErrorCode().length() > 0) {
                        errorCode = response.getErrorCode();
                    }
                    if (response.getErrorMessage() != null && response.getErrorMessage().length() > 0) {
                        message = response.getErrorMessage();
                    }
                    Logger.debug("refund FAILED! id: " + refundId + " error: " + message);
                    setLoading(false);

                    showTitledMessage(getString(R.string.RefundError), message);
                    // After a failed item refund the flow returns to item return, which also
                    // resets the session, so the refund must be started again.
                    showReturnItems();
                }
                break;
            }
            default:
                break;
        }
    }

    private void closeOnDialogOk(DialogInterface dialog, int which) {
        onCloseClicked();
    }

    private void scheduleRefundContinue() {
        // The one-second wait runs on the IO thread, so the following continueRefund and the
        // screens it opens are started off the main thread.
        ThreadUtil.runDelayedOnIo(()->
                continueAfterDelay(), 1, TimeUnit.SECONDS);
    }

    private void continueAfterDelay() {
        // The index is advanced before continuing, so the item just handled is never processed
        // twice.
        refundSession.incrementItemIndex();

        continueRefund();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTransactionStatusEvent(PaymentGateway.TransactionStatusEvent statusEvent) {
        // ECR failures are ignored, user cancellation shows a message, and warnings are only
        // logged outside RefundCredit; no case here changes the queue.
        switch (statusEvent.status) {
            case ECRFailure:
                break;
            case Cancelled:
                this.showTitledMessage(
                        getString(R.string.RefundError),
                        getString(R.string.UserCancelledRefund));
                break;
            default:
                if (refundSession.getRefundType() != RefundState.RefundType.RefundCredit &&
                        statusEvent.status == PaymentGateway.TransactionStatus.Warning) {
                    Logger.debug("EMV Status Changed warning message: " + statusEvent.message);
                }
                break;
        }
    }

    @Override
    public void onStoreCreditCustomerSelected(final Customer customer) {
        // With a customer, the customer is first linked to the order on the server; only an OK
        // reply sets it on the local order and records the store credit.
        if (customer != null) {
            setLoading(true);
            customerCallback = new retrofit2.Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (response.isSuccessful()) {
                        BaseResponse resp = response.body();
                        if (resp.isResponseOK()) {
                            refundSession.getOrderDetails().setCustomer(customer);
                            addStoreCreditPayment(refundSession.getRefundSession().getRefundRequest()
                                    .getAmountToBeRefunded(), false);
                        } else {
                            setLoading(false);
                            resp.showAlert();
                        }
                    } else {
                        setLoading(false);
                        showTitledMessage(getString(R.string.Error), response.message());
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    setLoading(false);
                    showTitledMessage(getString(R.string.Error), t.getMessage());
                }
            };
            OrderService.associateCustomer(refundSession.getOrderDetails().getId(),
                    customer.getCustomerId(), true, customerCallback);
        } else {
            // Without a customer the store credit is recorded only when the sync manager is ready;
            // otherwise nothing happens and no message is shown.
            if (talnorio.getInstance().getSyncManager().isReady()) {
                setLoading(true);
                addStoreCreditPayment(refundSession.getRefundSession().getRefundRequest()
                        .getAmountToBeRefunded(), false);
            }
        }
    }

    @Override
    public void showSendEmail(PaymentDetails paymentDetails) {
        Logger.debug("show send email");
        OrderDetails currentOrder = this.getRefundState().getOrderDetails();

        // The customer's email is preferred, with the order's own email field as fallback; the
        // refund id exists only for a RefundedOrderDetails order.
        String emailAddress = currentOrder.getCustomer() != null ?
                currentOrder.getCustomer().getEmail() : currentOrder.getCustomerEmail();
        Long refundId = (currentOrder instanceof RefundedOrderDetails) ?
                ((RefundedOrderDetails) currentOrder).getRefundId() : null;

        Long paymentId = paymentDetails != null ? paymentDetails.getId() : null;

        Bundle bundle = new Bundle();
        bundle.putSerializable("colorScheme", UiEnums.ThemeMode.Dark);
        bundle.putString("email", emailAddress);
        bundle.putSerializable("orderDetails", currentOrder);

        // Payment and refund ids are put into the Bundle only when present, so the email fragment
        // can tell a missing id from any real value.
        if (paymentId != null) {
            bundle.putLong("paymentId", paymentId);
        }
        if (refundId != null) {
            bundle.putLong("refundId", refundId);
        }

        ClosedOrderSendEmailFragment sendingFragment = new ClosedOrderSendEmailFragment();
        sendingFragment.setArguments(bundle);
        showFragment(sendingFragment, true, true);
    }

    @Override
    public void onSendEmailClicked() {
        // Only payments with a positive amount are offered; one is emailed directly, several open
        // a single choice dialog tagged "mails", and none only logs a warning.
        ArrayList<PaymentDetails> combiningPayments = getPaymentsWithAmount(getRefundState().getOrderDetails());
        if (combiningPayments.size() == 1) {
            this.showSendEmail(combiningPayments.get(0));
        } else if (combiningPayments.size() > 1) {
            this.showChoiceDialog("mails", buildChoiceItems(combiningPayments), ChoiceMode.SingleChoice);
        } else {
            Logger.warn("Payment size is zero!");
        }
    }

    @Override
    public void onPaymentRefunded() {
        // Records the current queued item as refunded by hand, with its tip and the refund type's
        // value as refund mode, then advances and shows the next item.
        int paymentIndex = getRefundState().getItemIndex();
        PaymentDetails pd = getRefundState().getItemPayments().get(paymentIndex);
        BigDecimal paymentAmount = getRefundState().getItemAmounts().get(paymentIndex);

        PaymentRefund pr = buildPaymentRecord(pd, paymentAmount, pd.getTipAmount());
        pr.getPaymentRequest().setRefundMode(getRefundState().getRefundType().value);
        pr.getPaymentResponse().setStatus("SUCCESS");

        getRefundState().getRefundSession().addRefundedPayment(pr);

        getRefundState().incrementItemIndex();
        refundNextItem();
    }

    private ArrayList<PaymentDetails> getPaymentsWithAmount(OrderDetails orderDetails) {
        // The list is rebuilt with the same filter in both onSendEmailClicked and onValues, so a
        // chosen index matches as long as the order's payments do not change between the two
        // calls.
        Predicate predicate = candidate -> hasPositiveAmount((PaymentDetails)candidate);
        return new ArrayList<>(
                CollectionUtils.select(orderDetails.getPaymentDetails(), predicate));
    }

    /**
     * Zero and negative payment amounts are excluded.
     */
    private static boolean hasPositiveAmount(PaymentDetails pd) {
        return BigDecimalKt.isPositive(pd.getPaymentAmount());
    }

    private void showChoiceDialog(String tag, ArrayList<ListChooserData> choices, ChoiceMode choiceMode) {
        String header = getString(R.string.refund_items_fragment_title);
        ChoiceDialogs.INSTANCE.show(
                header, tag, choices,
                getSupportFragmentManager(),
                CallbackType.Context,
                choiceMode);
    }

    private ArrayList<ListChooserData> buildChoiceItems(ArrayList<PaymentDetails> payments) {
        ArrayList<ListChooserData> result = new ArrayList<>();
        // Each label is the localized payment type followed by the auth code and the card digits
        // when they are non-empty; a type label T, auth code A1 and digits 1234 give "T A1 1234".
        // The formatted amount goes into the value column.
        for (PaymentDetails pd : payments) {

            String type = pd.localizedPaymentType(this);
            StringBuilder displayName = new StringBuilder(type);
            String remaining = pd.getAuthCode();

            String digits = pd.getCardLast4Digit();
            BigDecimal amount = pd.getPaymentAmount();

            if (!TextUtils.isEmpty(remaining)) {
                displayName.append(" ");
                displayName.append(remaining);
            }

            if (!TextUtils.isEmpty(digits)) {
                displayName.append(" ");
                displayName.append(digits);
            }

            String value = CurrencyFormatter.formatCurrency(amount);
            result.add(new ListChooserData(displayName.toString(), value, false));
        }
        return result;
    }

    @Override
    public void onValues(int[] selectedItems, String tag) {
        // Only the first selected index is used, since the dialog opens in single choice mode.
        ArrayList<PaymentDetails> payments = getPaymentsWithAmount(getRefundState().getOrderDetails());
        if ("mails".equals(tag)) {
            sendEmailForChoice(selectedItems[0], payments);
        }
    }

    private void sendEmailForChoice(int selected, ArrayList<PaymentDetails> payments) {
        // An index of -1 means nothing was chosen, so a snackbar is shown instead of opening the
        // email page.
        if (selected == -1) {
            ViewUtil.showSnackbar(this, this.getString(R.string.error_no_mail_selected));
        } else {
            this.showSendEmail(payments.get(selected));
        }
    }
}
