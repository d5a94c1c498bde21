/*
 * First refund screen for a closed order. The user selects either payment items (payments mode) or
 * order items (item mode) in a child OrderItemsFragment. Select all and quantity changes update
 * the order's selected items and ask the order manager to recalculate, and a
 * SelectedOrderItemsChangeEvent posted afterwards reaches onMessageEvent on the main thread and
 * enables Next when anything is selected. Next opens the refund-complete page in payments mode and
 * the return-items page otherwise, and the mode flag from the shared RefundState decides which
 * list each step works on.
 */
package unnamed;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.order.OrderItemsFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Selection screen for returning items or refunding payments
 */
public class RefundReturnSelectFragment extends ClosedOrderPageFragment {

    private TextView nextButton;
    private TextView selectAllButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.refund_return_select_fragment, container, false);
        OrderDetails orderDetails = getClosedOrderDelegate().getRefundState().getOrderDetails();

        selectAllButton = v.findViewById(R.id.refund_return_select_fragment_select_all_button);

        // Select all starts checked only if the selected list is as long as the current mode's
        // item list; this compares counts, not contents.
        if (getClosedOrderDelegate().getRefundState().isPaymentsMode()) {
            selectAllButton.setSelected(orderDetails.getSelectedOrderItems().size() == orderDetails.getOrderPaymentItems().size());
        } else {
            selectAllButton.setSelected(orderDetails.getSelectedOrderItems().size() == orderDetails.getOrderItems().size());
        }

        updateSelectAllLabel();
        selectAllButton.setOnClickListener(v1 ->
                onSelectAllClick(orderDetails, v1));

        getOrderItemsFragment().setHideFooter(getClosedOrderDelegate().getRefundState().isPaymentsMode());

        return v;
    }

    private void onSelectAllClick(OrderDetails orderDetails, View v) {
        // The button's selected state drives the rest: it is toggled first, and every item is then
        // set to match it.
        selectAllButton.setSelected(!selectAllButton.isSelected());
        updateSelectAllLabel();
        boolean selected = selectAllButton.isSelected();
        if (getClosedOrderDelegate().getRefundState().isPaymentsMode()) {
            for (OrderItem item : orderDetails.getOrderPaymentItems()) {
                item.setSelected(selected);
            }

            if (selected) {
                // The selected list is cleared before all items are added, so repeated select-all
                // clicks do not duplicate entries.
                orderDetails.getSelectedOrderItems().clear();
                orderDetails.getSelectedOrderItems().addAll(orderDetails.getOrderPaymentItems());
            } else {
                orderDetails.getSelectedOrderItems().clear();
            }
            talnorio.getInstance().getOrderManager().calculateAndActivate(orderDetails);
        } else {
            for (OrderItem item : orderDetails.getOrderItems()) {
                item.setSelected(selected);
            }

            if (selected) {
                orderDetails.getSelectedOrderItems().clear();
                orderDetails.getSelectedOrderItems().addAll(orderDetails.getOrderItems());
            } else {
                orderDetails.getSelectedOrderItems().clear();
            }
            talnorio.getInstance().getOrderManager().calculateAndActivate(orderDetails);
        }

        // Handled in onMessageEvent on the main thread, but only while registered between onStart
        // and onStop. Posted once the selection's total is calculated, so that Next takes that total.
        ThreadUtil.runOnSingleThread(() -> EventBus.getDefault().post(new SelectedOrderItemsChangeEvent()));
    }

    private OrderItemsFragment getOrderItemsFragment() {
        return (OrderItemsFragment) getChildFragmentManager().findFragmentById(R.id.refund_return_select_fragment_order_items_container);
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean isPaymentsMode = getClosedOrderDelegate().getRefundState().isPaymentsMode();
        OrderDetails orderDetails = getClosedOrderDelegate().getRefundState().getOrderDetails();
        getClosedOrderDelegate().setTitleText(getString(isPaymentsMode ? R.string.RefundPayments : R.string.ReturnItems) + ": " + orderDetails.getOrderCode());
        getClosedOrderDelegate().createImageButton(true, false);
        // The Next button is created on the delegate during each resume, so updateNextButton and
        // onMessageEvent depend on onResume having run before they use nextButton.
        nextButton = getClosedOrderDelegate().createTextButton(true, getString(R.string.Next), this::onNextClick);

        // The quantity listener is attached only when none is set, so coming back to this page
        // does not replace an existing one.
        if (getOrderItemsFragment().getOrderItemAdapter().getQuantityChangeListener() == null) {
            getOrderItemsFragment().getOrderItemAdapter().setQuantityChangeListener(this::onOrderItemChanged);
        }

        if (isPaymentsMode) {
            ArrayList<PaymentDetails> allPayments = orderDetails.getPaymentDetailsOfType(null);
            // Payment items are rebuilt when there are none or when their count no longer matches
            // the order's payments; otherwise the existing items keep their selections.
            if (orderDetails.getOrderPaymentItems().size() == 0 || orderDetails.getOrderPaymentItems().size() != allPayments.size()) {
                orderDetails.createOrderPaymentItems();
            }

            selectAllButton.setSelected(orderDetails.getSelectedOrderItems().size() == orderDetails.getOrderPaymentItems().size());
        } else {
            selectAllButton.setSelected(orderDetails.getSelectedOrderItems().size() == orderDetails.getOrderItems().size());
        }

        updateSelectAllLabel();
        updateNextButton();
        // Recalculating on resume brings the order totals in line with the selection restored
        // above.
        talnorio.getInstance().getOrderManager().calculateAndActivate(orderDetails);
    }

    private void onNextClick(View v) {
        this.proceedNext();
    }

    private void onOrderItemChanged(OrderItem orderItem) {
        talnorio.getInstance().getOrderManager().calculateAndActivate(getClosedOrderDelegate().getRefundState().getOrderDetails());
    }

    private void updateSelectAllLabel() {
        selectAllButton.setText(selectAllButton.isSelected() ? R.string.DeselectAll : R.string.SelectAll);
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
    public void onMessageEvent(SelectedOrderItemsChangeEvent event) {
        Logger.debug("SelectedOrderItemsChangeEvent");
        updateNextButton();
    }

    private void updateNextButton() {
        OrderDetails orderDetails = getClosedOrderDelegate().getRefundState().getOrderDetails();
        // Next is enabled as soon as at least one item is selected, in either mode.
        nextButton.setEnabled(orderDetails.getSelectedOrderItems().size() > 0);
    }

    private void proceedNext() {
        Logger.debug("next clicked");
        hideKeyboard();

        // The mode is read again at click time, so it picks the next page even if it changed after
        // onCreateView.
        if (getClosedOrderDelegate().getRefundState().isPaymentsMode()) {
            getClosedOrderDelegate().showRefundComplete();
        } else {
            getClosedOrderDelegate().showReturnItems();
        }
    }
}
