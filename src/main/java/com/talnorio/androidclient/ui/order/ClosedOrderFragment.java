/*
 * Shows a closed or refunded order with its header, action buttons and toolbar, and passes each
 * button press to the ClosedOrderDelegate from the base page fragment. Every handler reads the
 * order fresh from the delegate's refund state instead of keeping its own copy. onResume resets
 * that order's selection and mode, rebuilds the toolbar, decides which refund and tip buttons
 * appear, and then makes the order the manager's active order. Both refund buttons set the refund
 * state's payments mode before asking the delegate to start the refund. Printing only happens when
 * the printer manager reports that printing is enabled.
 */
package com.talnorio.androidclient.ui.order;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.RefundedOrderDetails;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.ImageTextButton;

import unnamed.Logger;
import unnamed.ClosedOrderPageFragment;
import unnamed.PrintOptions;
import unnamed.OrderSplitCalculator;
import unnamed.PrintSelectionPopup;
import unnamed.ReceiptPrinter;

public class ClosedOrderFragment extends ClosedOrderPageFragment {

    @BindView(R.id.closed_order_gift_button)
    ImageTextButton printGiftButton;
    @BindView(R.id.closed_order_print_button)
    ImageTextButton printButton;
    @BindView(R.id.closed_order_email_button)
    ImageTextButton emailButton;
    @BindView(R.id.closed_order_add_tip_button)
    TextView addTipButton;
    @BindView(R.id.closed_order_return_items_button)
    TextView returnItemsButton;
    @BindView(R.id.closed_order_refund_payments_button)
    TextView refundPaymentsButton;

    public ClosedOrderFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The header goes into the child fragment manager, so it lives and is destroyed together
        // with this fragment.
        View view = inflater.inflate(R.layout.closed_order_fragment, container, false);
        // the order's header: times, server, table and customer, which it follows as the active order
        getChildFragmentManager().beginTransaction()
                .replace(R.id.closed_order_header_container, new ClosedOrderHeaderFragment()).commit();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a selection or a non-Entry mode left on the refund state's
        // order object does not carry over when this page is shown again.
        OrderDetails orderDetails = getClosedOrderDelegate().getRefundState().getOrderDetails();
        orderDetails.getSelectedOrderItems().clear();
        orderDetails.setOrderMode(OrderDetails.OrderMode.Entry);

        setupToolbar();

        // For an order that is not itself a refund, both refund buttons are shown, but refunding
        // payments is disabled once the order has been refunded by items. For example, an order
        // with returned items shows Refund Payments but it cannot be pressed.
        if (!(orderDetails  instanceof RefundedOrderDetails)) {
            returnItemsButton.setVisibility(View.VISIBLE);
            refundPaymentsButton.setVisibility(View.VISIBLE);
            refundPaymentsButton.setEnabled(!orderDetails.isRefundedByItems());

            // hide the add tip option unless a card payment can still have its tip adjusted
            boolean disableRefundPayment = true;
            for (PaymentDetails paymentDetails : orderDetails.getCreditCardPayments()) {
                if (paymentDetails.canAdjustTip()) {
                    disableRefundPayment = false;
                    break;
                }
            }
            if (disableRefundPayment){
                addTipButton.setVisibility(View.GONE);
            } else {
                addTipButton.setVisibility(View.VISIBLE);
            }

        } else {
            // A refund order offers no further refunds and no tip. INVISIBLE keeps the two refund
            // buttons' space in the layout, while GONE collapses the tip button.
            addTipButton.setVisibility(View.GONE);
            returnItemsButton.setVisibility(View.INVISIBLE);
            refundPaymentsButton.setVisibility(View.INVISIBLE);
        }

        // This happens on every resume and after the buttons are set, so coming back to this page
        // makes this order the manager's active order again.
        talnorio.getInstance().getOrderManager().setActiveOrder(orderDetails);
    }

    @OnClick(R.id.closed_order_add_tip_button)
    void addTipClicked(){
        getClosedOrderDelegate().showTipAdjustment();
    }

    @OnClick(R.id.closed_order_return_items_button)
    void returnItemsClicked(){
        // The mode is set on the shared refund state before requestRefund. Payments mode is off
        // here and on in refundPaymentsClicked.
        getClosedOrderDelegate().getRefundState().setPaymentsMode(false);
        getClosedOrderDelegate().requestRefund();
    }

    @OnClick(R.id.closed_order_refund_payments_button)
    void refundPaymentsClicked(){
        getClosedOrderDelegate().getRefundState().setPaymentsMode(true);
        getClosedOrderDelegate().requestRefund();
    }

    @OnClick(R.id.closed_order_gift_button)
    void printGiftClicked() {
        Logger.debug("pring gift clicked");
        // Does nothing when printing is disabled; otherwise prints a gift receipt for the order on
        // the default printer.
        if (talnorio.getInstance().getPrinterManager().isPrintingEnabled()) {
            OrderDetails orderDetails = getClosedOrderDelegate().getRefundState().getOrderDetails();
            Context context = requireContext();
            ReceiptPrinter.createForDefaultPrinter(context).printGiftReceipt(context, orderDetails);
        }
    }

    @OnClick(R.id.closed_order_print_button)
    void printClicked() {
        Logger.debug("print closed order");
        if (talnorio.getInstance().getPrinterManager().isPrintingEnabled()) {
            OrderDetails orderDetails = getClosedOrderDelegate().getRefundState().getOrderDetails();
            PrintOptions printOptions = new PrintOptions();
            // With more than one payment the user first chooses what to print from a popup. With
            // one payment, or none, the receipt is printed at once with all payments and default
            // PrintOptions. For example, two split payments open the popup, while a single card
            // payment prints directly.
            if (orderDetails.getPaymentDetails().size() > 1) {
                Logger.debug("multiple payments");
                showPrintOptions();
            } else {
                Context context = requireContext();
                ReceiptPrinter.createForDefaultPrinter(context).printReceiptWithPayments(context, orderDetails, orderDetails.getPaymentDetails(), printOptions);
            }
        }
    }

    private void showPrintOptions() {
        OrderDetails orderDetails = getClosedOrderDelegate().getRefundState().getOrderDetails();
        // this order's seat positions, not the register's
        OrderSplitCalculator positions = new OrderSplitCalculator();
        positions.init(orderDetails, false, null);
        // The popup gets the position ids computed from this order and drops down under the print
        // button.
        final PrintSelectionPopup printOptionsPopup = new PrintSelectionPopup(getContext(), orderDetails, positions.getPositionIds());
        printOptionsPopup.showAsDropDown(printButton);
    }

    @OnClick(R.id.closed_order_email_button)
    void emailClicked() {
        getClosedOrderDelegate().onSendEmailClicked();
    }

    /**
     * Called from onResume each time. The title is R.string.RefundedOrder, OnlineOrder or Order,
     * then ": " and the order code. Refund is checked first, so a refunded online order still gets
     * the refund label. The delegate's image and text buttons are then recreated with fixed
     * arguments.
     */
    public void setupToolbar() {
        ClosedOrderPageFragment.ClosedOrderDelegate delegate = getClosedOrderDelegate();
        OrderDetails orderDetails = delegate.getRefundState().getOrderDetails();
        String toolbarTitle;
        if (orderDetails instanceof RefundedOrderDetails) {
            toolbarTitle = getString(R.string.RefundedOrder) + ": " + orderDetails.getOrderCode();
        } else {
            String orderTypeTitle = orderDetails.isOnlineOrder() ? getString(R.string.OnlineOrder) : getString(R.string.Order);
            toolbarTitle = orderTypeTitle + ": " + orderDetails.getOrderCode();
        }
        delegate.setTitleText(toolbarTitle);

        delegate.createImageButton(true, true);
        delegate.createTextButton(false, null, null);
    }

}
