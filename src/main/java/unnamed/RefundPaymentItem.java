/*
 * List row data for a refund payment, bound to refund_payment_data_view through
 * RefundPaymentDataView, carrying the payment, an amount, and whether the row is checkable and
 * selected.
 */
package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.ui.refunds.RefundPaymentDataView;

import java.math.BigDecimal;

import unnamed.UiEnums.ThemeMode;

public class RefundPaymentItem extends DataItem {
    private final PaymentDetails paymentDetails;
    private final BigDecimal refundAmount;
    private boolean checkable = false;
    private final boolean isSelected;


    /**
     * The amount is whatever the caller passes, for example the cancellable amount in the payment
     * list or the allocated refund share in the selected list.
     */
    public RefundPaymentItem(int index, PaymentDetails paymentDetails, BigDecimal refundAmount, boolean isCheckable, boolean isSelected, ThemeMode theme) {
        super(index, R.layout.refund_payment_data_view, RefundPaymentDataView.class, theme);
        this.paymentDetails = paymentDetails;
        this.refundAmount = refundAmount;
        this.checkable = isCheckable;
        this.isSelected = isSelected;
    }

    /**
     * Short form for read-only rows, which are neither checkable nor selected, as used by the
     * right-hand list of RefundPaymentSelectFragment.
     */
    public RefundPaymentItem(int index, PaymentDetails paymentDetails, BigDecimal refundAmount, ThemeMode theme) {
        this(index, paymentDetails, refundAmount, false, false, theme);
    }

    public PaymentDetails getPaymentDetails() {
        return paymentDetails;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
