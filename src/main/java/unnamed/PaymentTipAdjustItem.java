/*
 * Data item that pairs one PaymentDetails with the tip-adjust layout and the
 * OrderTipAdjustDataView class, and passes the background color id and color scheme to DataItem;
 * the payment is fixed at construction and read through getPaymentDetails.
 */
package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.ui.order.OrderTipAdjustDataView;

public class PaymentTipAdjustItem extends DataItem {
    private final PaymentDetails paymentDetails;

    public PaymentTipAdjustItem(int backgroundColorId, PaymentDetails paymentDetails, UiEnums.ThemeMode colorScheme) {
        super(backgroundColorId, R.layout.order_tip_adjust_data_view,
                OrderTipAdjustDataView.class, colorScheme);
        this.paymentDetails = paymentDetails;
    }

    public PaymentDetails getPaymentDetails() {
        return this.paymentDetails;
    }
}
