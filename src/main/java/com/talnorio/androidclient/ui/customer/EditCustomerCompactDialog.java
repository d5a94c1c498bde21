/*
 * Shows a compact customer form in a dialog: first name, last name, phone, email, and a marketing
 * opt-in drawn as a checkbox image. It builds on CustomerEditDialog, whose customer,
 * resultListener, confirmOnExit, onSave, onConfirm and showMessageWithTitle it uses. onViewCreated
 * wires the header's cancel and save buttons, the shared text watcher, the email keyboard action
 * and the checkbox tap. Any edit or checkbox tap sets confirmOnExit. Cancel goes to onConfirm,
 * while save and the email keyboard action both go to onSave. canSave checks the typed values, and
 * createRequest turns them into a CustomerRequest.
 */
package com.talnorio.androidclient.ui.customer;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.customer.CustomerRequest;
import com.talnorio.androidclient.ui.common.NavHeader;

import unnamed.UiEnums;
import unnamed.AlertDialogs;
import unnamed.CustomerEditDialog;
import unnamed.NumberFormatter;

public class EditCustomerCompactDialog extends CustomerEditDialog implements AlertDialogs.ConfirmationListener {
    /**
     * Set only in newInstance; applyColorScheme uses it to choose the text and background colors.
     */
    private UiEnums.ThemeMode colorScheme;
    /**
     * Source of truth for the opt-in: the checkbox image is redrawn from it, and createRequest
     * turns it into the unsubscribed flag.
     */
    private boolean marketingChecked;

    @BindView(R.id.edit_customer_compact_nav_header)
    NavHeader navHeader;
    @BindView(R.id.edit_customer_compact_dialog_layout)
    LinearLayout dialogLayout;

    @BindView(R.id.edit_customer_compact_first_name_edit_text)
    TextInputEditText firstNameEditText;
    @BindView(R.id.edit_customer_compact_last_name_edit_text)
    TextInputEditText lastNameEditText;
    @BindView(R.id.edit_customer_compact_phone_edit_text)
    TextInputEditText phoneEditText;
    @BindView(R.id.edit_customer_compact_email_edit_text)
    TextInputEditText emailEditText;

    @BindView(R.id.edit_customer_compact_marketing_checkbox)
    ImageView marketingCheckbox;
    @BindView(R.id.edit_customer_compact_marketing_message_text_view)
    TextView marketingTextView;

    /**
     * Holds the view that the header returns when the save button is added.
     */
    TextView saveButton;

    /**
     * One watcher is shared by all four text fields; a change in any of them marks the form as
     * edited, whichever field it was.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            confirmOnExit = true;
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };

    public static EditCustomerCompactDialog newInstance(Customer customer, UiEnums.ThemeMode colorScheme, ResultListener resultListener) {
        EditCustomerCompactDialog fragment = new EditCustomerCompactDialog();
        // A null customer is replaced by an empty one, so the bundle and updateTitle always have
        // an object.
        if (null == customer) {
            customer = new Customer();
        }
        Bundle bundle = new Bundle();
        // The customer is stored under its simple class name and the scheme as its ordinal. Both
        // are also set directly on the fragment's fields below.
        bundle.putSerializable(Customer.class.getSimpleName(), customer);
        bundle.putInt("ColorScheme", colorScheme.ordinal());
        fragment.setArguments(bundle);

        fragment.customer = customer;
        fragment.colorScheme = colorScheme;
        fragment.resultListener = resultListener;
        // The opt-in starts checked for every dialog. The checkbox view does not exist yet, so
        // only the flag is set here, and onResume draws the icon.
        fragment.setMarketingChecked(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_customer_compact_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navHeader.addLeftCancelButton(this::onClickBack);
        saveButton = navHeader.addRightSaveButton(this::onClickSave);

        firstNameEditText.addTextChangedListener(textWatcher);
        lastNameEditText.addTextChangedListener(textWatcher);
        phoneEditText.addTextChangedListener(textWatcher);
        emailEditText.addTextChangedListener(textWatcher);
        // Pressing the keyboard action on the email field saves, just like the save button.
        emailEditText.setOnEditorActionListener(this::onEditorAction);

        marketingCheckbox.setOnClickListener(this::onClickMarketing);
    }

    private void onClickBack(View v) {
        onConfirm();
    }

    private void onClickSave(View v) {
        onSave();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        onSave();
        // Returning false leaves the action unconsumed, so the framework's default handling of
        // that action still runs.
        return false;
    }

    private void onClickMarketing(View v) {
        // Toggling the opt-in counts as an edit, just like typing.
        confirmOnExit = true;
        setMarketingChecked(!marketingChecked);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
        applyColorScheme();
        // Re-applies the stored flag now that the checkbox view exists, so the right icon shows
        // after creation or on a return to the screen.
        setMarketingChecked(marketingChecked);
    }

    private void updateTitle() {
        // A customer without an id is new, so the header shows a fixed title instead of a name.
        if (null == customer.getCustomerId()) {
            navHeader.setCenterTitleText(getString(R.string.NewCustomer));
        } else {
            navHeader.setCenterTitleText(customer.getFullName());
        }
    }

    private void applyColorScheme() {
        Context context = getContext();
        // Without an attached context the colors can't be read, so nothing changes.
        if (null == context) {
            return;
        }
        // All three light values share one branch, and so do all three dark values; any other
        // value leaves every color unchanged.
        switch (colorScheme) {
            case Light:
            case LightAccent:
            case LightHighlight:
                int lightThemeTextColor = ContextCompat.getColor(context, R.color.talnorioLightText);
                firstNameEditText.setTextColor(lightThemeTextColor);
                lastNameEditText.setTextColor(lightThemeTextColor);
                phoneEditText.setTextColor(lightThemeTextColor);
                emailEditText.setTextColor(lightThemeTextColor);
                marketingTextView.setTextColor(lightThemeTextColor);

                // The header always gets the accent variant of the chosen family, whichever light
                // value was passed.
                navHeader.setColorScheme(UiEnums.ThemeMode.LightAccent);
                dialogLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.talnorioLightBG));
                break;
            case Dark:
            case DarkAccent:
            case DarkHighlight:
                int darkThemeTextColor = ContextCompat.getColor(context, R.color.talnorioDarkText);
                firstNameEditText.setTextColor(darkThemeTextColor);
                lastNameEditText.setTextColor(darkThemeTextColor);
                phoneEditText.setTextColor(darkThemeTextColor);
                emailEditText.setTextColor(darkThemeTextColor);
                marketingTextView.setTextColor(darkThemeTextColor);

                navHeader.setColorScheme(UiEnums.ThemeMode.DarkAccent);
                dialogLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.talnorioDarkBG));
                break;
        }
    }

    public void setMarketingChecked(boolean marketingChecked) {
        this.marketingChecked = marketingChecked;
        updateMarketingIcon();
    }

    private void updateMarketingIcon() {
        // Null until the views are bound (as when called from newInstance); then only the flag is
        // kept.
        if (null != marketingCheckbox) {
            marketingCheckbox.setImageResource(marketingChecked ? R.drawable.checkbox_blue : R.drawable.checkbox_empty);
        }
    }

    @Override
    public CustomerRequest createRequest() {
        CustomerRequest request = new CustomerRequest();
        // Each field is trimmed, so input made only of spaces is sent as empty.
        request.setFirstName(firstNameEditText.getText().toString().trim());
        request.setLastName(lastNameEditText.getText().toString().trim());
        request.setPhoneNumber(phoneEditText.getText().toString().trim());
        request.setEmail(emailEditText.getText().toString().trim());
        // Checked means subscribed: a checked box sends 0 and an unchecked one sends 1.
        request.setIsUnsubscribed(marketingChecked ? 0L : 1L);
        return request;
    }

    @Override
    public boolean canSave() {
        // Three checks run in order, and the first failure shows its message and returns false.
        // First, both names must not be blank after trimming: first "  " with last "" fails, while
        // one name alone is enough.
        if (0 == firstNameEditText.getText().toString().trim().length() &&
                0 == lastNameEditText.getText().toString().trim().length()) {
            showMessageWithTitle(getString(R.string.SaveError), getString(R.string.CustomerNameEmpty));
            return false;
        }
        String email = emailEditText.getText().toString().trim();
        // Next, a phone or an email is needed: phone "" with email "" fails.
        if (0 == phoneEditText.getText().toString().trim().length() &&
                0 == email.length()) {
            showMessageWithTitle(getString(R.string.SaveError), getString(R.string.CustomerContactEmpty));
            return false;
        }
        // The email is only validated when one is given, so a customer with a phone and a blank
        // email passes.
        if (0 < email.length() && !NumberFormatter.isValidEmail(email)) {
            showMessageWithTitle(getString(R.string.SaveError), getString(R.string.InvalidEmail));
            return false;
        }
        return true;
    }
}
