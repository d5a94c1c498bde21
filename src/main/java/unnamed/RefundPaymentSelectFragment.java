/*
 * Lets the user pick which of an order's refundable payments cover the requested refund amount.
 * Clicking a payment in the left list toggles it in the shared RefundState's selected payments.
 * refreshViews then runs recalculateRefunds, which splits the requested amount over the selected
 * payments in order and stores one share per payment, and after that rebuilds both lists. The
 * right list pairs each selected payment with its share, and the refund button, enabled only once
 * the whole amount is covered, hands over to the delegate's cancelPayments.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.UiEnums.ThemeMode;

public class RefundPaymentSelectFragment extends ClosedOrderPageFragment implements SettingsAdapter.SettingsAdapterListener {

    private RecyclerView leftRecyclerView;
    private SettingsAdapter leftAdapter;

    private RecyclerView rightRecyclerView;
    private SettingsAdapter rightAdapter;

    private TextView totalRefundView;
    private TextView balanceRemainingView;

    private TextView refundButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout parameters are not resolved against a
        // container.
        View v = inflater.inflate(R.layout.refund_items_payment_select_fragment, null);

        // Only the left adapter gets this fragment as its listener, so only clicks on the payment
        // list reach onItemClicked; the right list is display only.
        leftAdapter = new SettingsAdapter(this);
        rightAdapter = new SettingsAdapter(null);

        leftRecyclerView = v.findViewById(R.id.refund_items_payment_select_left_recycler_view);
        leftRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        leftRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        leftRecyclerView.setAdapter(leftAdapter);

        rightRecyclerView = v.findViewById(R.id.refund_items_payment_select_right_recycler_view);
        rightRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        rightRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rightRecyclerView.setAdapter(rightAdapter);

        totalRefundView = v.findViewById(R.id.refund_items_payment_select_total_refund_text_view);
        balanceRemainingView = v.findViewById(R.id.refund_items_payment_select_balance_remaining_text_view);

        refundButton = v.findViewById(R.id.refund_items_payment_select_refund_button);
        refundButton.setOnClickListener(this::onRefundClick);

        return v;
    }

    private void onRefundClick(View v) {
        getClosedOrderDelegate().cancelPayments();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    private void updateView() {
        RefundState refundState = getClosedOrderDelegate().getRefundState();
        RefundTransaction refundSession = refundState.getRefundSession();

        // A refund mode of "CREDIT" switches the title and button to store credit wording, and any
        // other or null mode uses refund wording. The null check comes first so that equals is
        // never called on null.
        if (refundSession.getRefundRequest().getRefundMode() != null && refundSession.getRefundRequest().getRefundMode().equals("CREDIT")) {
            getClosedOrderDelegate().setTitleText(getString(R.string.StoreCreditAmount, CurrencyFormatter.formatCurrency(refundSession.getRefundRequest().getAmountToBeRefunded())));
            refundButton.setText(getString(R.string.StoreCredit));
        }
        else {
            getClosedOrderDelegate().setTitleText(getString(R.string.RefundAmountValue, CurrencyFormatter.formatCurrency(refundSession.getRefundRequest().getAmountToBeRefunded())));
            refundButton.setText(getString(R.string.Refund));
        }

        refreshViews();
    }

    private void refreshViews() {
        // recalculateRefunds must run before populateRightList, because that method reads the
        // amounts it produces by the same index as the selected payments.
        recalculateRefunds();
        populateLeftList();
        populateRightList();
    }

    private void populateLeftList() {
        ArrayList<DataItem> leftItems = new ArrayList<>();

        RefundState refundState = getClosedOrderDelegate().getRefundState();
        OrderDetails orderDetails = refundState.getOrderDetails();
        ArrayList<PaymentDetails> allPayments = orderDetails.getRefundablePaymentDetailsOfType(null);
        ArrayList<PaymentDetails> selectedPayments = refundState.getSelectedPayments();
        for (int i = 0; i < allPayments.size(); i++) {
            PaymentDetails paymentDetails = allPayments.get(i);
            // Rows show the cancellable amount, not the refundable amount used for the split, and
            // a row is marked selected by list membership, which relies on the payment's equals.
            leftItems.add(new RefundPaymentItem(i, paymentDetails, paymentDetails.cancellablePaymentAmount(), true, selectedPayments.contains(paymentDetails), ThemeMode.Dark));
        }

        SettingsSection leftSection = new SettingsSection();
        leftSection.setHeader(new TextHeaderData(0, getString(R.string.PaymentType), getString(R.string.AmountPaid), ThemeMode.DarkHighlight));
        leftSection.setItems(leftItems);

        ArrayList<SettingsSection> leftSections = new ArrayList<>();
        leftSections.add(leftSection);

        leftAdapter.setData(leftSections);
    }

    private void populateRightList() {
        ArrayList<DataItem> rightItems = new ArrayList<>();

        RefundState refundState = getClosedOrderDelegate().getRefundState();
        ArrayList<PaymentDetails> selectedPayments = refundState.getSelectedPayments();
        ArrayList<BigDecimal> selectedAmounts = refundState.getSelectedAmounts();
        for (int i = 0; i < selectedPayments.size(); i++) {
            PaymentDetails paymentDetails = selectedPayments.get(i);
            // The amount is read at the same index, so each selected payment must have been given
            // a share by recalculateRefunds.
            BigDecimal amount = selectedAmounts.get(i);
            rightItems.add(new RefundPaymentItem(i, paymentDetails, amount, ThemeMode.Dark));
        }

        SettingsSection rightSection = new SettingsSection();
        rightSection.setHeader(new TextHeaderData(0, getString(R.string.SelectedPayments), getString(R.string.RefundAmount), ThemeMode.DarkHighlight));
        rightSection.setItems(rightItems);

        ArrayList<SettingsSection> rightSections = new ArrayList<>();
        rightSections.add(rightSection);

        rightAdapter.setData(rightSections);
    }

    // goes through the payments to determine which can be refunded
    // within the refund amount
    public void recalculateRefunds() {
        // The requested amount is used up payment by payment in selection order. With 80.00 to
        // refund and selected payments refundable for 50.00 and 100.00, the shares are 50.00
        // (30.00 left) and 30.00 (0 left), so the total shows 80.00, the balance shows 0.00 and
        // the refund button is enabled. The loop stops as soon as nothing remains, which leaves
        // later selections without a share.
        RefundState refundState = getClosedOrderDelegate().getRefundState();
        OrderDetails orderDetails = refundState.getOrderDetails();
        RefundTransaction refundSession = refundState.getRefundSession();
        BigDecimal refundAmount = refundSession.getRefundRequest().getAmountToBeRefunded();
        ArrayList<PaymentDetails> selectedPayments = refundState.getSelectedPayments();
        ArrayList<BigDecimal> selectedAmounts = refundState.getSelectedAmounts();

        // Shares are rebuilt from scratch each time, so they follow the current selection after
        // any add or remove.
        selectedAmounts.clear();
        for (int i = 0; BigDecimalKt.isPositive(refundAmount) && i < selectedPayments.size(); i++) {

            PaymentDetails selectedPayment = selectedPayments.get(i);
            BigDecimal refundablePaymentAmount;
            // When the order has tips to refund, each payment's refundable amount including its
            // tip is used instead.
            if (BigDecimalKt.isPositive(orderDetails.getTipsToRefund())) {
                refundablePaymentAmount = selectedPayment.refundablePaymentWithTipAmount();
            } else {
                refundablePaymentAmount = selectedPayment.refundablePaymentAmount();
            }
            // Only a payment strictly smaller than what remains is taken whole; an equal or larger
            // one takes just the remainder, and that ends the loop.
            if (refundablePaymentAmount.compareTo(refundAmount) < 0)
            {
                selectedAmounts.add(refundablePaymentAmount);
                refundAmount = refundAmount.subtract(refundablePaymentAmount);
            }
            else {
                selectedAmounts.add(refundAmount);
                refundAmount = BigDecimal.ZERO;
            }
        }

        // The total refunded is the requested amount minus what is still unallocated.
        totalRefundView.setText(CurrencyFormatter.formatCurrency(refundSession.getRefundRequest().getAmountToBeRefunded().subtract(refundAmount)));
        balanceRemainingView.setText(CurrencyFormatter.formatCurrency(refundAmount));
        // The refund button is enabled only when nothing remains to allocate.
        refundButton.setEnabled(BigDecimalKt.isZero(refundAmount));

    }

    @Override
    public void onItemClicked(DataItemHolder itemHolder) {
        DataItem item = itemHolder.getDataItem();
        if (item instanceof RefundPaymentItem) {
            PaymentDetails paymentDetails = ((RefundPaymentItem) item).getPaymentDetails();
            if (!paymentDetails.isSelected()) {
                if (!refundButton.isEnabled()) {
                    paymentDetails.setSelected(true);
                    getClosedOrderDelegate().getRefundState().getSelectedPayments().add(paymentDetails);
                }
            }
            else {
                paymentDetails.setSelected(false);
                getClosedOrderDelegate().getRefundState().getSelectedPayments().remove(paymentDetails);
            }
        }
        refreshViews();
    }

    @Override
    public void onItemChanged(DataItemHolder itemHolder) {

    }

    @Override
    public void onItemSelected(DataItemHolder itemHolder) {

    }
}
