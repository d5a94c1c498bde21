/*
 * Shows the current refund's amount to be refunded, formatted as currency, under an Exchange
 * title. Tapping anywhere on the root view or on the header's done button dismisses the dialog.
 * The amount is read once, when the view is created, so it does not change while the dialog stays
 * open.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;

public class ExchangeOrderDialog extends BaseDialogFragment3 {
    private NavHeader navHeader;
    private TextView amountTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.exchange_order_dialog, container, false);

        v.setOnClickListener(this::onRootClick);
        navHeader = v.findViewById(R.id.exchange_order_nav_header);
        navHeader.setCenterTitleText(getString(R.string.Exchange));
        navHeader.addRightDoneButton(this::onNavBackClick);

        // The order manager must already hold a payment batch with a refund request before this
        // dialog is shown.
        RefundTransaction refundTransaction = talnorio.getInstance().getOrderManager().getPaymentBatch();

        amountTextView = v.findViewById(R.id.exchange_order_amount_text_view);
        amountTextView.setText(CurrencyFormatter.formatCurrency(refundTransaction.getRefundRequest().getAmountToBeRefunded()));
        return v;
    }

    private void onRootClick(View v) {
        closeDialog();
    }

    private void onNavBackClick(View v) {
        closeDialog();
    }

    private void closeDialog() {
        dismiss();
    }

}
