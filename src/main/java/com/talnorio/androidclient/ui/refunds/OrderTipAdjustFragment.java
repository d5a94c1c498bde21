/*
 * Lets the user enter tips for an order's payments and then applies them. The tips go either one
 * payment at a time through the payment gateway or as one batch sent to the server. onResume lists
 * the refund state's exchange payments as rows. Submit copies their tips onto the matching entries
 * of all payments and gathers the adjustable ones in the cash-back list. When the gateway supports
 * tip adjusting, adjustTipViaGateway and handleGatewayAdjustTipEvent take turns advancing the
 * cash-back index; otherwise submitTipAdjustments posts the batch and handles the reply. The
 * EventBus registration held from onResume to onStop is what lets gateway results reach this
 * fragment.
 */
package com.talnorio.androidclient.ui.refunds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.DataItemHolder;
import unnamed.OrderBatch;
import unnamed.ClosedOrderPageFragment;
import unnamed.OrderPaymentRequest;
import unnamed.PaymentRequest;
import unnamed.PaymentResponse2;
import unnamed.PaymentSender;
import unnamed.PaymentsResponse;
import unnamed.PaymentTipAdjustItem;
import unnamed.RefundState;
import unnamed.SettingsAdapter;
import unnamed.SettingsSection;
import unnamed.ThreadUtil;
import unnamed.ToastUtil;
import unnamed.UiEnums;

public class OrderTipAdjustFragment extends ClosedOrderPageFragment implements SettingsAdapter.SettingsAdapterListener {

    @BindView(R.id.order_tip_adjust_instructions)
    TextView instructionsText;
    @BindView(R.id.order_tip_adjust_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.order_tip_adjust_submit_button)
    TextView submitButton;

    /**
     * Rebuilt on every resume and kept so that a partly failed batch reply can redraw the rows.
     */
    private SettingsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_tip_adjust_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check is needed because onResume runs again after each pause while unregistering
        // only happens in onStop, and EventBus throws when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        ClosedOrderDelegate delegate = getClosedOrderDelegate();
        delegate.createImageButton(true, false);
        // The title shows the order's transaction code through a format string resource.
        getClosedOrderDelegate().setTitleText(getString(R.string.ReceiptValue, getClosedOrderDelegate().getRefundState().getOrderDetails().getTransactionCode()));
        getClosedOrderDelegate().createTextButton(false, null, null);

        ArrayList<PaymentDetails> payments = getClosedOrderDelegate().getRefundState().getExchangePayments();
        // The plural instructions are chosen only when more than one payment is listed; one or
        // zero payments get the single-payment text.
        instructionsText.setText(getString(payments.size() > 1 ? R.string.OrderTipAdjustMulti : R.string.OrderTipAdjustSingle));

        SettingsSection section = new SettingsSection();
        // Each row gets its list index as id, so row i is built from exchange payment i, which
        // submit later pairs with all-payments entry i.
        for (int i = 0; i < payments.size(); i++) {
            PaymentDetails payment = payments.get(i);
            section.getItems().add(new PaymentTipAdjustItem(i, payment, UiEnums.ThemeMode.DarkAccent));
        }

        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(section);

        adapter = new SettingsAdapter(this);
        adapter.setData(sections);

        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // After unregistering, gateway results posted while the fragment is stopped are not
        // delivered to handleGatewayAdjustTipEvent, so an unfinished gateway chain does not
        // advance.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Copies the entered tips onto the order's card payments (kept in all payments by
     * showTipAdjustment) and then starts the adjustment off the click handler.
     */
    @OnClick(R.id.order_tip_adjust_submit_button)
    void submitClicked() {
        // Loading stays on until a reply handler, the failure handler or completeTipAdjust turns
        // it off.
        setLoading(true);

        RefundState refundState = getClosedOrderDelegate().getRefundState();
        ArrayList<PaymentDetails> storePayments = refundState.getAllPayments();
        ArrayList<PaymentDetails> cashPayments = refundState.getExchangePayments();
        ArrayList<PaymentDetails> tipAdjustPayments = refundState.getCashBackPayments();
        // Clearing the refund state's cash-back list drops payments gathered by an earlier submit
        // before this pass adds the adjustable ones.
        refundState.getCashBackPayments().clear();

        // copy the entered tips onto the matching payments that allow a tip adjustment
        for (int i = 0; i < cashPayments.size(); i++) {
            PaymentDetails cashPayment = cashPayments.get(i);
            // Pairing is by position: exchange payment i must match all-payments entry i, and the
            // all-payments list must be at least as long as the exchange list or get throws
            // IndexOutOfBoundsException.
            PaymentDetails exchangePayment = storePayments.get(i);

            if (exchangePayment.canAdjustTip()) {
                exchangePayment.setTipAmount(cashPayment.getTipAmount());
                // The new payment amount is the listed payment's amount plus its tip, e.g. 20.00
                // with a 3.00 tip becomes 23.00; payments that cannot adjust tips keep their
                // values and are not sent.
                exchangePayment.setPaymentAmount(cashPayment.getPaymentAmount().add(cashPayment.getTipAmount()));
                tipAdjustPayments.add(exchangePayment);
            }
        }

        // The order's tip sum is cleared here; after a fully successful batch that sum is copied
        // into the order's tip amount.
        refundState.getOrderDetails().clearSumOfTips();

        // The adjustment starts 200 ms later through ThreadUtil's IO runner instead of inside the
        // click handler.
        ThreadUtil.runDelayedOnIo(() -> applyTipAdjustment(refundState), 200L, TimeUnit.MILLISECONDS);
    }

    private void applyTipAdjustment(RefundState refundState) {
        // Gateway path: reset the cash-back index to the first payment, then adjust one payment
        // per gateway event; otherwise all cash-back payments go out in one request.
        if (PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.TipAdjust)) {
            refundState.setCashBackIndex(0);
            adjustTipViaGateway();
        } else {
            submitTipAdjustments();
        }
    }

    private void submitTipAdjustments() {
        OrderBatch orderBatch = new OrderBatch();

        ClosedOrderDelegate delegate = getClosedOrderDelegate();
        // With no delegate there is no refund state to read, so the method returns before building
        // or sending anything.
        if (delegate == null)
            return;

        ArrayList<PaymentDetails> cashbackPayments = delegate.getRefundState().getCashBackPayments();
        orderBatch.addPayments(cashbackPayments);

        PaymentSender.submitBatchTipResult(orderBatch, new Callback<PaymentsResponse>() {
            @Override
            public void onResponse(Call<PaymentsResponse> call, Response<PaymentsResponse> response) {
                // Loading is cleared for every HTTP reply before its outcome is checked.
                setLoading(false);
                if (response.isSuccessful()) {
                    PaymentsResponse paymentsResponse = response.body();
                    if (paymentsResponse.isResponseOK()) {
                        // Only when every payment in the batch succeeded does the order take the
                        // tip sum and the screen go back; a partial failure keeps the user on this
                        // screen.
                        if (paymentsResponse.isAllPaymentsSuccessful()) {
                            OrderDetails orderDetails = delegate.getRefundState().getOrderDetails();
                            orderDetails.setTipsAmount(orderDetails.getSumOfTips());
                            ThreadUtil.runInBackground(() -> navigateBack());
                        } else {
                            for (PaymentResponse2 paymentResponse : paymentsResponse.getPaymentResponses()) {
                                // Each failed payment gets its own dialog: the error code, a dash,
                                // then the server message, or the Declined text when that message
                                // is null or empty.
                                if (paymentResponse.getStatus().equals("FAILED")) {
                                    String errorMessage = paymentResponse.getErrorCode() + " - ";

                                    if (paymentResponse.getErrorMessage() != null && paymentResponse.getErrorMessage().length() > 0) {
                                        errorMessage += paymentResponse.getErrorMessage();
                                    } else {
                                        errorMessage += getString(R.string.Declined);
                                    }

                                    showMessageWithTitle(getString(R.string.AdjustTipError), errorMessage);
                                }
                            }
                            // After failures the adapter is notified so the rows are redrawn from
                            // the current payment data.
                            ThreadUtil.runInBackground(() -> refreshAdapter());
                        }
                    } else {
                        // A reply the server marks as not OK shows its own alert instead of
                        // per-payment errors.
                        paymentsResponse.showAlert();
                    }
                } else {
                    // A non-2xx HTTP status shows the status message under the tip error title.
                    showMessageWithTitle(getString(R.string.AdjustTipError), response.message());
                }
            }

            private void navigateBack() {
                getActivity().onBackPressed();
            }

            private void refreshAdapter() {
                adapter.notifyAllSectionsDataSetChanged();
            }

            @Override
            public void onFailure(Call<PaymentsResponse> call, Throwable t) {
                // A network failure clears the loading state and shows an error message.
                setLoading(false);
                showMessageWithTitle(getString(R.string.AdjustTipError),
                        t.getMessage() != null ? t.getMessage() : getString(R.string.UnknownError));
            }
        });
    }

    private void adjustTipViaGateway() {
        // The payment at the refund state's cash-back index is sent; a null payment is treated as
        // the end of the chain.
        PaymentDetails cashBackPayment = getClosedOrderDelegate().getRefundState().currentCashBackPayment();
        if (cashBackPayment != null) {
            PaymentRequest paymentRequest = new PaymentRequest(cashBackPayment);
            PaymentGateway gateway = PaymentGateway.getInstance();
            // The result is expected as a GatewayAdjustTipEvent on the bus, which
            // handleGatewayAdjustTipEvent turns into the next step.
            gateway.adjustTipAmount(paymentRequest, cashBackPayment.getProcessorTransactionCode());
        } else {
            ToastUtil.showToast(getContext(), "Tip Adjust Complete");
            // Closing waits one second after the completion toast is shown.
            ThreadUtil.runDelayed(() -> completeTipAdjust(), 1L, TimeUnit.SECONDS);
        }
    }

    private void completeTipAdjust() {
        setLoading(false);
        // Clearing the active order before finishing leaves the order manager without this order
        // once the screen closes.
        talnorio.getInstance().getOrderManager().setActiveOrder((OrderDetails) null);
        getActivity().finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGatewayAdjustTipEvent(PaymentGateway.GatewayAdjustTipEvent gatewayAdjustTipEvent) {
        // Every gateway result, failed or not, is queued as a batch tip receipt before its status
        // is checked.
        PaymentSender.queueBatchTipReceipt(new OrderPaymentRequest(gatewayAdjustTipEvent.adjustTipPayment));

        PaymentResponse2 paymentResponse = gatewayAdjustTipEvent.adjustTipPayment.getPaymentResponse();
        // A failure shows the gateway's title and message, falling back to the generic tip error
        // title and unknown error text when either is null or empty; the chain continues either
        // way.
        if (paymentResponse.getStatus().equals("FAILED")) {
            String title = paymentResponse.getErrorTitle() != null && paymentResponse.getErrorTitle().length() > 0
                    ? paymentResponse.getErrorTitle()
                    : getString(R.string.AdjustTipError);

            String message = paymentResponse.getErrorMessage() != null && paymentResponse.getErrorMessage().length() > 0
                    ? paymentResponse.getErrorMessage()
                    : getString(R.string.UnknownError);

            showMessageWithTitle(title, message);
        }

        // continue with the next payment
        getClosedOrderDelegate().getRefundState().incrementCashBackIndex();
        // Advancing the index and calling adjustTipViaGateway again handles payments strictly one
        // at a time, each waiting for the previous event.
        adjustTipViaGateway();
    }

    /**
     * SettingsAdapter requires these callbacks; submit reads the tips from the exchange payments
     * instead.
     */
    @Override
    public void onItemClicked(DataItemHolder item) {

    }

    @Override
    public void onItemChanged(DataItemHolder item) {

    }

    @Override
    public void onItemSelected(DataItemHolder item) {

    }
}
