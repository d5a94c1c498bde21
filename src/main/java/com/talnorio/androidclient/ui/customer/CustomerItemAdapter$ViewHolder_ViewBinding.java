/*
 * Looks up the four text views of one customer row and assigns them to
 * CustomerItemAdapter.ViewHolder's fields. unbind nulls those fields once and throws if called a
 * second time. No click listeners are attached here, because the holder registers its own.
 */
package com.talnorio.androidclient.ui.customer;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public class CustomerItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CustomerItemAdapter.ViewHolder target;

  public CustomerItemAdapter$ViewHolder_ViewBinding(CustomerItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the ID is absent from the row layout, naming the field in the message.
    target.firstName = Utils.findRequiredViewAsType(source, R.id.item_customer_first_name_text, "field 'firstName'", TextView.class);
    target.lastName = Utils.findRequiredViewAsType(source, R.id.item_customer_last_name_text, "field 'lastName'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.item_customer_phone_text, "field 'phone'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.item_customer_email_text, "field 'email'", TextView.class);
  }

  @Override
  public void unbind() {
    CustomerItemAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstName = null;
    target.lastName = null;
    target.phone = null;
    target.email = null;
  }
}
