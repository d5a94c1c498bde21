/*
 * Selector row for a PaymentDetails. The title is built from the localized payment type plus any
 * auth code and last card digits. The description is the formatted amount when it is above zero.
 */
package com.talnorio.androidclient.ui.common.selector;

import android.text.TextUtils;
import android.view.View;

import com.talnorio.androidclient.model.payment.PaymentDetails;

import java.util.ArrayList;

import unnamed.BigDecimalKt;
import unnamed.CurrencyFormatter;
import unnamed.EmailValidator;

public class SelectablePaymentViewHolder extends SelectableTitleDescriptionViewHolder {
    public static int getLayoutId() {
        return SelectableTitleDescriptionViewHolder.getLayoutId();
    }

    public SelectablePaymentViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setItem(Object item) {
        super.setItem(item);

        if(item instanceof PaymentDetails) {
            PaymentDetails paymentDetails = (PaymentDetails)item;
            ArrayList<String> titles = new ArrayList<>();
            // The localized type is the first part and is added even if empty. The auth code and
            // last four digits follow only when non-empty, so a payment without an auth code
            // passes two parts to the join with a single-space separator.
            titles.add(paymentDetails.localizedPaymentType(itemView.getContext()));

            if(!TextUtils.isEmpty(paymentDetails.getAuthCode())) {
                titles.add(paymentDetails.getAuthCode());
            }

            if(!TextUtils.isEmpty(paymentDetails.getCardLast4Digit())) {
                titles.add(paymentDetails.getCardLast4Digit());
            }

            titleTextView.setText(EmailValidator.join(titles, " "));

            // Zero or negative amounts clear the description instead of showing a formatted value.
            if(BigDecimalKt.isPositive(paymentDetails.getPaymentAmount())) {
                descriptionTextView.setText(CurrencyFormatter.formatCurrency(paymentDetails.getPaymentAmount()));
            }
            else {
                descriptionTextView.setText("");
            }
        }
    }
}
