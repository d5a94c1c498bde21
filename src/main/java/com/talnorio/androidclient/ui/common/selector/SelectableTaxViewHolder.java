/*
 * Selector row for a Tax: the name is the title, and the rate is the description, formatted as a
 * percent or as currency depending on the tax type.
 */
package com.talnorio.androidclient.ui.common.selector;

import android.view.View;

import com.talnorio.androidclient.model.tax.Tax;

import unnamed.CurrencyFormatter;
import unnamed.EmailValidator;

public class SelectableTaxViewHolder extends SelectableTitleDescriptionViewHolder {
    public static int getLayoutId() {
        return SelectableTitleDescriptionViewHolder.getLayoutId();
    }

    public SelectableTaxViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setItem(Object item) {
        super.setItem(item);

        if(item instanceof Tax) {
            Tax tax = (Tax)item;
            titleTextView.setText(tax.getTaxName());
            // The tax type is an int compared with the Percent constant's ordinal, so reordering
            // Tax.TaxType would change which taxes print as a percent. Every other value is
            // formatted as currency.
            descriptionTextView.setText((tax.getTaxType() == Tax.TaxType.Percent.ordinal())
                    ? EmailValidator.formatPercent(tax.getTaxRate())
                    : CurrencyFormatter.formatCurrency(tax.getTaxRate()));
        }
    }
}
