/*
 * Binds one tip-adjustment row for a card payment and turns the user's tip edits into updates of
 * that payment. When given a PaymentTipAdjustItem, it fills the cardholder, masked card and
 * payment amount fields and hooks up the tip field. Amount changes write the tip back into the
 * PaymentDetails and refresh the total. The keyboard action commits the field's amount and
 * refreshes the whole row, including the warning shown when the tip goes over 30%. The text and
 * background colors follow the item's color scheme.
 */
package com.talnorio.androidclient.ui.order;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;

import java.math.BigDecimal;

import unnamed.CurrencyFormatter;
import unnamed.DataItem;
import unnamed.DataItemHolder;
import unnamed.KeyboardHelper;
import unnamed.PaymentTipAdjustItem;

public class OrderTipAdjustDataView extends DataItemHolder {

    @BindView(R.id.order_tip_adjust_customer_text_view)
    TextView customerNameTextView;

    @BindView(R.id.order_tip_adjust_card_number_text_view)
    TextView cardNumberTextView;

    @BindView(R.id.order_tip_adjust_payment_amount_text_view)
    TextView paymentAmountTextView;

    @BindView(R.id.order_tip_adjust_tip_amount_edit_text)
    CurrencyEditText tipEditText;

    @BindView(R.id.order_tip_adjust_total_amount_text_view)
    TextView totalTextView;

    @BindView(R.id.order_tip_adjust_tip_warning_text_view)
    TextView tipWarningTextView;

    public OrderTipAdjustDataView(View itemView) {
        super(itemView);
        // Fills the @BindView fields from itemView; every later method assumes these views are
        // set.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void setDataItem(DataItem item) {
        super.setDataItem(item);

        // For any other item type the views keep what they showed before.
        if (item instanceof PaymentTipAdjustItem) {
            PaymentDetails paymentDetails = ((PaymentTipAdjustItem) item).getPaymentDetails();

            customerNameTextView.setText(paymentDetails.getCardHolderName());
            cardNumberTextView.setText(talnorio.getInstance().getString(R.string.SecureCardNumber,
                    paymentDetails.getCardLast4Digit()));

            paymentAmountTextView.setText(CurrencyFormatter.formatCurrency(
                    paymentDetails.getPaymentAmount()));

            // Each amount change calls updateTip with the payment details of the item being bound
            // now.
            tipEditText.setOnAmountChangedListener(
                    (amount) -> updateTip(paymentDetails, amount));

            tipEditText.setOnActionClickListener(
                    (keyboardHandle, actionId) -> removeTip(keyboardHandle, actionId));

            // updateView sets the same enabled state again, along with the tip amount and total.
            tipEditText.setEnabled(paymentDetails.canAdjustTip());
            updateView();
        }
    }

    /**
     * Stores the new tip and shows the payment amount plus the tip, for example 20.00 + 3.00 gives
     * 23.00. The warning is not re-checked here; only updateView does that.
     */
    private void updateTip(PaymentDetails paymentDetails, BigDecimal amount) {
        getPaymentDetails().setTipAmount(amount);

        BigDecimal total = paymentDetails.getPaymentAmount().add(paymentDetails.getTipAmount());
        totalTextView.setText(CurrencyFormatter.formatCurrency(total));
    }

    /**
     * Closes the keyboard through its handle, stores the field's current amount as the tip, and
     * then refreshes the row including the warning.
     */
    private void removeTip(KeyboardHelper.KeyboardHandle keyboardHandle, int actionId) {
        KeyboardHelper.KeyboardHandle handle = keyboardHandle;
        handle.remove();

        getPaymentDetails().setTipAmount(tipEditText.getAmount());

        updateView();
    }

    @Override
    public void onDataItemChanged() {
        // Light text is the default. The dark schemes and Blue replace it, and the light schemes
        // keep it. A scheme not listed here leaves the background and uses the default text color.
        Resources res = talnorio.getInstance().getResources();
        int primaryColor = res.getColor(R.color.talnorioLightText);

        switch (dataItem.getColorScheme()) {
            case Light:
                itemView.setBackgroundColor(res.getColor(R.color.talnorioLightBG));
                break;
            case LightAccent:
                itemView.setBackgroundColor(res.getColor(R.color.talnorioLightAccent));
                break;
            case LightHighlight:
                itemView.setBackgroundColor(res.getColor(R.color.talnorioLightHighlight));
                break;
            case Dark:
                itemView.setBackgroundColor(res.getColor(R.color.talnorioDarkBG));
                primaryColor = res.getColor(R.color.talnorioDarkText);
                break;
            case DarkAccent:
                itemView.setBackgroundColor(res.getColor(R.color.talnorioDarkAccent));
                primaryColor = res.getColor(R.color.talnorioDarkText);
                break;
            case DarkHighlight:
                itemView.setBackgroundColor(res.getColor(R.color.talnorioDarkHighlight));
                primaryColor = res.getColor(R.color.talnorioDarkText);
                break;
            case Blue:
                itemView.setBackgroundColor(res.getColor(R.color.talnorioBlue));
                primaryColor = res.getColor(R.color.white);
                break;
        }

        // All six bound views share one text color, so any new view added to the row needs its own
        // line here.
        customerNameTextView.setTextColor(primaryColor);
        cardNumberTextView.setTextColor(primaryColor);
        paymentAmountTextView.setTextColor(primaryColor);
        tipEditText.setTextColor(primaryColor);
        totalTextView.setTextColor(primaryColor);
        tipWarningTextView.setTextColor(primaryColor);
    }

    /**
     * Returns null when the current item is not a PaymentTipAdjustItem.
     */
    private PaymentDetails getPaymentDetails() {
        if (dataItem instanceof PaymentTipAdjustItem) {
            return ((PaymentTipAdjustItem) dataItem).getPaymentDetails();
        }
        return null;
    }

    /**
     * Rebuilds the row from the model: whether the field is enabled, the tip amount, the total and
     * the warning.
     */
    private void updateView() {
        PaymentDetails paymentDetails = getPaymentDetails();
        BigDecimal total = paymentDetails.getPaymentAmount().add(paymentDetails.getTipAmount());

        if (paymentDetails.canAdjustTip()){
            tipEditText.setEnabled(true);
        }
        else{
            tipEditText.setEnabled(false);
        }

        // Puts the stored tip back in the field, so a keyboard commit shows the amount that was
        // actually saved.
        tipEditText.setAmount(paymentDetails.getTipAmount());
        totalTextView.setText(CurrencyFormatter.formatCurrency(total));

        // Warn when the tip exceeds 30% of the payment amount
        BigDecimal warningLimit = paymentDetails.getPaymentAmount().multiply(new BigDecimal("0.3"));
        // Example: payment 50.00 puts the limit at 15.00, so a 16.00 tip shows the warning and a
        // 10.00 tip hides it. INVISIBLE keeps the space, so the row height does not jump.
        tipWarningTextView.setVisibility(paymentDetails.getTipAmount().compareTo(warningLimit) > 0 ?
                View.VISIBLE : View.INVISIBLE);
    }
}
