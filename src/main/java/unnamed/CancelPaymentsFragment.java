/*
 * Lists the closed order's selected payment items as refund rows and shows their summed refund
 * total; the refund button asks the delegate to cancel those payments. Each resume appends the
 * selected payments and amounts to lists shared through RefundState and adds item prices to the
 * refund session total. The list sizes and the total are recorded on the first resume, and later
 * resumes truncate back to them before rebuilding, so repeated resumes do not count items twice.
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
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CancelPaymentsFragment extends ClosedOrderPageFragment {

    /**
     * Created with no data; onResume supplies its single section.
     */
    private SettingsAdapter adapter;
    private RecyclerView recyclerView;
    private TextView refundAmountTextView;
    private TextView refundButton;
    /**
     * -1 means no baseline has been recorded yet; the first onResume replaces it with the list
     * size.
     */
    private int baseSelectedPaymentsCount = -1;
    /**
     * Baseline size of the selected amounts list, recorded together with the payments count.
     */
    private int baseSelectedAmountsCount;
    /**
     * Refund total as it stood before this fragment added anything; later resumes restore it.
     */
    private BigDecimal baseRefundTotal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cancel_payments_fragment, container, false);

        refundAmountTextView = view.findViewById(R.id.cancel_payments_refund_amount);

        refundButton = view.findViewById(R.id.cancel_payments_refund_button);
        refundButton.setOnClickListener(this::onRefundClicked);

        adapter = new SettingsAdapter(null);

        recyclerView = view.findViewById(R.id.cancel_payments_recycler_view);
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        return view;
    }

    private void onRefundClicked(View view) {
        refund();
    }

    @Override
    public void onResume() {
        super.onResume();

        getClosedOrderDelegate().createImageButton(true, true);
        getClosedOrderDelegate().setTitleText(getString(R.string.RefundReceipt));
        getClosedOrderDelegate().createTextButton(false, null, null);

        RefundState refundState = getClosedOrderDelegate().getRefundState();

        OrderDetails orderDetails = refundState.getOrderDetails();
        RefundTransaction refundSession = refundState.getRefundSession();

        // Entries and totals added on an earlier resume are dropped before they are rebuilt.
        if (baseSelectedPaymentsCount < 0) {
            baseSelectedPaymentsCount = refundState.getSelectedPayments().size();
            baseSelectedAmountsCount = refundState.getSelectedAmounts().size();
            baseRefundTotal = refundSession.getRefundTotal();
        } else {
            // Only entries past the baseline are removed. With a baseline of 2 and 5 entries,
            // indexes 2 to 4 are cleared. subList throws if the list has shrunk below the
            // baseline.
            refundState.getSelectedPayments().subList(baseSelectedPaymentsCount, refundState.getSelectedPayments().size()).clear();
            refundState.getSelectedAmounts().subList(baseSelectedAmountsCount, refundState.getSelectedAmounts().size()).clear();
            refundSession.setRefundTotal(baseRefundTotal);
        }

        ArrayList<DataItem> rows = new ArrayList<>();

        for (OrderItem orderItem : orderDetails.getOrderPaymentItems()) {
            if (orderItem.isSelected()) {
                PaymentDetails paymentDetails = orderDetails.getPaymentDetailsById(orderItem.getId());
                if (paymentDetails != null) {
                    // The row index is the position the payment is about to take in
                    // selectedPayments, because the size is read before the add.
                    rows.add(new RefundPaymentItem(refundState.getSelectedPayments().size(), paymentDetails, paymentDetails.getPaymentAmount(), UiEnums.ThemeMode.DarkHighlight));
                    refundState.getSelectedPayments().add(paymentDetails);
                    refundState.getSelectedAmounts().add(paymentDetails.getPaymentAmount());
                } else
                {
                    // When payment details are missing, no row or list entry is added, but the
                    // item's price below still counts toward the total.
                    Logger.info("Warning: paymentDetails NULL");
                }

                // The item price is added, then any non-zero cash rounding is subtracted. For
                // example, a price of 10.00 with rounding of 0.02 raises the total by 9.98.
                refundSession.setRefundTotal(refundSession.getRefundTotal().add(orderItem.getPrice()));
                if(orderItem.getCashRounding() != null && BigDecimalKt.isNotZero(orderItem.getCashRounding()))
                    refundSession.setRefundTotal(refundSession.getRefundTotal().subtract(orderItem.getCashRounding()));
            }
        }

        SettingsSection section = new SettingsSection();
        section.setItems(rows);

        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(section);
        // All rows go into a single section.
        adapter.setData(sections);

        // Shows the session total, which includes the baseline total carried in from before this
        // screen.
        refundAmountTextView.setText(CurrencyFormatter.format(refundSession.getRefundTotal()));
    }

    private void refund() {
        // The cancellation itself is carried out by the closed-order delegate.
        getClosedOrderDelegate().cancelPayments();
    }
}
