/*
 * Selector row for a Customer: the full name is the title, and the description is one contact
 * value chosen by getContactInfo.
 */
package com.talnorio.androidclient.ui.common.selector;

import android.view.View;

import com.talnorio.androidclient.model.customer.Customer;

public class SelectableCustomerViewHolder extends SelectableTitleDescriptionViewHolder {
    public static int getLayoutId() {
        return SelectableTitleDescriptionViewHolder.getLayoutId();
    }

    public SelectableCustomerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setItem(Object item) {
        super.setItem(item);

        if(item instanceof Customer) {
            Customer customer = (Customer)item;
            titleTextView.setText(customer.getFullName());
            descriptionTextView.setText(getContactInfo(customer));
        }
    }

    /**
     * Prefers a non-empty phone, then a non-empty email, and returns an empty string when both are
     * null or empty. A customer with an empty phone but an email shows that email.
     */
    private String getContactInfo(Customer customer) {
        if(null != customer.getPhone() && customer.getPhone().length() > 0) {
            return customer.getPhone();
        }

        if(null != customer.getEmail() && customer.getEmail().length() > 0) {
            return customer.getEmail();
        }

        return "";
    }
}
