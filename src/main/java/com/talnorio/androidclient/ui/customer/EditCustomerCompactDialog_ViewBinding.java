/*
 * Binds the compact customer dialog's header, layout, four text fields, marketing checkbox image
 * and message text into its fields by resource id, and clears them again in unbind. No click
 * handlers are attached here, because the dialog sets its own listeners on these bound views in
 * onViewCreated. That leaves unbind with only fields to null. A second unbind throws, because
 * target is already null.
 */
package com.talnorio.androidclient.ui.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;

import butterknife.internal.Utils;

public class EditCustomerCompactDialog_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; null marks a finished unbind.
   */
  private EditCustomerCompactDialog target;

  public EditCustomerCompactDialog_ViewBinding(EditCustomerCompactDialog target, View source) {
    this.target = target;

    // Each lookup fails with the quoted description when the id is missing or the view has another
    // class.
    target.navHeader = Utils.findRequiredViewAsType(source, R.id.edit_customer_compact_nav_header, "field 'navHeader'", NavHeader.class);
    target.dialogLayout = Utils.findRequiredViewAsType(source, R.id.edit_customer_compact_dialog_layout, "field 'dialogLayout'", LinearLayout.class);
    target.firstNameEditText = Utils.findRequiredViewAsType(source, R.id.edit_customer_compact_first_name_edit_text, "field 'firstNameEditText'", TextInputEditText.class);
    target.lastNameEditText = Utils.findRequiredViewAsType(source, R.id.edit_customer_compact_last_name_edit_text, "field 'lastNameEditText'", TextInputEditText.class);
    target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.edit_customer_compact_phone_edit_text, "field 'phoneEditText'", TextInputEditText.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.edit_customer_compact_email_edit_text, "field 'emailEditText'", TextInputEditText.class);
    target.marketingCheckbox = Utils.findRequiredViewAsType(source, R.id.edit_customer_compact_marketing_checkbox, "field 'marketingCheckbox'", ImageView.class);
    target.marketingTextView = Utils.findRequiredViewAsType(source, R.id.edit_customer_compact_marketing_message_text_view, "field 'marketingTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    EditCustomerCompactDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the dialog's view fields are all null, so its code must not read them until views
    // are bound again.
    target.navHeader = null;
    target.dialogLayout = null;
    target.firstNameEditText = null;
    target.lastNameEditText = null;
    target.phoneEditText = null;
    target.emailEditText = null;
    target.marketingCheckbox = null;
    target.marketingTextView = null;
  }
}
